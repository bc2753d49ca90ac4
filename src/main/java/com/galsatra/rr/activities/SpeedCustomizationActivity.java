/*
 * Lets the user view and edit the speeds and configuration switches of the selected aircraft. The
 * edits are kept either as per-aircraft overrides in the "customData" preferences or as a new set
 * of aircraft rows in the database. onResume rebuilds the screen each time: it loads the
 * aircraft's data into the shared RRApplication.mUserTest.mCustomizedAircraftData, binds the
 * views, fills them and enables fields by switch state. Save and Restore Default do not act
 * directly; they send broadcasts that the registered receiver turns into saveAircraftInDataBase,
 * saveCustomData or restoreDefaults. A one-shot "customiseDataOwerwrite1" preference chooses how
 * the screen is filled and is removed once read.
 */
package com.galsatra.rr.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galsatra.aircards.R;
import com.galsatra.rr.aplication.RRApplication;
import com.galsatra.rr.database.DatabaseHelper;
import com.galsatra.rr.dialogs.EditTextDialog;

import java.math.BigDecimal;
import java.util.Date;

public class SpeedCustomizationActivity extends Activity
{
	private DatabaseHelper mDatabaseHelper;
	
	private ToggleButton mKnotsSwitch;
	private ToggleButton mMultiEngineSwitch;
	private ToggleButton mFlapsSwitch;
	private ToggleButton mRetractableGearSwitch;
	
	private Button mCancel;
	private Button mSave;
	private Button mRestoreDefault;
	private ImageButton mInfo;
	
	private TextView mTestNameLogo;
	private EditText mAircraftName;
	private EditText mVx;
	private EditText mVfe;
	private EditText mVy;
	private EditText mVle;
	private EditText mVs0;
	private EditText mVlo;
	private EditText mVs1;
	private EditText mVmc;
	private EditText mVno;
	private EditText mVyse;
	private EditText mVne;
	private EditText mVxse;
	private EditText mVa;
	private EditText mVsse;
	private EditText mVglide;
	
	/**
	 * The fifteen speed fields in one fixed order; the loops that save, restore, convert and
	 * insert database rows all follow this order, and each field's tag is its storage key.
	 */
	private EditText[] editTextMas;
	
	/**
	 * Per-aircraft overrides, each keyed by a view tag with the selected aircraft ID appended.
	 */
	private SharedPreferences customData;
	private Editor editor;
	
	private SharedPreferences aircraftName;
	private Editor aircraftNameEditor;
	
	/**
	 * Mode flags written elsewhere: "customiseDataOwerwrite1" is read and removed on resume, and
	 * "customiseDataOwerwrite" is read when a save broadcast arrives.
	 */
	private SharedPreferences customiseDataOwerwrite;
	private Editor customiseDataEditor;
	private boolean isReceiverRegistered = false;
	
