/*
 * Shows the splash layout for about three seconds on a background thread. It then sets
 * RRApplication.mUserTest.TransitionFromPlaneActivity and, unless the splash is already finishing,
 * opens LicenseChecking and finishes itself.
 */
package com.galsatra.rr.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.galsatra.aircards.R;
import com.galsatra.rr.aplication.RRApplication;

public class SplashActivity extends Activity
{

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		setScreenOrientation();
		
		Thread splashTread = new Thread() 
        {
            @Override
            public void run() 
            {
            	Intent licenceCheckingIntent;
                try 
                {
                    super.run();
                    int waited = 0;
                    
                    // Thirty sleeps of 100 ms make up the three-second wait; an interrupted sleep
                    // ends it early, and the empty catch still lets the finally block open the
                    // next screen.
                    while (waited < 3000) 
                    {
                        sleep(100);
                        waited += 100;
                    }                   
                }
                catch (Exception e) 
                {
                }
                finally 
                {
                	 // The flag is set even when the splash is already finishing.
                	 RRApplication.mUserTest.TransitionFromPlaneActivity = true;
                	 // Back during the wait has already finished the splash, and then nothing opens.
                	 if (!isFinishing())
                	 {
                	     licenceCheckingIntent = new Intent(getApplicationContext(), LicenseChecking.class);
                	     licenceCheckingIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                	     startActivity(licenceCheckingIntent);
                	     finish();
                	 }
                }
            }
        };
        splashTread.start();
    }
	
	/**
	 * When the activity handles a configuration change itself, the layout is inflated again so the
	 * new configuration's resources are used.
	 */
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig); 
		setContentView(R.layout.splash_activity);
	}
	private void setScreenOrientation()
	{
	    // Portrait is forced on small, normal and large screens; other sizes are left unchanged.
	    if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL
	       ||(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL
	       ||(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
	    {	    	
	    	
	    	 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
	    }
	}
}
