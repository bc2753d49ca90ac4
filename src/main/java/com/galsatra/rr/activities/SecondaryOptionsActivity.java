/*
 * Lets the user pick which chapters to include before questions start, loading chapters through
 * DatabaseHelper and storing the picks in the SelectedChapters preferences. start() rebuilds the
 * screen in a fixed order: layout, database helper, chapter list and adapter, buttons, listeners,
 * then the Next button state, because each step uses what the earlier ones set. The working
 * selection lives in RRApplication.mUserTest.mSelectedChapters; every start refills it from
 * preferences, and the All and None buttons replace it. An empty chapter list shows a blocking
 * dialog that returns to PrimaryOptionsActivity, and Next opens QuestionActivity at the first
 * question.
 */
package com.galsatra.rr.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.galsatra.aircards.R;
import com.galsatra.rr.adapters.SelectChapterAdapter;
import com.galsatra.rr.aplication.RRApplication;
import com.galsatra.rr.database.DatabaseHelper;
import com.galsatra.rr.models.Chapter;

public class SecondaryOptionsActivity extends Activity {

	private Button mSecondaryOptionsAllButton;
	private Button mSecondaryOptionsNoneButton;
	private ImageButton mSecondaryOptionsBackButton;
	/**
	 * Static so the static setVisibilityNextButton can reach it; it points at the button from the
	 * most recent start().
	 */
	private static ImageButton mSecondaryOptionsNextButton;
	private ListView mChapterList;
	private ImageView mRRLogo;
	private ImageView mAirNameImage;
	private DatabaseHelper mDatabaseHelper;
	private Chapter[] mChaptersArray;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	SelectChapterAdapter mSelectChapterAdapter;
	// Set when onCreate or onNewIntent has just run start(), so the onResume that follows does
	// not run it again
	private boolean mStarted;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		start();
		mStarted = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// After onCreate or onNewIntent the flag skips a second rebuild; clearing it means any
		// later resume rebuilds the screen and reloads the saved selection.
		if (!mStarted) {
			start();
		}
		mStarted = false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);

		start();
		mStarted = true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		start();
	}

	private void start() {
		setContentView(R.layout.secondary_options_activity);
		setScreenOrientation();
		initDatabaseHelper();
		initActivityData();
		initSecondaryOptionsButtons();
		setListenersForSecondaryOptionsButtons();
		setVisibilityNextButton();
		// A zero-length chapter array means nothing can be selected, so the dialog sends the user
		// back to change options.
		if (mChaptersArray.length <= 0) {
			showDialog();

		}
	}

	private void initSecondaryOptionsButtons() {
		mSecondaryOptionsAllButton = (Button) findViewById(R.id.btnSecondaryOptionsAll);
		mSecondaryOptionsNoneButton = (Button) findViewById(R.id.btnSecondaryOptionsNone);
		mSecondaryOptionsBackButton = (ImageButton) findViewById(R.id.btnSecondaryOptionsBack);
		mSecondaryOptionsNextButton = (ImageButton) findViewById(R.id.btnSecondaryOptionsNext);

	}

	private void initActivityData() {
		mRRLogo = (ImageView) findViewById(R.id.RideReadyLogo);
		mAirNameImage = (ImageView) findViewById(R.id.airNameImage);
		if (RRApplication.isAppAirCards) {
			mRRLogo.setVisibility(View.INVISIBLE);
			// In the AirCards build the header image is loaded from the database for the current
			// group under the settingsname key, and chapters are filtered by the user's search
			// term; a null image leaves the view's default.
			int groupId = mDatabaseHelper.fetchGroupID();
			byte[] imageBytes = mDatabaseHelper.fetchImage("settingsname",
					groupId);
			if (imageBytes != null) {
				mAirNameImage.setImageBitmap(BitmapFactory.decodeByteArray(
						imageBytes, 0, imageBytes.length));
			}
			mChaptersArray = mDatabaseHelper.fetchAirCardsChaptersList(RRApplication.mUserTest.getSearchTerm());
		} else {
			// Otherwise the chapters are those of the selected test, and the header image is
			// hidden.
			mChaptersArray = mDatabaseHelper.fetchChaptersNamesForTestID(RRApplication.mUserTest.getSelectedTestID());
			mAirNameImage.setVisibility(View.INVISIBLE);
		}
		preferences = getSharedPreferences("SelectedChapters", MODE_PRIVATE);
		editor = preferences.edit();
		initSelectedChapters();
		mChapterList = (ListView) findViewById(R.id.lvChapters);
		mSelectChapterAdapter = new SelectChapterAdapter(SecondaryOptionsActivity.this, mChaptersArray);
		mChapterList.setAdapter(mSelectChapterAdapter);

	}

	private void initDatabaseHelper() {
		mDatabaseHelper = new DatabaseHelper(this);

	}

	/**
	 * Each chapter's name is its preference key, and any non-empty stored value marks it selected,
	 * so two chapters with the same name share one flag. The shared list is cleared first so
	 * chapters the query no longer returns drop out.
	 */
	private void initSelectedChapters() {
		RRApplication.mUserTest.mSelectedChapters.clear();
		for (int i = 0; i < mChaptersArray.length; i++) {
			String value = preferences.getString(
					mChaptersArray[i].getChapterName(), "");
			if (!value.equals("")) {
				RRApplication.mUserTest.mSelectedChapters
						.add(mChaptersArray[i]);
			}
		}
	}

	private void setScreenOrientation() {
		if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
				|| ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
				|| ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	View.OnClickListener SecondaryOptionsAllButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RRApplication.mUserTest.mSelectedChapters.clear();
			// The stored selection is wiped first, so the preferences end up holding exactly the
			// current chapters, each stored with its name as both key and value.
			editor.clear();
			editor.commit();
			for (int i = 0; i < mChaptersArray.length; i++) {
				RRApplication.mUserTest.mSelectedChapters
						.add(mChaptersArray[i]);
				editor.putString(mChaptersArray[i].getChapterName(),
						mChaptersArray[i].getChapterName());
				editor.commit();
			}
			// Enables Next only if at least one chapter was added, so an empty chapter array
			// leaves it disabled.
			setVisibilityNextButton();
			mSelectChapterAdapter.notifyDataSetChanged();

		}
	};

	View.OnClickListener SecondaryOptionsNoneButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Next is disabled directly, which matches what setVisibilityNextButton would show
			// after the clear below empties both the shared list and the stored selection.
			mSecondaryOptionsNextButton
					.setBackgroundResource(R.drawable.next_button_disabled);
			mSecondaryOptionsNextButton.setEnabled(false);
			RRApplication.mUserTest.mSelectedChapters.clear();
			editor.clear();
			editor.commit(); 
			mSelectChapterAdapter.notifyDataSetChanged();

		}
	};
	
	/**
	 * Checks the shared selection size: zero shows the disabled image and blocks clicks, and one
	 * or more restores the normal image and enables the button. It can be called statically, but
	 * only after start() has assigned the button.
	 */
	public static void setVisibilityNextButton() {

		if (RRApplication.mUserTest.mSelectedChapters.size() <= 0) {
			mSecondaryOptionsNextButton
					.setBackgroundResource(R.drawable.next_button_disabled);
			mSecondaryOptionsNextButton.setEnabled(false);
		} else {

			mSecondaryOptionsNextButton
					.setBackgroundResource(R.drawable.next_button_normal);
			mSecondaryOptionsNextButton.setEnabled(true);
		}

	}
	
	View.OnClickListener SecondaryOptionsBackButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();

			onBackPressed();
		}
	};

	View.OnClickListener SecondaryOptionsNextButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// QuestionActivity starts at question 0 and not from the question list;
			// REORDER_TO_FRONT brings an existing QuestionActivity forward instead of stacking a
			// new one.
			finish();
			Intent intent = new Intent(getApplicationContext(),QuestionActivity.class);
			intent.putExtra("currentQuestion", 0);
			intent.putExtra("fromQuestionList", false);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	};

	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("There are no questions for the options you selected.  Please click 'OK.' and select other options.  Perhaps you should deselect \"flagged only.\"");
		// The dialog cannot be cancelled, so OK is the only way out; it brings
		// PrimaryOptionsActivity to the front and closes this screen.
		builder.setCancelable(false);
		builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {

				Intent intent = new Intent(getApplicationContext(),PrimaryOptionsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void setListenersForSecondaryOptionsButtons() {
		mSecondaryOptionsAllButton.setOnClickListener(SecondaryOptionsAllButtonListener);
		mSecondaryOptionsNoneButton.setOnClickListener(SecondaryOptionsNoneButtonListener);
		mSecondaryOptionsBackButton.setOnClickListener(SecondaryOptionsBackButtonListener);
		mSecondaryOptionsNextButton.setOnClickListener(SecondaryOptionsNextButtonListener);

	}
}
