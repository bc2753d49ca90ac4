/*
 * Shows a help or warning page in a web view, with the HTML fetched from the app database, and a
 * Done button that acts like Back. Every entry point (creation, resume, new intent and
 * configuration change) reruns start. That method re-inflates the layout, rebuilds the database
 * helper and reloads the text, so the page follows the current "info" preference on each entry.
 */
package com.galsatra.rr.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.galsatra.aircards.R;
import com.galsatra.rr.aplication.RRApplication;
import com.galsatra.rr.database.DatabaseHelper;

public class InfoActivity extends Activity {

	private WebView mInfoWebView;
	private DatabaseHelper mDatabaseHelper;
	private Button mDoneButton;
	private SharedPreferences info;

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
	 * Order matters here: the layout must be set before views are looked up, and the helper and
	 * web view must exist before setTextToWebView uses them. On first launch this runs twice, once
	 * from onCreate and again from onResume.
	 */
	private void start() {
		setContentView(R.layout.info_activity);
		setScreenOrientation();
		initDatabaseHelper();
		initWebView();
		setTextToWebView();

		intMenuButtons();
	}

	private void initDatabaseHelper() {
		mDatabaseHelper = new DatabaseHelper(this);
	}

	private void intMenuButtons() {
		mDoneButton = (Button) findViewById(R.id.btnInfoDone);
		mDoneButton.setOnClickListener(DoneButtonListener);
	}

	View.OnClickListener DoneButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	private void initWebView() {
		mInfoWebView = (WebView) findViewById(R.id.aboutInfo);
		// In the non-AirCards variant, the "info" entry of these preferences selects which text is
		// shown.
		info = getSharedPreferences("info", MODE_PRIVATE);
	}

	private void setScreenOrientation() {
		 if (((getResources().getConfiguration().screenLayout &
		 Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)||
		 ((getResources().getConfiguration().screenLayout &
		 Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)||
		 ((getResources().getConfiguration().screenLayout &
		 Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)) {
		 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		 }
	}

	/**
	 * The AirCards variant shows its help text. Otherwise "customInfo" selects the custom-aircraft
	 * warning and "mainMenuInfo" selects the about/help text. Any other value fetches no database
	 * text.
	 */
	private void setTextToWebView() {
		String dbValue = "";

		if (RRApplication.isAppAirCards) {
			dbValue = mDatabaseHelper.fetchTextValueByKey("IPTEXT_AC_HELP_ANDROID", "");
		} else {
			dbValue = "";
			if (info.getString("info", "").equals("customInfo")) {
				dbValue = mDatabaseHelper.fetchTextValueByKey("IPTEXT_RR_CUSTOM_AIRCRAFT_WARNING", "");
			}
			if (info.getString("info", "").equals("mainMenuInfo")) {
				dbValue = mDatabaseHelper.fetchTextValueByKey("IPTEXT_RR_IOS_ABOUT_HELP", "");
			}
		}

		// Removes the logo marker from the stored HTML before it is displayed.
		String htmlText = dbValue.replace("__LOGO__", "");

		// No base URL is given, so relative references in the text have nothing to resolve
		// against; the history URL is set to about:blank.
		mInfoWebView.loadDataWithBaseURL(null, htmlText, "text/html", "UTF-8",
				"about:blank");
	}
}
