/*
 * Shows the tests for the current group in a list and goes back when the done button is tapped.
 * onCreate inflates the layout first so that the view lookups work. It also creates the
 * DatabaseHelper before initActivityData queries it. The Test array that is fetched goes to a
 * SelectTestAdapter, which fills the ListView.
 */
package com.galsatra.rr.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.galsatra.aircards.R;
import com.galsatra.rr.adapters.SelectTestAdapter;
import com.galsatra.rr.database.DatabaseHelper;
import com.galsatra.rr.models.Test;

public class TestSelectionActivity extends Activity 
{
	private Button mTestSelectionDoneButton;
	private ListView mTestList;
    private Test[] mTestsArray;
    
    private DatabaseHelper mDatabaseHelper;
      
    /**
     * The done button takes the same path as the system back key, so leaving by either route
     * behaves the same.
     */
    View.OnClickListener testSelectionDoneButtonListener = new View.OnClickListener() 
	{			
		public void onClick(View v) 
		{
			onBackPressed();				
		}
	};
    
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.test_selection_activity);
        
        setScreenOrientation();
        
        // This must run before initActivityData, which reads mDatabaseHelper; if it ran later,
        // that call would find the field still null.
        initDatabaseHelper();
        initTestSelectionsButton();
        setListenersForTestSelectionsButton();
        initActivityData();
    } 
	
	private void setScreenOrientation()
	{
		// Only the small, normal and large size classes are locked to portrait, so any other size
		// class, such as extra-large, keeps its default orientation.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL	
			|| (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL
			|| (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	private void initTestSelectionsButton()
	{
		mTestSelectionDoneButton = (Button)findViewById(R.id.btnTestSelectionDone);
	}
	
	private void setListenersForTestSelectionsButton()
	{
		mTestSelectionDoneButton.setOnClickListener(testSelectionDoneButtonListener);
	}
	
	private void initActivityData()
	{	
		// The group ID is read first and passed to fetchTests, so the list holds only tests for
		// that group.
		mTestsArray = mDatabaseHelper.fetchTests(mDatabaseHelper.fetchGroupID());
		
		mTestList = (ListView)findViewById(R.id.LvTestSelectionList);
		SelectTestAdapter adapter = new SelectTestAdapter(this, mTestsArray);
        mTestList.setAdapter(adapter);			
	}
	
	private void initDatabaseHelper()
	{
		mDatabaseHelper= new DatabaseHelper(TestSelectionActivity.this);		
	}
}
