/*
 * Lists aircraft in one of two modes picked by RRApplication.isAppAirCards. In AirCards mode each
 * row has a Select button coloured by purchase state; tapping it records the aircraft id in the
 * "planeId" preferences and in RRApplication.mUserTest, then either opens the main menu or shows a
 * BuyNowDialog. In the other mode row 0 is a "[Custom aircraft]" entry that sets four overwrite
 * flags and opens the customize screen. The remaining rows are checkable aircraft entries, shifted
 * down by one, and a tap selects that aircraft and redraws the list.
 */
package com.galsatra.rr.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsatra.aircards.R;
import com.galsatra.rr.activities.CustomizePlaneTabActivity;
import com.galsatra.rr.activities.MainMenuActivity;
import com.galsatra.rr.activities.PlaneSelectionActivity;
import com.galsatra.rr.aplication.RRApplication;
import com.galsatra.rr.database.DatabaseHelper;
import com.galsatra.rr.dialogs.BuyNowDialog;
import com.galsatra.rr.models.Aircraft;
import com.galsatra.rr.utils.PurchaseHelper;

public class SelectPlaneAdapter extends BaseAdapter {

	/**
	 * Static, so all instances share one inflater, and each constructor replaces it with one from
	 * its own context.
	 */
	private static LayoutInflater mInflater;

	private PlaneSelectionActivity mContext;
	private Aircraft[] mAircrafts;
	private SharedPreferences preferences;
	/**
	 * Starts as an editor on "SelectedPlane", but each click listener reassigns it to an editor on
	 * a different preferences file before writing.
	 */
	private SharedPreferences.Editor editor;
	private SharedPreferences selectGroup;
	private SharedPreferences customiseDataOwerwrite;
	private DatabaseHelper mDatabaseHelper;
	private PlaneSelectionActivity mPlaneSelectionActivity = new PlaneSelectionActivity();

	public SelectPlaneAdapter(PlaneSelectionActivity mContext,
			Aircraft[] mPlanes) {
		this.mContext = mContext;
		mAircrafts = mPlanes;
		mDatabaseHelper = new DatabaseHelper(this.mContext);
		preferences = mContext.getSharedPreferences("SelectedPlane",
				Context.MODE_PRIVATE);
		editor = preferences.edit();
		mInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Outside AirCards the list starts with an extra "custom aircraft" row
		if (RRApplication.isAppAirCards) {
			return mAircrafts.length;
		} else {
			return mAircrafts.length + 1;
		}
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
		public TextView PlaneName;
		public Button SelectButton;
	}

