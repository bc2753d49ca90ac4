/*
 * Lists tests as checkable rows and records the tapped one as the current test. The selection is
 * kept both in the "SelectedTest" preferences under "TestID" and in RRApplication.mUserTest. A tap
 * writes both and then redraws the list, so the check mark follows the stored id.
 */
package com.galsatra.rr.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.galsatra.aircards.R;
import com.galsatra.rr.aplication.RRApplication;
import com.galsatra.rr.models.Test;

public class SelectTestAdapter extends BaseAdapter {

	/**
	 * Shared by all instances and replaced by each constructor.
	 */
	private static LayoutInflater mInflater;

	private Activity mContext;
	private Test[] mTests;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	public SelectTestAdapter(Activity context, Test[] tests) {
		mContext = context;
		mTests = tests;
		preferences = mContext.getSharedPreferences("SelectedTest",
				Context.MODE_PRIVATE);
		editor = preferences.edit();
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mTests.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		public TextView text;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call, and its id is its index into mTests.
		CheckedTextView item = (CheckedTextView) mInflater.inflate(
				R.layout.select_test_item, null);
		item.setText(mTests[position].getTestName());

		item.setOnClickListener(clickListener);
		item.setId(position);

		// A row is only ever marked checked here, when its test id equals the global selection.
		if (RRApplication.mUserTest.getSelectedTestID() == mTests[position]
				.getTestID())
			item.setChecked(true);

		return item;
	}

	public View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			CheckedTextView temp = (CheckedTextView) v;

			// This toggle is temporary, because notifyDataSetChanged rebuilds the rows and checks
			// only the row matching the newly stored id.
			if (temp.isChecked())
				temp.setChecked(false);
			else
				temp.setChecked(true);

			// Reuses the editor created in the constructor, and the value is committed before the
			// global selection changes.
			editor.putInt("TestID", mTests[temp.getId()].getTestID());
			editor.commit();

			RRApplication.mUserTest
					.setSelectedTestID(mTests[temp.getId()].getTestID());

			notifyDataSetChanged();
		}
	};
}