	private SharedPreferences info;
	private Editor infoEditor;
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speed_customization_activity);
		// This must run before the first onResume, because it also creates aircraftName and its
		// editor, which textWatcher and setDataInSpeedCustomization use; a name typed earlier is
		// therefore kept across later resumes.
		clearAircraftName();

	}

	public void onResume(){
		super.onResume();
		setScreenOrientation();
		// The helper is created before initActivityData, which queries it.
		initDatabaseHelper();
		initActivityData();
			
		// The flag is read here, before setDataInSpeedCustomization removes it; in either mode the
		// layout is inflated again, so the lookups below bind new views in their layout defaults.
		if(customiseDataOwerwrite.getString("customiseDataOwerwrite1", "").equals("WriteInDataBase") 
			||customiseDataOwerwrite.getString("customiseDataOwerwrite1", "").equals("Owerwrite"))
		{
			setContentView(R.layout.speed_customization_activity);
		}
		
		// Views must be bound before initEditTextMas copies their references and before anything
		// below reads or fills them.
		initSpeedCustomizationElements();	
		initEditTextMas();
		initToggleButtons();	
		initSpeedCustomizationButtons();
		setListenersForSpeadCustomizationButton();
		setDataInSpeedCustomization();
		setMultiEngineControlVizibility(mMultiEngineSwitch);
		setFlapsControlVizibility(mFlapsSwitch);
		setFieldsForRetractableGearControlVizibility(mRetractableGearSwitch);
		
		// The receiver stays registered across resumes until onDestroy, and the flag keeps a second
		// resume from registering it again.
		if(!isReceiverRegistered)
		{			
			registerAppReceiver(new IntentFilter("com.galsatra.rr.save"));		
			registerAppReceiver(new IntentFilter("com.galsatra.rr.restore"));
			isReceiverRegistered = true;
		}
	
	}
	
	/**
	 * On Android 13 and later registerReceiver takes an export flag, and RECEIVER_NOT_EXPORTED
	 * limits delivery to broadcasts from this app; older versions use the two-argument form.
	 */
	private void registerAppReceiver(IntentFilter filter)
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(receiver, filter);
		}
	}
	
	protected void onDestroy()
	{
		// One unregisterReceiver call removes the receiver for both filters, since both were
		// registered with the same object.
		if(isReceiverRegistered)
		{
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
	
	private void initEditTextMas(){
		editTextMas = new EditText[] {	mVx, mVfe, mVy, mVle, mVs0,
								mVlo, mVs1, mVmc, mVno, mVyse,
								mVne, mVxse, mVa, mVsse, mVglide};
	}
	private void initDatabaseHelper(){
		mDatabaseHelper = new DatabaseHelper(this);
	}
	
	private void initActivityData(){
		customData = getSharedPreferences("customData", Context.MODE_PRIVATE);
		editor = customData.edit();
		
		customiseDataOwerwrite = getSharedPreferences(
				"customiseDataOwerwrite", Context.MODE_PRIVATE);
		customiseDataEditor = customiseDataOwerwrite.edit();
		
		info = getSharedPreferences("info", Context.MODE_PRIVATE);
		infoEditor = info.edit();

		// Replaces the shared aircraft data with the database values for the selected aircraft on
		// every resume, so values changed by the switch listeners or by unit conversion are
		// reloaded.
		RRApplication.mUserTest.mCustomizedAircraftData = mDatabaseHelper
		.fetchCustomizedAircraftDataWithAircraftID(RRApplication.mUserTest
				.getSelectedAirID());
	}
	private void initSpeedCustomizationButtons() 
	{
		mCancel = (Button) findViewById(R.id.btnCancel);
		mSave = (Button) findViewById(R.id.btnSave);
		mRestoreDefault = (Button) findViewById(R.id.btnRestoreDefault);
		mTestNameLogo = (TextView) findViewById(R.id.AircraftNameLabel);
		mInfo = (ImageButton) findViewById(R.id.btnInfo2);
		
	}
	
	private void initSpeedCustomizationElements() 
	{
		mTestNameLogo = (TextView) findViewById(R.id.AircraftNameLabel);
		mKnotsSwitch = (ToggleButton) findViewById(R.id.tbSpeedsIn);
		mMultiEngineSwitch = (ToggleButton) findViewById(R.id.tbMultiEngineAircraft);
		mFlapsSwitch = (ToggleButton) findViewById(R.id.tbHasFlaps);
		mRetractableGearSwitch = (ToggleButton) findViewById(R.id.tbHasRetractableLandingGear);
		mAircraftName = (EditText) findViewById(R.id.btnAircraftName);
		mAircraftName.addTextChangedListener(textWatcher);
		mVx = (EditText) findViewById(R.id.edVx);
		mVfe = (EditText) findViewById(R.id.edVfe);
		mVy = (EditText) findViewById(R.id.edVy);
		mVle = (EditText) findViewById(R.id.edVle);
		mVs0 = (EditText) findViewById(R.id.edVs0);
		mVlo = (EditText) findViewById(R.id.edVlo);
		mVs1 = (EditText) findViewById(R.id.edVs1);
		mVmc = (EditText) findViewById(R.id.edVmc);
		mVno = (EditText) findViewById(R.id.edVno);
		mVyse = (EditText) findViewById(R.id.edVyse);
		mVne = (EditText) findViewById(R.id.edVne);
		mVxse = (EditText) findViewById(R.id.edVxse);
		mVa = (EditText) findViewById(R.id.edVa);
		mVsse = (EditText) findViewById(R.id.edVsse);
		mVglide = (EditText) findViewById(R.id.edVglide);
	}
	
	private void initToggleButtons() {

		// The knots switch defaults to "1", checked, when no override is stored for this aircraft.
		String isToggleButtonChecked = customData.getString(mKnotsSwitch
				.getTag().toString()
				+ RRApplication.mUserTest.getSelectedAirID(), "1");
		mKnotsSwitch.setChecked(isToggleButtonChecked
				.equals("1") ? true : false);

		// The other three switches are keyed the same way and fall back to the aircraft data.
		mMultiEngineSwitch.setChecked(RRApplication.mUserTest.mCustomizedAircraftData
				.isToggleButtonChecked(customData.getString(mMultiEngineSwitch.getTag().toString()
						+ RRApplication.mUserTest.getSelectedAirID(), RRApplication.mUserTest.mCustomizedAircraftData
						.getValueByKey(mMultiEngineSwitch.getTag().toString()))));

		mFlapsSwitch.setChecked(RRApplication.mUserTest.mCustomizedAircraftData
				.isToggleButtonChecked(customData.getString(mFlapsSwitch.getTag().toString()
						+ RRApplication.mUserTest.getSelectedAirID(), RRApplication.mUserTest.mCustomizedAircraftData
						.getValueByKey(mFlapsSwitch.getTag().toString()))));

		mRetractableGearSwitch
				.setChecked(RRApplication.mUserTest.mCustomizedAircraftData.isToggleButtonChecked(customData.getString(mRetractableGearSwitch.getTag().toString()
						+ RRApplication.mUserTest.getSelectedAirID(), RRApplication.mUserTest.mCustomizedAircraftData.getValueByKey(mRetractableGearSwitch
								.getTag().toString()))));

	}

	private void setScreenOrientation(){
	    // Portrait is forced only on small and normal screens; other sizes are left unchanged.
	    if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL
	       ||(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
	    {
	    	 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
	    }
	}
	
	private void setListenersForSpeadCustomizationButton() 
	{
		mCancel.setOnClickListener(cancelButtonListener);
		mSave.setOnClickListener(saveButtonListener);
		mRestoreDefault.setOnClickListener(restoreDefaulButtonListener);
		mKnotsSwitch.setOnClickListener(knotsSwitchButtonListener);
		mMultiEngineSwitch.setOnClickListener(multiEngineSwitchButtonListener);
		mFlapsSwitch.setOnClickListener(flapsSwitchButtonListener);
		mRetractableGearSwitch.setOnClickListener(retractableGearSwitchButtonListener);
		mInfo.setOnClickListener(infoButtonListener);
		
		for (int i = 0; i < editTextMas.length; i++)
		{
			editTextMas[i].setOnFocusChangeListener(editTextListener);
			editTextMas[i].setOnClickListener(editTextClickListener);
			
		}

	}

	/**
	 * Vmc, Vyse, Vxse and Vsse are editable only while the multi-engine switch is checked;
	 * disabling keeps their text, and saving still writes them.
	 */
	private void setMultiEngineControlVizibility(ToggleButton mabtnTemp) {
		if (mabtnTemp.isChecked()) {
			mVmc.setEnabled(true);
			mVyse.setEnabled(true);
			mVxse.setEnabled(true);
			mVsse.setEnabled(true);
		} else {
			mVmc.setEnabled(false);
			mVyse.setEnabled(false);
			mVxse.setEnabled(false);
			mVsse.setEnabled(false);
		}

	}

	/**
	 * Vs1 and Vfe follow the flaps switch the same way.
	 */
	private void setFlapsControlVizibility(ToggleButton mabtnTemp) {
		if (mabtnTemp.isChecked()) {
			mVs1.setEnabled(true);
			mVfe.setEnabled(true);
		} else {
			mVs1.setEnabled(false);
			mVfe.setEnabled(false);
		}
	}

	/**
	 * Vlo and Vle follow the retractable-gear switch the same way.
	 */
	private void setFieldsForRetractableGearControlVizibility(ToggleButton btnTemp) {

		if (btnTemp.isChecked()) {
			mVlo.setEnabled(true);		
			mVle.setEnabled(true);		
			
		} else {

			mVlo.setEnabled(false);		
			mVle.setEnabled(false);
		}
	}

	private void setDataInSpeedCustomization()
	{
		// Falls back to "Custom aircraft name" when none is stored; this setText also fires
		// textWatcher, which writes the same value back.
		mAircraftName.setText(aircraftName.getString("aircraftName", "Custom aircraft name"));
		
		// In database-write mode a new aircraft is being created, so restore is disabled and the
		// name field shown; in any other mode the label shows the selected aircraft's database
		// name instead.
		if (customiseDataOwerwrite.getString("customiseDataOwerwrite1", "").equals("WriteInDataBase"))
		{
			mRestoreDefault.setEnabled(false);
			mAircraftName.setVisibility(View.VISIBLE);
			
		}
		
		if(!(customiseDataOwerwrite.getString("customiseDataOwerwrite1", "").equals("WriteInDataBase")))
		{			
			mTestNameLogo.setText(mDatabaseHelper.fetchAircraftNameWithID(RRApplication.mUserTest
							.getSelectedAirID()));
		}
	
		// Only overwrite mode fills the fields, each from its override or, when none exists, from
		// the aircraft data; in other modes they keep the layout text.
		if (customiseDataOwerwrite.getString("customiseDataOwerwrite1","").equals("Owerwrite"))
		{
			for (int i = 0; i < editTextMas.length; i++)
			{
				editTextMas[i].setText(customData.getString(editTextMas[i].getTag().toString()
											+ RRApplication.mUserTest.getSelectedAirID(), 
											RRApplication.mUserTest.mCustomizedAircraftData.getValueByKey(editTextMas[i].getTag().toString())));				
			}
		}
		// Removing the flag makes it apply to this resume only; commit writes synchronously, so
		// the next resume already sees it gone.
		customiseDataEditor.remove("customiseDataOwerwrite1");
		customiseDataEditor.commit();
		
	}
	
	// Converts a speed value between knots and mph depending on the current $KNOTS$ setting
	private String convertKnotsInMph(String tempS, String tag) {
		double templ;
		double p = 0.868976242;
		// The knots listener updates $KNOTS$ before this runs, so 1 means the fields must become
		// knots and are multiplied by 0.868976242 (mph to knots); otherwise they are multiplied by
		// its reciprocal 1.150779447891971 (knots to mph).
		if (RRApplication.mUserTest.mCustomizedAircraftData.convertStringToInt(RRApplication.mUserTest.mCustomizedAircraftData.getValueByKey("$KNOTS$")) == 1) 
		{			
			p = 0.868976242;
		}
		else
		{
			p = 1.150779447891971;		
		}

		// An empty field stays empty, and the aircraft data for its tag is left as it was.
		if (tempS.equals("")) 
		{
			return "";
		}

		templ =RRApplication.mUserTest.mCustomizedAircraftData.convertStringToDouble(tempS);

		// The converted value replaces the tag's entry in the shared aircraft data, so a later
		// restoreDefaults shows converted values.
		RRApplication.mUserTest.mCustomizedAircraftData.clearByKey(tag);	
		
		// Example: "100" with $KNOTS$ 1 gives 86.8976242, rounded half-up to four places as
		// "86.8976"; switching back gives 99.99997…, which rounds to "100.0".
		String tempString = Double.toString((new BigDecimal(templ * p)).setScale(4,	BigDecimal.ROUND_HALF_UP).doubleValue());
		RRApplication.mUserTest.mCustomizedAircraftData.putDataInHashtable(tag, tempString);
		
		return tempString;

	}
	
	TextWatcher textWatcher = new TextWatcher() {

		// Commits the name after each change, so the stored name matches the field until
		// saveAircraftInDataBase clears it.
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {			
			aircraftNameEditor.putString("aircraftName", s.toString());
			aircraftNameEditor.commit();
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {			
		}

		public void afterTextChanged(Editable s) 
		{
		}

	};
	
	private void clearAircraftName() {
		aircraftName = getSharedPreferences("aircraftName", Context.MODE_PRIVATE);
		aircraftNameEditor = aircraftName.edit();
		
		aircraftNameEditor.remove("aircraftName");
		aircraftNameEditor.commit();
	}
	
	View.OnClickListener saveButtonListener = new View.OnClickListener() {

		public void onClick(View v) {
			Context context = getApplicationContext();

    		// sendBroadcast returns at once, so the save runs later on the main thread, after this
    		// handler has also started PrimaryOptionsActivity.
    		Intent intent = new Intent();
	           intent.setAction("com.galsatra.rr.save");
	           context.sendBroadcast(intent);
	           
	           Intent saveIntent = new Intent(getApplicationContext(), PrimaryOptionsActivity.class);
	           // REORDER_TO_FRONT brings an existing PrimaryOptionsActivity forward instead of
	           // stacking a new one.
	           saveIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			   startActivity(saveIntent);
		}
		
	};

	View.OnClickListener restoreDefaulButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			Context context = getApplicationContext();
			Intent intent = new Intent();
	        intent.setAction("com.galsatra.rr.restore");
	        // The receiver handles this action by calling restoreDefaults.
	        context.sendBroadcast(intent);		
		}

	};

	View.OnClickListener cancelButtonListener = new View.OnClickListener() {

		public void onClick(View v) {
			
			// Leaves without saving; switch changes made to the shared aircraft data are replaced
			// on the next resume.
			Intent cancelIntent = new Intent(getApplicationContext() ,PrimaryOptionsActivity.class);
			cancelIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(cancelIntent);
		}
		
	};

	
	View.OnClickListener knotsSwitchButtonListener = new View.OnClickListener() {

		public void onClick(View v) {
			
			 ToggleButton mabtnTemp = (ToggleButton) v;
			 // $KNOTS$ must be written before the refresh, since convertKnotsInMph picks its
			 // factor from this value.
			 RRApplication.mUserTest.mCustomizedAircraftData.putDataInHashtable("$KNOTS$", RRApplication.mUserTest.mCustomizedAircraftData
									.isToggleButtonChecked(mabtnTemp.isChecked()));

			 refreshCustomisableFieldsForMphKnotsSwitch();	
		}
		
	};
	
	View.OnClickListener multiEngineSwitchButtonListener = new View.OnClickListener() {

		public void onClick(View v) {
			 ToggleButton mabtnTemp = (ToggleButton) v;
			 // Changes only the shared aircraft data; the override preferences change only on
			 // save.
			 RRApplication.mUserTest.mCustomizedAircraftData.putDataInHashtable("$ME$", RRApplication.mUserTest.mCustomizedAircraftData
									.isToggleButtonChecked(mabtnTemp.isChecked()));			 
			 
			 setMultiEngineControlVizibility(mabtnTemp);			 
		}
		
	};
	
	View.OnClickListener flapsSwitchButtonListener = new View.OnClickListener() {

		public void onClick(View v) {
			 ToggleButton mabtnTemp = (ToggleButton) v;
			 RRApplication.mUserTest.mCustomizedAircraftData.putDataInHashtable("$FLAPS$",RRApplication.mUserTest.mCustomizedAircraftData
					.isToggleButtonChecked(mabtnTemp.isChecked()));

			 setFlapsControlVizibility(mabtnTemp);			 
		}
		
	};
	
	View.OnClickListener retractableGearSwitchButtonListener = new View.OnClickListener() {

		public void onClick(View v) {
			 ToggleButton btnTemp = (ToggleButton) v;		
			 RRApplication.mUserTest.mCustomizedAircraftData.putDataInHashtable("$RG$", RRApplication.mUserTest.mCustomizedAircraftData
					.isToggleButtonChecked(btnTemp.isChecked()));
			 setFieldsForRetractableGearControlVizibility(btnTemp);			 		 
		}
		
	};
	
	View.OnClickListener infoButtonListener = new View.OnClickListener() {

		public void onClick(View v)
		{
			// commit is synchronous, so "customInfo" is stored before InfoActivity is started.
			infoEditor.remove("info");
			infoEditor.commit();
			infoEditor.putString("info", "customInfo");
			infoEditor.commit();
			Intent infoIntent = new Intent(getApplicationContext() ,InfoActivity.class);
			infoIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(infoIntent);
			   
		}
		
	};
	
	private void refreshCustomisableFieldsForMphKnotsSwitch()
	{
		for (int i = 0; i < editTextMas.length; i++)
		{				
			// Converts every field in place; empty fields stay empty and the rest show the rounded
			// result.
			editTextMas[i].setText(convertKnotsInMph(editTextMas[i].getText().toString(),editTextMas[i].getTag().toString()));
		}
	}
		
	private void saveCustomData()
	{	
		// The four switches are stored as "1" or "0" and all fifteen fields as typed, in one
		// commit; initToggleButtons and overwrite mode read these keys back.
		editor.putString(mKnotsSwitch.getTag().toString() + RRApplication.mUserTest.getSelectedAirID(), ( mKnotsSwitch.isChecked() ? "1": "0") );	
		editor.putString(mMultiEngineSwitch.getTag().toString() + RRApplication.mUserTest.getSelectedAirID(), ( mMultiEngineSwitch.isChecked() ? "1": "0") );
		editor.putString(mFlapsSwitch.getTag().toString() + RRApplication.mUserTest.getSelectedAirID(), ( mFlapsSwitch.isChecked() ? "1": "0") );
		editor.putString(mRetractableGearSwitch.getTag().toString() + RRApplication.mUserTest.getSelectedAirID(), ( mRetractableGearSwitch.isChecked() ? "1": "0") );
		
		for (int i = 0; i < editTextMas.length; i++)
		{		
			editor.putString(editTextMas[i].getTag().toString() + RRApplication.mUserTest.getSelectedAirID(), 
							 editTextMas[i].getText().toString());
					
		}
		editor.commit();
	}
	
	private void restoreDefaults()
	{
		for (int i = 0; i < editTextMas.length; i++)
		{
			// Refills only the speed fields from the shared aircraft data, which holds the
			// database values from the last resume as changed by any unit conversion since;
			// switches and overrides are not touched.
			editTextMas[i].setText(RRApplication.mUserTest.mCustomizedAircraftData.getValueByKey(editTextMas[i].getTag().toString()));
		}		
	}

	View.OnClickListener editTextClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			EditText oTemp = (EditText) v;

			EditTextDialog editTextDialog = new EditTextDialog(SpeedCustomizationActivity.this , oTemp);			
			editTextDialog.show();
		}

	};

	OnFocusChangeListener editTextListener = new OnFocusChangeListener() {

		public void onFocusChange(View v, boolean hasFocus) {
		}
	};

	private void saveAircraftInDataBase() {

		CharSequence currentDate = DateFormat.format("dd/MM/yyyy hh:mm:ss a",new Date().getTime());
		// New IDs are one above the current maxima; for example, max aircraft ID 12 and max
		// variable ID 40 give aircraft 13 with variable rows 41 to 59: four switch rows, then
		// fifteen speed rows in editTextMas order.
		int maxAircraftId = mDatabaseHelper.fetchMaxAirID() + 1;
		int maxVarId = mDatabaseHelper.fetchMaxVarID() + 1;
		
    	mDatabaseHelper.addAircraftInTableZAIRS(currentDate, 
    										maxAircraftId,
    										(mAircraftName.getText().toString().equals("") ? "Custom aircraft name" : mAircraftName.getText().toString()));

    	mDatabaseHelper.addCustomizAircraftInTableZVARIABLES(maxAircraftId,
													   maxVarId++,
													   currentDate,
													   "$ME$",
													   mMultiEngineSwitch.isChecked() ?  "1": "0");

    	mDatabaseHelper.addCustomizAircraftInTableZVARIABLES(maxAircraftId,
													   maxVarId++,
													   currentDate,
													   "$FLAPS$",
													   mFlapsSwitch.isChecked() ?  "1": "0");
    
	    mDatabaseHelper.addCustomizAircraftInTableZVARIABLES(maxAircraftId,
													   maxVarId++,
													   currentDate, 
													   "$RG$",
													   mRetractableGearSwitch.isChecked() ?  "1": "0");
	    
		mDatabaseHelper.addCustomizAircraftInTableZVARIABLES(maxAircraftId,
														   maxVarId++,
														   currentDate,
														   "$KNOTS$",
														   mKnotsSwitch.isChecked() ?  "1": "0");
		
		for (int i = 0; i < editTextMas.length; i++)
		{		
			mDatabaseHelper.addCustomizAircraftInTableZVARIABLES(maxAircraftId,
													   maxVarId++,
													   currentDate,
													   editTextMas[i].getTag().toString(),
													   editTextMas[i].getText().toString().equals("") ? "" : editTextMas[i].getText().toString());
		}	
		
		// The stored name is cleared so the next new aircraft starts from the default name.
		aircraftNameEditor.remove("aircraftName");
		aircraftNameEditor.commit();
	}
	
	BroadcastReceiver receiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.galsatra.rr.save")) 
            {
				// This reads "customiseDataOwerwrite", not the "customiseDataOwerwrite1" key
				// removed on resume; only "WriteInDataBase" creates a database aircraft, and any
				// other value saves overrides for the selected aircraft.
				if (customiseDataOwerwrite.getString("customiseDataOwerwrite", "").equals("WriteInDataBase")) 
				{
					saveAircraftInDataBase();
				}
				else
				{
					saveCustomData();
				}
            }
			// Both actions are checked separately; an intent carrying neither does nothing.
			if (intent.getAction().equals("com.galsatra.rr.restore")) 
            {
				restoreDefaults();				
            }		
		}
	};	
	

}
