/*
 * Shows the start screen and sends the user on to plane selection. start inflates the whole layout
 * again and re-binds the start button. It runs on create, on every resume, on a new intent and on
 * each configuration change, so the view is rebuilt with the current resources each time.
 */
package com.galsatra.rr.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.galsatra.aircards.R;
import com.galsatra.rr.aplication.RRApplication;

public class WelcomeActivity extends Activity
{
	private ImageButton mStartButton;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);

        start();
    }
    
	@Override
    public void onResume() 
	{
        super.onResume();
        // Because onCreate also calls start, a fresh launch inflates the layout twice, once in
        // onCreate and again here.
        start();
    }
	
	@Override
	protected void onNewIntent(Intent intent) 
	{
	    // setIntent keeps getIntent in step with the newest intent before the screen is rebuilt.
	    setIntent(intent);
	    start();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
	    super.onConfigurationChanged(newConfig);
	    // Rebuild the layout for the new configuration
	    start();
	}
	
	private void start()
	{
		setContentView(R.layout.welcome_activity);
        
        mStartButton = (ImageButton)findViewById(R.id.btnStartButton);
        
        mStartButton.setOnClickListener(startButtonListener);
        setScreenOrientation();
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
	
	View.OnClickListener startButtonListener = new View.OnClickListener() 
	{			
		public void onClick(View v) 
		{
			RRApplication.mUserTest.setFlagBackToMainActivity(false);
			
			Intent planeSelectionIntent = new Intent(getApplicationContext(), PlaneSelectionActivity.class);
			// REORDER_TO_FRONT brings an existing plane selection instance to the front instead of
			// stacking a new one.
			planeSelectionIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(planeSelectionIntent);	
		}
	};
}
