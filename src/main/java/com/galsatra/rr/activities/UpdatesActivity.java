/*
 * Runs a data update on a background thread and shows its progress on screen. onCreate binds the
 * views and builds an UpdateHelper, then startUpdating calls its start method away from the main
 * thread. setStatus records the latest UpdateStatus and posts the matching view changes to the UI
 * thread. The stored status controls onBackPressed, so the back key opens the main menu only once
 * the update is Complete.
 */
package com.galsatra.rr.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galsatra.aircards.R;
import com.galsatra.rr.helpers.UpdateHelper;
import com.galsatra.rr.utils.UpdateStatus;

public class UpdatesActivity extends Activity
{
	private UpdateHelper mUpdateHelper;
	
	private ProgressBar mUpdateBar1;
	private ProgressBar mUpdateBar2;
	private TextView mStatusText;
	private ImageView mCheckDone;
	private ImageButton mBack;
	
	/**
	 * Holds the last status given to setStatus. It is written on the calling thread and read by
	 * onBackPressed on the UI thread.
	 */
	private UpdateStatus mStatus;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_activity);

		setScreenOrientation();

		initActivityControls();
		startUpdating();
	}
	/**
	 * Replaces the default without calling super, so back does nothing until the status is
	 * Complete. In that state it starts the main menu instead of finishing this activity.
	 */
	public void onBackPressed()
	{
		if(mStatus == UpdateStatus.Complete){
			Intent mainMenuIntent = new Intent(getApplicationContext(), MainMenuActivity.class);		     
	        startActivity(mainMenuIntent);
		}
	}

	private void setScreenOrientation()
	{
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL	
			|| (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL
			|| (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	private void initActivityControls()
	{
		mUpdateBar1 = (ProgressBar) findViewById(R.id.updateProgress1);
		mUpdateBar2 = (ProgressBar) findViewById(R.id.updateProgress2);
		mStatusText = (TextView) findViewById(R.id.statusText);
		mCheckDone = (ImageView) findViewById(R.id.updateCheckDone);
		
		mBack = (ImageButton) findViewById(R.id.back);
		mBack.setOnClickListener(backButtonListener);
		
		mUpdateHelper = new UpdateHelper(this);
	}
	private void startUpdating()
	{
		// start runs on a new plain thread so that it never blocks the main thread. The thread is
		// not tied to the activity lifecycle.
		new Thread(new Runnable(){
			public void run(){
				mUpdateHelper.start();
			}
			
		}).start();
	}
	View.OnClickListener backButtonListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Intent mainMenuIntent = new Intent(getApplicationContext(),MainMenuActivity.class);
			startActivity(mainMenuIntent);
		}
	};
	/**
	 * Safe to call from any thread, because only the field assignment runs on the caller. All view
	 * work is posted through runOnUiThread. The parameters are final so that the anonymous
	 * Runnable can capture them.
	 */
	public void setStatus(final UpdateStatus pStatus, final String pStatusText, final int pProgressValue){
		
		this.mStatus = pStatus;
		runOnUiThread(new Runnable(){	
				
			public void run(){
				switch(pStatus){
					// Working updates only the text and the second bar; the first bar is left as
					// it is.
					case Working:						
						UpdatesActivity.this.mStatusText.setText(pStatusText);
						UpdatesActivity.this.mUpdateBar2.setProgress(pProgressValue);
						Log.i("update", String.valueOf(pProgressValue));
						break;
					// Complete hides both bars, shows the check mark and reveals the back button.
					case Complete:
						UpdatesActivity.this.mUpdateBar1.setVisibility(View.INVISIBLE);
						UpdatesActivity.this.mUpdateBar2.setVisibility(View.INVISIBLE);
						UpdatesActivity.this.mCheckDone.setVisibility(View.VISIBLE);	
						UpdatesActivity.this.mStatusText.setText("Your data is up to date!");
						UpdatesActivity.this.mBack.setVisibility(View.VISIBLE);			
						break;
					// Failed opens an alert whose OK button finishes the activity, because the
					// back key is ignored in this state.
					case Failed:
						AlertDialog alertDialog = new AlertDialog.Builder(UpdatesActivity.this).create();
						alertDialog.setTitle("");
						  
						alertDialog.setMessage("Unable to update. Please check your Internet connection and try again later.");
						  
						alertDialog.setButton("OK",new DialogInterface.OnClickListener(){
						    public void onClick(DialogInterface dialog,int xw){
						        finish();
						    }
						});
						alertDialog.show();
						break;
				}
			}
		});
	}
	
}
