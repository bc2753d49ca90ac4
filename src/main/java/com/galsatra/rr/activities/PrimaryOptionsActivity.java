/*
 * Builds the primary options screen, where a user picks the test, aircraft and card-order switches
 * before moving on to the secondary options. start() rebuilds the whole layout on create, resume,
 * new intent and configuration change. It loads tests from DatabaseHelper and restores choices
 * kept in RRApplication.mUserTest and several SharedPreferences files. RRApplication.isAppAirCards
 * splits the screen: the AirCards build shows a name image and skips the test, aircraft and rotor
 * controls, while the other build wires those controls up. Click listeners write each choice to
 * mUserTest and commit it to preferences, so the next start() restores it.
 */
package com.galsatra.rr.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galsatra.aircards.R;
import com.galsatra.rr.aplication.RRApplication;
import com.galsatra.rr.database.DatabaseHelper;
import com.galsatra.rr.models.Aircraft;
import com.galsatra.rr.models.Test;
import com.galsatra.rr.utils.PurchaseHelper;

public class PrimaryOptionsActivity extends Activity{
	/**
	 * Shared editor, reassigned by initActivityData, the search watcher and each click listener,
	 * so it points at whichever preferences file was opened last.
	 */
	private static SharedPreferences.Editor editor;
	private ImageView mAircraftSelectorLabel;
	private Test[] mTestsArray;
	private Aircraft[] mAircraftsArray;
	private Activity mContext;
	private Button mTestNameButton;
	private Button mLoadSavedSessionButton;
	private Button mCustomisePlaneButton;
	private Button mShowPlaneSelectionButton;
	private ImageButton mBackButton;
	private ImageButton mNextButton;
	private ToggleButton mCycleThroughCards;
	private ToggleButton mRandomOrder;
	private ToggleButton mShowFlaggedOn;
	private ToggleButton mHelicopterRotorRotation;
	private ImageView mHelicopterSelectorLabe;
	private TextView mTestName;
	private TextView mMassage;
	private TextView mHelicopterRotorRotationLabel;
	private EditText mTextForSearch;
	private ImageView mRRLogo;
	private ImageView mAirNameImage;
	private DatabaseHelper mDatabaseHelper;
	/**
	 * These static handles are fetched again with getSharedPreferences before each use;
	 * preferences is set by initToggleButtons during start(), which getSearchTerm relies on.
	 */
	private static SharedPreferences testPrefs;
	private static SharedPreferences rotorRotation;
	private static SharedPreferences preferences;
	private static SharedPreferences aircraftPrefs;
	private static SharedPreferences customizeData;
	private SharedPreferences customiseDataOwerwrite;

