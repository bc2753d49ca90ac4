/*
 * Shows ten saved-session slots in a list. Each slot's name is read from the private SAVED_SESSION
 * preferences, and an empty slot gets an HTML placeholder. Each lifecycle entry point calls
 * start(), which sets the layout again and rebuilds the slot arrays, the done button listener and
 * the SelectSessionsAdapter, so the list reflects the current preferences. The operationSession
 * extra from the launching intent is passed to the adapter as is. ReloadSessionList rebuilds the
 * list without setting the layout again.
 */
package com.galsatra.rr.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.galsatra.aircards.R;
import com.galsatra.rr.adapters.SelectSessionsAdapter;
import com.galsatra.rr.aplication.RRApplication;

import java.util.ArrayList;
import java.util.Iterator;

public class SavedSessionActivity extends Activity {
	private ListView mSessionList;
	private Button mSavedSessionDoneButton;
	/**
	 * Parallel arrays: position i holds the display text and the slot number of the same session,
	 * both built by initSessionArray.
	 */
	private String[] mSessionsArray;
	private int[] mSessionsIndexes;
	private ImageView mRRLogo;
	private ArrayList<String> sessions;
	private ArrayList<Integer> indexes;
	private SharedPreferences preferences;
	private String mOperationSession;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		start();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		start();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		start();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		start();
	}
	
	/**
	 * The layout must be set first because initActivity looks up views in it; running this again
	 * on resume or rotation replaces every view and listener.
	 */
	private void start() {
		setContentView(R.layout.saved_session_activity);
		initActivity();
	}
	
	private void setScreenOrientation() {
		// Locks portrait on small, normal and large screens; extra-large screens keep whatever
		// orientation the system picks.
		if(((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)  || ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)  || ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)){  
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	private void initActivity() {
		setScreenOrientation();
		// Must be assigned before initSessionArray, since addSession reads this field.
		preferences =  getSharedPreferences("SAVED_SESSION", MODE_PRIVATE);
		Bundle bundle = getIntent().getExtras();
		// Without extras, mOperationSession keeps its previous value, which is null on the first
		// start.
		if (bundle != null) {
			mOperationSession =  bundle.getString("operationSession");
		}
		initSessionArray();
		initSavedSessionButton();
		setListenersForSavedSessionButton();
		initActivityData();
	}

	private void initSessionArray() {
		sessions = new ArrayList<String>();
		indexes = new ArrayList<Integer>();
		int i;
		for (i = 0; i < 10; i++) {
			addSession(i);
		}
		mSessionsArray = new String[10];
		sessions.toArray(mSessionsArray);
		mSessionsIndexes = convertIntegers(indexes);
	}

	private void initSavedSessionButton() {
		mSavedSessionDoneButton = (Button) findViewById(R.id.btnSavedSessionDone);
	}

	private void setListenersForSavedSessionButton() {
		mSavedSessionDoneButton.setOnClickListener(savedSessionDoneButtonListener);
	}

	private void initActivityData() {
		if (RRApplication.isAppAirCards) {
			mRRLogo = (ImageView) findViewById(R.id.RideReadyLogo);
			mRRLogo.setVisibility(View.INVISIBLE);
        }
		mSessionList = (ListView) findViewById(R.id.LvSavedSession);
		SelectSessionsAdapter adapter = new SelectSessionsAdapter(this,mSessionsArray,mSessionsIndexes,mOperationSession);
		mSessionList.setAdapter(adapter);
	}

	View.OnClickListener savedSessionDoneButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		
		}
	};

	/**
	 * Unboxes each element in iteration order, so [0, 1, 2] becomes {0, 1, 2}; a null element
	 * would throw when unboxed.
	 */
	public int[] convertIntegers(ArrayList<Integer> integers)
	{
	    int[] ret = new int[integers.size()];
	    Iterator<Integer> iterator = integers.iterator();
	    for (int i = 0; i < ret.length; i++)
	    {
	        ret[i] = iterator.next().intValue();
	    }
	    return ret;
	}
	
	private void addSession(int pNumberSession){
		// Keys run from sessionName0 to sessionName9; a missing key yields null, and that slot
		// shows the placeholder text.
		String sessionKey="sessionName"+pNumberSession;
		String sessionName = this.preferences.getString(sessionKey, null);
		if(sessionName == null)
			sessionName="<b> Empty session </b> <br/> <small> Click to save session </small>";
		this.sessions.add(sessionName);
		this.indexes.add(pNumberSession);
	}
	
	public void ReloadSessionList(){
		initSessionArray();
		initActivityData();
	}
}
