/*
 * Shows the question list through a QuestionGridAdapter and returns to the question screen when
 * Done is pressed. onCreate inflates the layout before any view lookup, locks small to large
 * screens to portrait, attaches the adapter and then wires the Done button.
 */
package com.galsatra.rr.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.galsatra.aircards.R;
import com.galsatra.rr.adapters.QuestionGridAdapter;

public class QuestionGridActivity extends Activity{
	private ListView mQuestionList;
	private QuestionGridAdapter mQuestionGridAdapter;
	private Button mDoneButton;
	
		@Override
		public void onCreate(final Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    this.setContentView(R.layout.question_grid);
		    setScreenOrientation();

		    initActivityData();
			initQuestionGridButtons();
		    setListenersForQuestionGridButtons();
		    
		}
		
		private void setScreenOrientation() {
			// Same size check as the options screen: only xlarge or undefined screen sizes may
			// rotate.
			if((((this.getResources().getConfiguration().screenLayout) & 
	                Configuration.SCREENLAYOUT_SIZE_MASK) == (Configuration.SCREENLAYOUT_SIZE_SMALL)) 
	                || (((this.getResources().getConfiguration().screenLayout) & 
	                		Configuration.SCREENLAYOUT_SIZE_MASK) == (Configuration.SCREENLAYOUT_SIZE_NORMAL)) 
	                ||(((this.getResources().getConfiguration().screenLayout) & 
	                		Configuration.SCREENLAYOUT_SIZE_MASK) == (Configuration.SCREENLAYOUT_SIZE_LARGE))){
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}			
		}

		private void initQuestionGridButtons() {
			mDoneButton = (Button) findViewById(R.id.btnDone);
		}
		private void setListenersForQuestionGridButtons() {
			mDoneButton.setOnClickListener(doneButtonListener);
			
		}
		
		
		
		View.OnClickListener doneButtonListener = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), QuestionActivity.class);
				// Opens the question screen at index 0 and marks that it came from this list;
				// REORDER_TO_FRONT brings an existing question screen forward instead of stacking
				// another.
				intent.putExtra("currentQuestion", 0);
				intent.putExtra("fromQuestionList", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);    		
				startActivity(intent);
			}
		};  
		
		
	private void initActivityData() {
		mQuestionList = (ListView) findViewById(R.id.questionList);
		// The adapter receives only this activity, so no question data is passed to it from here.
		mQuestionGridAdapter = new QuestionGridAdapter(this);
		mQuestionList.setAdapter(mQuestionGridAdapter);
	}    
}