	///////////////   Activity Life cycle ///////////////////////////
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every lifecycle entry point here calls start(), so the layout and all bindings are
		// rebuilt from stored state each time; on first launch onCreate and onResume both run it.
		start();
	}
	
	public void onResume() {
		super.onResume();
		start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The new intent replaces the old one first so later getIntent() calls see it, then
		// start() redraws with any state other screens have changed in mUserTest.
		setIntent(intent);
		start();
	};

	public void onConfigurationChanged(Configuration newConfiguration) {
		super.onConfigurationChanged(newConfiguration);
		start();
	}

	

	///////////////////////////////////////////////////////
	///////////      Activity data initialization     //////
	///////////////////////////////////////////////////////

	
	private void start(){
		// The layout must be inflated first because every init step looks views up by id, and the
		// init steps must run before the set and listener steps that use the fields they fill.
		this.setContentView(R.layout.primary_options_activity);

		mContext = this;
		initDatabaseHelper();
		initActivityData();
		initPrimaryOptionsButton();
		initSearchTextEdit();
		
		initAirplaneNameImage();
		setListenersForPrimaryOptionsButton();
		setScreenOrientation();
		setTestButtonName();
		setAircraftButtonName();
		initToggleButtons();
		// Runs last: setting empty text fires the search watcher, which stores an empty
		// SearchTerm, so each rebuild starts with no search.
		clearSearchTerm();
	}

	private void setScreenOrientation() {
		// Masks the size bits of screenLayout; small, normal and large screens are locked to
		// portrait, while xlarge or undefined sizes keep the default orientation. Example: a
		// normal phone masks to SCREENLAYOUT_SIZE_NORMAL and is locked.
		if((((this.getResources().getConfiguration().screenLayout) & 
				Configuration.SCREENLAYOUT_SIZE_MASK) == (Configuration.SCREENLAYOUT_SIZE_SMALL)) 
				|| (((this.getResources().getConfiguration().screenLayout) & 
						Configuration.SCREENLAYOUT_SIZE_MASK) == (Configuration.SCREENLAYOUT_SIZE_NORMAL)) 
						||(((this.getResources().getConfiguration().screenLayout) & 
								Configuration.SCREENLAYOUT_SIZE_MASK) == (Configuration.SCREENLAYOUT_SIZE_LARGE))){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	private void initDatabaseHelper() {
		mDatabaseHelper = new DatabaseHelper(this);
	}

	/**
	 * An empty "$KNOTS$" entry for the selected aircraft in customData means its customised data
	 * has not been stored yet. It is then filled from the database for the selected aircraft
	 * through the customData editor. The AirCards build skips this step.
	 */
	private void initActivityData(){
		customizeData = getSharedPreferences("customData", MODE_PRIVATE);
		customiseDataOwerwrite = getSharedPreferences("customiseDataOwerwrite", MODE_PRIVATE);
		// editor starts on the overwrite-flag file and is only switched to the customData editor
		// when the aircraft data has to be filled.
		editor = customiseDataOwerwrite.edit();

		if(!RRApplication.isAppAirCards){
			String owerwriteData = customizeData.getString("$KNOTS$" + RRApplication.mUserTest.getSelectedAirID(), "");
			if(owerwriteData.equals("")){
				editor = customizeData.edit();
				mDatabaseHelper.fetchCustomizedAircraftDataWithAircraftID(RRApplication.mUserTest.getSelectedAirID(), editor);
			}
		}    	
		// Tests for the current group; setTestButtonName later reads mTestsArray[0], so this array
		// must not be empty.
		mTestsArray = mDatabaseHelper.fetchTests( mDatabaseHelper.fetchGroupID());
	}
	

	private void initSearchTextEdit() {
		mTextForSearch = (EditText) findViewById(R.id.edTextForSearch);
		mTextForSearch.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable text) {

			}
			public void beforeTextChanged(CharSequence c, int start, int before,int count) {
			}
			// Each keystroke updates mUserTest and commits the full text to PrimaryOptions under
			// SearchTerm, the value getSearchTerm reads back.
			public void onTextChanged(CharSequence text, int start, int before,int count) {
				RRApplication.mUserTest.setSearchTerm(text.toString());
				preferences = getSharedPreferences(
						"PrimaryOptions", MODE_PRIVATE);
				editor = preferences.edit();
				editor.putString("SearchTerm", text.toString());
				editor.commit();
			}

		});
	}

	private void initPrimaryOptionsButton() {
				
		
		// Only the non-AirCards build binds the test, rotor and aircraft controls; in the AirCards
		// build those fields stay null, which is why every later use of them checks the same flag.
		if(!RRApplication.isAppAirCards){
			mTestNameButton = (Button) findViewById(R.id.btnTestName);
			mTestName = (TextView) findViewById(R.id.viewTestName);
			mHelicopterRotorRotationLabel = (TextView) findViewById(R.id.tvHelicopterRotorRotationLabel);
			mHelicopterRotorRotation = (ToggleButton) findViewById(R.id.tbHelicopterRotorRotation);

			mCustomisePlaneButton = (Button) findViewById(R.id.btnShowCustomizePlane);  
			mShowPlaneSelectionButton = (Button)findViewById(R.id.btnShowPlaneSelection);
			mHelicopterSelectorLabe = (ImageView)findViewById(R.id.ivHelicopterSelectorLabel);
			mAircraftSelectorLabel = (ImageView)findViewById(R.id.ivAircraftSelectorLabel);
		}else{ 				
			mRRLogo = (ImageView)findViewById(R.id.RideReadyLogo);
			// The logo keeps its space but is not drawn.
			mRRLogo.setVisibility(View.INVISIBLE);
			mAirNameImage = (ImageView)findViewById(R.id.airNameImage);
		}    			
		
		// These controls are bound in both builds.
		mMassage = (TextView)findViewById(R.id.tvMassage);
		mBackButton = (ImageButton)findViewById(R.id.btnBack);
		mNextButton = (ImageButton)findViewById(R.id.btnNext);

		mLoadSavedSessionButton = (Button) findViewById(R.id.btnLoadSavedSession);    		
		mCycleThroughCards = (ToggleButton) findViewById(R.id.tbCycleThroughCards);
		mRandomOrder = (ToggleButton) findViewById(R.id.tbRandomOrder);
		mShowFlaggedOn = (ToggleButton) findViewById(R.id.tbShowFlaggedOn);            
		
		
	}
	
	
	private void initAirplaneNameImage(){

		int currentGroupID = mDatabaseHelper.fetchGroupID();
		// Only the AirCards build shows a stored name image for the current group; a null blob
		// leaves the view as the layout set it.
		if(RRApplication.isAppAirCards){
			
			byte[] plainImg = mDatabaseHelper.fetchImage("settingsname", currentGroupID);
			if(plainImg!=null){
				Bitmap bImage = BitmapFactory.decodeByteArray(plainImg, 0, plainImg.length);
				mAirNameImage.setImageBitmap(bImage);
			}
		}		
	}
	
	private void initToggleButtons() {
		if(!RRApplication.isAppAirCards){
			// Aircraft type 2 reveals plane selection and customisation; type 1 hides the message,
			// reveals the rotor toggle and restores its saved state. Any other value keeps the
			// layout defaults.
			if(RRApplication.mUserTest.getAircraftType() == 2){
				mAircraftSelectorLabel.setVisibility(View.VISIBLE);
				mShowPlaneSelectionButton.setEnabled(true);
				mCustomisePlaneButton.setEnabled(true);
				mShowPlaneSelectionButton.setVisibility(View.VISIBLE);
				mCustomisePlaneButton.setVisibility(View.VISIBLE);					
			}
			if(RRApplication.mUserTest.getAircraftType() == 1){
				mMassage.setVisibility(View.INVISIBLE);
				mHelicopterSelectorLabe.setVisibility(View.VISIBLE);
				mHelicopterRotorRotation.setVisibility(View.VISIBLE);
				mHelicopterRotorRotationLabel.setVisibility(View.VISIBLE);
				mHelicopterRotorRotation.setEnabled(true);
				mHelicopterRotorRotation.setChecked(getSharedPreferences("RotorRotation", MODE_PRIVATE).getBoolean("RotorRotation", false));
			}
		}
		
			// Restores the three card-order switches from PrimaryOptions, defaulting to off, into
			// mUserTest first and then into the toggles, so model and UI agree.
			preferences = getSharedPreferences("PrimaryOptions", MODE_PRIVATE);		
			RRApplication.mUserTest.setCycleThroughCards(preferences.getBoolean("cycleThroughCards", false));
			RRApplication.mUserTest.setRandomOrder(preferences.getBoolean("randomOrder", false));
			RRApplication.mUserTest.setShowFlaggedOnly(preferences.getBoolean("showFlagged", false));	
			mCycleThroughCards.setChecked(RRApplication.mUserTest.getCycleThroughCards());
			mRandomOrder.setChecked(RRApplication.mUserTest.getRandomOrder());
			mShowFlaggedOn.setChecked(RRApplication.mUserTest.getShowFlaggedOnly());		
	}
	private void setTestButtonName(){
		if(RRApplication.isAppAirCards){
			// -1 means no test is chosen yet: use the saved TestID, or the first test's ID if none
			// is saved, and take the group from the first test.
			if(RRApplication.mUserTest.getSelectedTestID() == -1){
				testPrefs = getSharedPreferences("SelectedTest", MODE_PRIVATE);
				RRApplication.mUserTest.setSelectedTestID(testPrefs.getInt("TestID", mTestsArray[0].getTestID()));
				RRApplication.mUserTest.setCurrentGroupID(mTestsArray[0].getGroup());
			}
		}else{	
			if(RRApplication.mUserTest.getSelectedTestID() == -1){
				testPrefs = getSharedPreferences("SelectedTest", MODE_PRIVATE);
				RRApplication.mUserTest.setSelectedTestID(testPrefs.getInt("TestID", mTestsArray[0].getTestID()));
				RRApplication.mUserTest.setCurrentGroupID(mTestsArray[0].getGroup());
			}

			// With a single test its name is shown as plain text; with several, the button shows
			// the chosen test's name and opens test selection.
			if(mTestsArray.length == 1){
				mTestName.setVisibility(View.VISIBLE);
				mTestName.setText(mTestsArray[0].getTestName());
			}else{
				mTestNameButton.setVisibility(View.VISIBLE);
				mTestNameButton.setText(mDatabaseHelper.fetchTestNameWithID(RRApplication.mUserTest.getSelectedTestID()));
			}			
		} 
	}

	private void setAircraftButtonName(){
		if(!RRApplication.isAppAirCards){
			if(RRApplication.mUserTest.getAircraftType() == 2){
				aircraftPrefs = getSharedPreferences("planeId", MODE_PRIVATE);    		
				mAircraftsArray = mDatabaseHelper.fetchAircraftWithGroupID(RRApplication.mUserTest.getCurrentGroupID());
				// With no aircraft chosen, use the saved planeId or else the first aircraft of the
				// current group; setTestButtonName runs first and sets that group ID.
				if(RRApplication.mUserTest.getSelectedAirID() == -1){
					RRApplication.mUserTest.setSelectedAirID(aircraftPrefs.getInt("planeId", mAircraftsArray[0].getAircraftID()));
				}				
				mShowPlaneSelectionButton.setText(mDatabaseHelper.fetchAircraftNameWithID(RRApplication.mUserTest.getSelectedAirID()));
			}
		}
	}


	public boolean isSearchTermEmpty(){
		if(mTextForSearch==null){
			return true;
		}
		// Whitespace-only text counts as empty, and so does a field that has not been bound yet.
		return mTextForSearch.getText().toString().trim().equals("");
	}
	
	public  String getSearchTerm(){
		// Reads the committed preference rather than the field, so it returns the last text the
		// watcher stored.
		return preferences.getString("SearchTerm", "");
	}
	public void clearSearchTerm(){
		mTextForSearch.setText("");
		editor.clear();
		
	}	
	
	private void setListenersForPrimaryOptionsButton() {
		// The test, aircraft, customise and rotor listeners are attached only in the build where
		// those views were bound.
		if(!RRApplication.isAppAirCards){
			mTestNameButton.setOnClickListener(testSelectionListener);    		    		
			mShowPlaneSelectionButton.setOnClickListener(showPlaneSelectionButtonListener);
			mCustomisePlaneButton.setOnClickListener(customisePlaneButtonListener);
			mHelicopterRotorRotation.setOnClickListener(HelicopterRotorRotationButtonListener);
		}
		
		mLoadSavedSessionButton.setOnClickListener(loadSavedSessionButtonListener);
		mBackButton.setOnClickListener(backButtonListener);
		mNextButton.setOnClickListener(nextButtonListener);
		mCycleThroughCards.setOnClickListener(cycleThroughCardsButtonListener);
		mRandomOrder.setOnClickListener(randomOrderButtonListener);
		mShowFlaggedOn.setOnClickListener(showFlaggedOnButtonListener);    	

	}

	View.OnClickListener HelicopterRotorRotationButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ToggleButton b= (ToggleButton)v;
			// The toggle state goes into mUserTest and is then committed to RotorRotation, where
			// initToggleButtons reads it back.
			RRApplication.mUserTest.setRotorRotation(b.isChecked());				
			rotorRotation = getSharedPreferences("RotorRotation", MODE_PRIVATE);
			editor = rotorRotation.edit();
			editor.putBoolean("RotorRotation", RRApplication.mUserTest.getRotorRotation());
			editor.commit(); 
		}
	};
	View.OnClickListener testSelectionListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), TestSelectionActivity.class);
			// REORDER_TO_FRONT brings an existing instance of the target screen forward instead of
			// stacking a new one; every navigation on this screen uses it.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);    				
			startActivity(intent);
		}
	};       
	View.OnClickListener loadSavedSessionButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(PrimaryOptionsActivity.this, SavedSessionActivity.class);
			// "read" is passed as operationSession for the saved-session screen to act on.
			intent.putExtra("operationSession", "read");
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);    		
			startActivity(intent);
		}
	};     

	View.OnClickListener cycleThroughCardsButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ToggleButton b= (ToggleButton)v;
			// commit() writes synchronously, so the value is stored before the next start()
			// restores it.
			RRApplication.mUserTest.setCycleThroughCards(b.isChecked());
			
			preferences = getSharedPreferences("PrimaryOptions", MODE_PRIVATE);	
			editor = preferences.edit();
			editor.putBoolean("cycleThroughCards", RRApplication.mUserTest.getCycleThroughCards());
			editor.commit();
		}
	};

	View.OnClickListener randomOrderButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ToggleButton b= (ToggleButton)v;
			RRApplication.mUserTest.setRandomOrder(b.isChecked());
			preferences = getSharedPreferences("PrimaryOptions", MODE_PRIVATE);	
			editor = preferences.edit();
			editor.putBoolean("randomOrder", RRApplication.mUserTest.getRandomOrder());
			editor.commit();
		}
	};

	View.OnClickListener showFlaggedOnButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ToggleButton b= (ToggleButton)v;
			RRApplication.mUserTest.setShowFlaggedOnly(b.isChecked());
			preferences = getSharedPreferences("PrimaryOptions", MODE_PRIVATE);	
			editor = preferences.edit();
			editor.putBoolean("showFlagged", RRApplication.mUserTest.getShowFlaggedOnly());
			editor.commit();
		}
	};

	View.OnClickListener showPlaneSelectionButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), PlaneSelectionActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);    				
			startActivity(intent);
		}
	};


	View.OnClickListener customisePlaneButtonListener = new View.OnClickListener() {
		public void onClick(View v) {

			customiseDataOwerwrite = getSharedPreferences("customiseDataOwerwrite", MODE_PRIVATE);
			editor = customiseDataOwerwrite.edit();
			editor.remove("customiseDataOwerwrite");
			editor.remove("customiseDataOwerwrite1");
			editor.remove("customiseDataOwerwrite2");
			editor.remove("customiseDataOwerwrite3");
			// All four overwrite flags are set to Owerwrite and committed before the customise
			// screen starts, so that screen can read them as soon as it opens.
			editor.putString("customiseDataOwerwrite","Owerwrite");
			editor.putString("customiseDataOwerwrite1","Owerwrite");
			editor.putString("customiseDataOwerwrite2","Owerwrite");
			editor.putString("customiseDataOwerwrite3","Owerwrite");
			editor.commit();

			Intent intent = new Intent(getApplicationContext(), CustomizePlaneTabActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);    				
			startActivity(intent);
		}
	};  
	View.OnClickListener backButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), MainMenuActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);    				
			startActivity(intent);
		}
	};
	View.OnClickListener nextButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			final Intent intent = new Intent(getApplicationContext(), SecondaryOptionsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// Only a non-empty search in the AirCards build without the product purchase stops for
			// a notice; every other path goes straight to the secondary options.
			if(!isSearchTermEmpty()){
				if(RRApplication.isAppAirCards){					
					if(!PurchaseHelper.isPurchased(mContext,mDatabaseHelper.fetchProductId())){
						AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
						alertBuilder.setMessage("Due to the limited number of cards in demo mode.'Search' is not available in demo mode. I will protect to the next screen, but the search text you earlier, for now, will not be considered.");
						// The dialog cannot be cancelled, so OK is the only way out, and it still
						// goes on to the next screen.
						alertBuilder.setCancelable(false);
						alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {	
							@Override
							public void onClick(DialogInterface dialog, int which) {								
								startActivity(intent);								
							}
						});
						AlertDialog questionAlert = alertBuilder.create();
						questionAlert.show();
					}else{
						startActivity(intent);
					}
				}else{
					startActivity(intent);
				}
			}else{
				startActivity(intent);
			}
		}
	};

}
