/*
 * Supplies question rows built from the shared RRApplication.mUserTest question array. Each row
 * shows a one-line text preview, a numbered button and a flag button. Both listeners read the
 * button's view ID: the number button carries the list position and the flag button carries the
 * question ID. Flag taps flip the stored flag in the database and then redraw the button from the
 * stored value.
 */
package com.galsatra.rr.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.galsatra.aircards.R;
import com.galsatra.rr.activities.QuestionActivity;
import com.galsatra.rr.aplication.RRApplication;
import com.galsatra.rr.database.DatabaseHelper;
import com.galsatra.rr.models.Question;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuestionGridAdapter extends BaseAdapter
{
	private Activity mContext;
	private Question[] mQuestions;
	private static LayoutInflater mInflater;
	
	public TextView questionText;
	public Button questionNumber;
	public Button flag;
	
	private DatabaseHelper mDatabaseHelper;
	
	public QuestionGridAdapter(Activity context)
	{
		this.mContext = context;
		// The array is captured once here, while getCount reads the shared field on every call.
		// Both must refer to the same array, or positions can run past the end of mQuestions.
		this.mQuestions = RRApplication.mUserTest.mQuestions;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDatabaseHelper =new DatabaseHelper(mContext);
	}
	
	public int getCount()
	{
		return RRApplication.mUserTest.mQuestions.length;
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
		
		if(listItemView == null) 
		{
			listItemView = mInflater.inflate(R.layout.question_list_item, null);
			
			viewHolder = new ViewHolder();
			viewHolder.questionText = (TextView)listItemView.findViewById(R.id.questionText);
			viewHolder.questionNumber = (Button)listItemView.findViewById(R.id.questionNumberImage);
			viewHolder.flag = (Button)listItemView.findViewById(R.id.questionFlagImage);
			listItemView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder)listItemView.getTag();
		}



		String strtemp=mDatabaseHelper.fetchQuestionsTextByID(mQuestions[position].getQuestionID());

		// The matcher scans a fixed copy while each match is removed from strtemp. Because replace
		// removes every copy of a block, repeats go too. Example: "A{{x}}B" becomes "AB".
		StringBuilder tempSb = new StringBuilder(strtemp);

		// Strip {{...}} markup blocks from the preview text
		Pattern p = Pattern.compile("\\{\\{(.|\\n)*?\\}\\}");

		Matcher m = p.matcher(tempSb);


		while (m.find()) {

			strtemp=strtemp.replace(m.group(), "");
		}

		// Html.fromHtml removes the remaining tags and decodes entities. toString then drops any
		// styling, so plain text is shown on one line and cut off with an ellipsis.
		viewHolder.questionText.setText(Html.fromHtml(strtemp).toString());
		viewHolder.questionText.setSingleLine(true);
		viewHolder.questionText.setEllipsize(TextUtils.TruncateAt.END);
			
		
		// The ID stores the position, which questionNumberListener sends on as currentQuestion.
		// The label is one-based, so position 0 shows "1".
		viewHolder.questionNumber.setId(position);
		viewHolder.questionNumber.setText(String.valueOf(position + 1));
		viewHolder.questionNumber.setOnClickListener(questionNumberListener);
		
		viewHolder.flag.setOnClickListener(flagListener);
		// The question ID is the key that flagListener and setFlagButton use when they read or
		// write the flag.
		viewHolder.flag.setId(mQuestions[position].getQuestionID());
		viewHolder.flag.setOnClickListener(flagListener);
	
		
		setFlagButton(viewHolder.flag);
		
		return listItemView;
	}
	
	public OnClickListener questionNumberListener = new OnClickListener() 
	{
		public void onClick(View numberButton) 
		{
			Intent questionByIDIntent = new Intent(mContext, QuestionActivity.class);
			int question_position = numberButton.getId();
			questionByIDIntent.putExtra("currentQuestion", question_position);
			questionByIDIntent.putExtra("fromQuestionList", true);
			questionByIDIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			mContext.startActivity(questionByIDIntent);
		};
	};
	
	public OnClickListener flagListener = new OnClickListener() 
	{		
		public void onClick(View flagButton) 
		{
			// changeFlag reads the stored value and negates it before it is written. setFlagButton
			// then reads it back, so the icon matches the database.
			mDatabaseHelper.changeFlaggedQuestion(changeFlag(flagButton), flagButton.getId());
			setFlagButton(flagButton);
		}
	};
	
	public void setFlagButton(View flag)
	{
		if(mDatabaseHelper.fetchFlaggedQuestion(flag.getId()))
			flag.setBackgroundResource(R.drawable.flagged_on);	
		else
			flag.setBackgroundResource(R.drawable.flagged_off);
	}
	
	public boolean changeFlag(View flag)
	{
		return !mDatabaseHelper.fetchFlaggedQuestion(flag.getId());
	}
	
	public static class ViewHolder 
	{
		public	TextView questionText;
		public	Button questionNumber;
		public	Button flag;
	}
}
