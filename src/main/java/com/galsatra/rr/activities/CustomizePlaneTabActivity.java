/*
 * Hosts three option pages as tabs labelled I, II and III, and each tab runs its own activity.
 * Creation reads the "operation" extra from the launching intent and passes it only to the first
 * (speed) tab. On each resume the activity locks the orientation on smaller screens and steps
 * through all tabs before it settles on the first.
 */
package com.galsatra.rr.activities;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.galsatra.aircards.R;

public class CustomizePlaneTabActivity extends TabActivity {

	/**
	 * Holds the value of the "operation" extra. It is null when the intent carries no extras or
	 * lacks that key, and it is forwarded unchanged to the speed tab.
	 */
	private String mOverwriteData;
	TabHost tabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.customise_plane_tab_activity);

		// Must run before initOptionTabs, because the speed tab's intent copies mOverwriteData at
		// the moment it is built.
		initActivity();

		initOptionTabs();
	}

	@Override
	public void onResume() {
		super.onResume();
		setScreenOrientation();
		// Selecting each tab in turn makes the host start every tab's content activity, not only
		// the first. The final call returns the selection to tab I.
		tabHost.setCurrentTab(0);
		tabHost.setCurrentTab(1);
		tabHost.setCurrentTab(2);
		tabHost.setCurrentTab(0);
	}

	private void setScreenOrientation() {
		// Masks out the size bits of the screen layout. Small, normal and large screens are forced
		// to portrait, so a normal-size phone cannot rotate here, while extra-large screens keep
		// the default orientation.
		if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
				|| ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
				|| ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	private void initActivity() {
		Bundle notificationsBundle = getIntent().getExtras();
		if (notificationsBundle != null) {
			mOverwriteData = notificationsBundle.getString("operation");
		}
	}

	private void initOptionTabs() {
		tabHost = getTabHost();

		Intent speedIntent = new Intent().setClass(this, SpeedCustomizationActivity.class);
		speedIntent.putExtra("operation", mOverwriteData);

		tabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);

		TabHost.TabSpec speedTabSpec = tabHost.newTabSpec("speed")
				.setIndicator(makeTabIndicator("I"))
				.setContent(speedIntent);
		tabHost.addTab(speedTabSpec);

		Intent optionsIntent1 = new Intent().setClass(this, OtherOptions1.class);

		TabHost.TabSpec optionsSpec1 = tabHost.newTabSpec("other1")
				.setIndicator(makeTabIndicator("II"))
				.setContent(optionsIntent1);
		tabHost.addTab(optionsSpec1);

		Intent optionsIntent2 = new Intent().setClass(this, OtherOptions2.class);

		TabHost.TabSpec optionsSpec2 = tabHost.newTabSpec("other2")
				.setIndicator(makeTabIndicator("III"))
				.setContent(optionsIntent2);
		tabHost.addTab(optionsSpec2);

		tabHost.setCurrentTab(0);
	}

	private View makeTabIndicator(String text) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so each call returns a fresh, detached view that the tab spec
		// can use as its indicator.
		View tabView = inflater.inflate(R.layout.tab_item, null);

		TextView tv = (TextView) tabView.findViewById(R.id.tabsText);
		tv.setText(text);
		return tabView;
	}
}