	@SuppressWarnings("static-access")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only this branch recycles convertView through a ViewHolder; the other branch inflates a
		// new view on every call.
		if (RRApplication.isAppAirCards) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.ac_select_plane_item,
						null);
				holder = new ViewHolder();
				holder.PlaneName = (TextView) convertView
						.findViewById(R.id.planeName);
				holder.SelectButton = (Button) convertView
						.findViewById(R.id.btnSelect);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String planeName = mAircrafts[position].getAircraftName();

			holder.PlaneName.setText(planeName);
			holder.PlaneName.setSingleLine(true);
			holder.PlaneName.setEllipsize(TextUtils.TruncateAt.END);
			// The button turns green when the product id the database maps to this aircraft id is
			// recorded as purchased, and light blue otherwise.
			if (PurchaseHelper.isPurchased(mContext, mDatabaseHelper
					.fetchProductId(mAircrafts[position].getAircraftID()))) {
				holder.SelectButton.setBackgroundColor(Color.GREEN);
			} else {
				holder.SelectButton.setBackgroundColor(Color.rgb(240, 248, 255));
			}

			// The button id is the list position, which selectButtonListener uses as the index
			// into mAircrafts, so it must stay equal to position.
			holder.SelectButton.setId(position);
			holder.SelectButton.setText("Select");
			holder.SelectButton.setOnClickListener(selectButtonListener);
		} else {
			// Row 0 is the custom entry, so aircraft rows are shifted by one: position 3 shows
			// mAircrafts[2], and its view id is 2.
			if (position == 0) {
				LinearLayout l = (LinearLayout) mInflater.inflate(
						R.layout.select_saved_session_item, null);
				TextView text = (TextView) l.findViewById(R.id.sessionInfo);
				l.setOnClickListener(customAircraftListener);
				text.setText("[Custom aircraft]");
				l.setId(position);
				return l;
			} else {
				CheckedTextView temp = (CheckedTextView) mInflater.inflate(
						R.layout.select_plane_item, null);
				temp.setText(mAircrafts[position - 1].getAircraftName());
				temp.setOnClickListener(clickListener);
				temp.setId(position - 1);

				// The row is only ever set checked here, so after notifyDataSetChanged the row
				// whose id matches the selected aircraft id is drawn checked.
				if (RRApplication.mUserTest.getSelectedAirID() == mAircrafts[position - 1]
						.getAircraftID())
					temp.setChecked(true);

				return temp;
			}
		}

		return convertView;
	}

	public View.OnClickListener selectButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			selectGroup = mContext.getSharedPreferences("planeId",
					mContext.MODE_PRIVATE);
			// The global selection and the "planeId" preference are both updated before the
			// purchase check, so they change even when the buy dialog is shown instead of the
			// menu.
			RRApplication.mUserTest.setSelectedAirID(mAircrafts[v.getId()]
					.getAircraftID());
			editor = selectGroup.edit();
			editor.remove("planeId");
			editor.putInt("planeId", mAircrafts[v.getId()].getAircraftID());
			editor.commit();

			try {
				// Calls fetchProductId with no argument, so this checks that product rather than
				// the one tied to the tapped aircraft; any exception from the check, the intent or
				// the dialog is caught and the click ends there.
				if (mContext.isPurchased(mDatabaseHelper.fetchProductId())) {
					Intent startNewActivityOpen = new Intent(mContext,
							MainMenuActivity.class);
					startNewActivityOpen
							.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					mContext.startActivity(startNewActivityOpen);
				} else {
					// The dialog gets the tapped aircraft's id and name, looked up again through
					// the button id.
					BuyNowDialog dialog = new BuyNowDialog(mContext,
							mPlaneSelectionActivity, mAircrafts[v.getId()]
									.getAircraftID(), mAircrafts[v.getId()]
									.getAircraftName());
					dialog.show();
				}
			} catch (Exception ex) {
			}
		}
	};
	
	public View.OnClickListener customAircraftListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    // Each of the four keys is removed and then set to "WriteInDataBase" in one commit,
		    // before the customize activity starts.
		    customiseDataOwerwrite = mContext.getSharedPreferences("customiseDataOwerwrite", mContext.MODE_PRIVATE);
		    editor = customiseDataOwerwrite.edit();
		    editor.remove("customiseDataOwerwrite");
		    editor.remove("customiseDataOwerwrite1");
		    editor.remove("customiseDataOwerwrite2");
		    editor.remove("customiseDataOwerwrite3");
			editor.putString("customiseDataOwerwrite", "WriteInDataBase");
			editor.putString("customiseDataOwerwrite1", "WriteInDataBase");
			editor.putString("customiseDataOwerwrite2", "WriteInDataBase");
			editor.putString("customiseDataOwerwrite3", "WriteInDataBase");
			editor.commit();
			Intent startNewActivityOpen = new Intent(mContext, CustomizePlaneTabActivity.class);
			// REORDER_TO_FRONT brings an existing instance of the activity to the top of the task
			// instead of creating another.
			startNewActivityOpen.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			mContext.startActivity(startNewActivityOpen);
		}
	};

	public View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CheckedTextView temp = (CheckedTextView) v;

			// The toggle only affects this view until notifyDataSetChanged rebuilds the rows,
			// which then draw checked only where the id matches the new selection.
			if (temp.isChecked())
				temp.setChecked(false);
			else
				temp.setChecked(true);

			selectGroup = mContext.getSharedPreferences("planeId",
					mContext.MODE_PRIVATE);
			editor = selectGroup.edit();
			editor.remove("planeId");
			// The view id is already the shifted index set in getView, so it indexes mAircrafts
			// directly with no subtraction.
			editor.putInt("planeId", mAircrafts[temp.getId()].getAircraftID());

			editor.commit();

			RRApplication.mUserTest.setSelectedAirID(mAircrafts[temp.getId()]
					.getAircraftID());

			// The selection is committed to preferences and the global test before the activity
			// redraws its aircraft image, so that redraw sees the new id.
			mContext.setAirplaneImage();

			notifyDataSetChanged();
		}
	};
}
