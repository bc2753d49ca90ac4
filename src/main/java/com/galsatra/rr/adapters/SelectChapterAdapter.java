/*
 * Lists chapters as checkable rows and keeps three records of the selection in step: each row's
 * checked state, the shared mSelectedChapters list, and the SelectedChapters preferences, keyed by
 * chapter name. Each row's view ID holds its position and its tag holds the chapter ID, which the
 * click listener uses to find the chapter. After every bind and every click it calls
 * SecondaryOptionsActivity.setVisibilityNextButton.
 */
package com.galsatra.rr.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.galsatra.aircards.R;
import com.galsatra.rr.activities.SecondaryOptionsActivity;
import com.galsatra.rr.aplication.RRApplication;
import com.galsatra.rr.database.DatabaseHelper;
import com.galsatra.rr.models.Chapter;
import com.galsatra.rr.utils.PurchaseHelper;

public class SelectChapterAdapter extends BaseAdapter
{
	private Activity mContext;
	private Chapter[] mChapters;
	private static LayoutInflater mInflater;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	
	public TextView cardsName;
	public TextView cardsNumber;
	
	public SelectChapterAdapter(Activity context, Chapter[] chapters)
	{
		this.mContext = context;
		this.mChapters = chapters;
		preferences = context.getSharedPreferences("SelectedChapters", Context.MODE_PRIVATE);
		editor = preferences.edit();
		
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public int getCount()
	{
		return mChapters.length;
	}
	
	public Object getItem(int position) {
		return position;
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View listItemView = convertView;
		ViewHolder viewHolder;
		
		// This branch inflates a new row on every call and ignores convertView. Because each row
		// is new, it only needs to be set checked, never unchecked.
		if(!RRApplication.isAppAirCards)
		{
			CheckedTextView chapterLandingName = (CheckedTextView)mInflater.inflate(R.layout.select_chapter_item, null);
			chapterLandingName.setText(mChapters[position].getChapterName());
			chapterLandingName.setOnClickListener(clickListener);
			chapterLandingName.setId(position);
			chapterLandingName.setTag(mChapters[position].getChapterID());
			
			if(contains(mChapters[position].getChapterID()))
				chapterLandingName.setChecked(true);

			SecondaryOptionsActivity.setVisibilityNextButton();
			
			return chapterLandingName;
		}
		else
		{
			if(listItemView == null) 
			{
				listItemView = mInflater.inflate(R.layout.ac_select_chapter_item, null);
				
				viewHolder = new ViewHolder();
				viewHolder.cardsName = (CheckedTextView)listItemView.findViewById(R.id.cardsName);
				viewHolder.cardsNumber = (TextView)listItemView.findViewById(R.id.cardsNumber);
				listItemView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder)listItemView.getTag();
			}
			
			String str = mChapters[position].getChapterName();
			viewHolder.cardsName.setText(Html.fromHtml(str).toString());
			viewHolder.cardsName.setId(position);
			viewHolder.cardsName.setOnClickListener(clickListener);
			viewHolder.cardsName.setTag(mChapters[position].getChapterID());		
			
			boolean con = contains(mChapters[position].getChapterID());
			// Recycled rows are set both ways here, so a reused row never keeps the previous
			// chapter's check.
			viewHolder.cardsName.setChecked(con);
			
			SecondaryOptionsActivity.setVisibilityNextButton();
			
			str = getNumberDemoCardsText(position);
			viewHolder.cardsNumber.setText(Html.fromHtml(str).toString());			
			
			return listItemView;
		}
	}
	
	private String getNumberDemoCardsText(int position)
	{
		int numberCards = mChapters[position].getQuestionCount();
		// A new DatabaseHelper is built for every bound row, only to read the product ID.
		DatabaseHelper mDatabaseHelper = new DatabaseHelper(mContext);

		final String purchaseProductId = mDatabaseHelper.fetchProductId();

		if (!PurchaseHelper.isPurchased(mContext, purchaseProductId))
		{	
			// 5%
			double number = numberCards * 0.05;	
			// Without a purchase the demo shows five percent of the cards, rounded down, with a
			// minimum of one. For example, 30 cards gives 1.5, shown as "1 of 30 Cards in Demo",
			// and 10 cards gives 0.5, which is raised to 1.
			int numberDemoCards = 0;
			if(number < 1)
				numberDemoCards = 1;
			else			
				numberDemoCards = (int) number;
			
			return numberDemoCards +  " of " + numberCards + " Cards in Demo";
		}
		else
		{
			return numberCards + " Cards";
		}
	}
	
	public OnClickListener clickListener = new OnClickListener() 
	{
		public void onClick(View v) 
		{
			CheckedTextView ctv = (CheckedTextView)v;
			// Unchecking removes the entry that matches the tag's chapter ID, and checking appends
			// the chapter at the row's position. The preferences use the chapter name as both key
			// and value, and commit writes them synchronously.
			if(ctv.isChecked())
			{
				ctv.setChecked(false);
				
				// getRemoveIndex returns -1 when nothing matches, so a checked row must already
				// have a matching entry in the list.
				int index = getRemoveIndex(Integer.parseInt(ctv.getTag().toString()));
				RRApplication.mUserTest.mSelectedChapters.remove(index);
				editor.remove(mChapters[ctv.getId()].getChapterName());
				editor.commit();
			}
			else
			{
				ctv.setChecked(true);

				RRApplication.mUserTest.mSelectedChapters.add(mChapters[ctv.getId()]);
				editor.putString(mChapters[ctv.getId()].getChapterName(), mChapters[ctv.getId()].getChapterName());
				editor.commit();
			}
			SecondaryOptionsActivity.setVisibilityNextButton();
		};
	};
	
	/**
	 * Scans the shared selection one entry at a time by chapter ID; an empty list returns false.
	 */
	public boolean contains(int id)
	{
		for (int i = 0; i < RRApplication.mUserTest.mSelectedChapters.size(); i++) 
		{
			if(RRApplication.mUserTest.mSelectedChapters != null && RRApplication.mUserTest.mSelectedChapters.size() > 0)
			{
			
				if(id == RRApplication.mUserTest.mSelectedChapters.get(i).getChapterID())
				{
					return true;
				}				
			}
		}
		return false;
	}
	
	/**
	 * Uses the same scan as contains, but returns the index of the first match, or -1 when none
	 * matches.
	 */
	private int getRemoveIndex(int id)
	{
		for (int i = 0; i < RRApplication.mUserTest.mSelectedChapters.size(); i++) 
		{
			if(RRApplication.mUserTest.mSelectedChapters != null && RRApplication.mUserTest.mSelectedChapters.size() > 0)
			{
			
				if(id == RRApplication.mUserTest.mSelectedChapters.get(i).getChapterID())
				{
					return i;
				}				
			}
		}
		return -1;
	}
	
	public static class ViewHolder 
	{
		public CheckedTextView cardsName;
		public TextView cardsNumber;
	}
}
