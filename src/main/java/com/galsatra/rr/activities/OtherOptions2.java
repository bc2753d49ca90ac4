/*
 * Shows a form with ten aircraft specification fields and a custom aircraft name, fills it from
 * the database or from saved preferences, and stores edits either in a per-aircraft preferences
 * file or as new database rows. Each onResume rebuilds everything in a fixed order: the database
 * helper, then the preference files and the selected aircraft's customized data, then views, the
 * field array, listeners and values, because each step reads what the one before it set. The Save
 * and Restore buttons only broadcast an intent limited to this app's package, and the activity's
 * own receiver performs the work. The "customiseDataOwerwrite3" preference selects the fill mode
 * and is removed after each fill, so it affects a single resume.
 */
package com.galsatra.rr.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galsatra.aircards.R;
import com.galsatra.rr.aplication.RRApplication;
import com.galsatra.rr.database.DatabaseHelper;
import com.galsatra.rr.dialogs.EditTextDialog;

import java.util.Date;

public class OtherOptions2 extends Activity {

	/**
	 * The ten specification fields, without the name field; each field's view tag serves as its
	 * key in preferences, the database and the customized data.
	 */
	private EditText[] editTextMas;
	private Button mCancel;
	private Button mSave;
	private Button mRestoreDefault;
	private ImageButton mInfo;
	
	private DatabaseHelper mDatabaseHelper;
	
	private TextView mTestNameLogo;
	private EditText mAircraftName;
	private EditText mEngine;
	private EditText mPropeller;
	private EditText mWingspam;
	private EditText mLenght;
	private EditText mHeight;
	private EditText mClimbSpeed;
	private EditText mEnrouteClimbSpeed;
	private EditText mOilPressure;
	private EditText mFuelFlow;
	private EditText mHorsepower;
	
	private boolean isReceiverRegistered = false;
	
	/**
	 * The receiver is registered for two actions and dispatches on the action string. onReceive
	 * runs on the main thread after the sending click handler has returned.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.galsatra.rr.save")) {
				// This reads the key "customiseDataOwerwrite", which is separate from the
				// "customiseDataOwerwrite3" key that setDataInOtherOptions2 removes. It is not
				// cleared here, so the save target stays the same across repeated saves.
				if(customiseDataOwerwrite.getString("customiseDataOwerwrite", "").equals("WriteInDataBase")) {
					saveAircraftCustomizationInDataBase();
				} else {
					saveOtherOption2Data();
				}
			}
			
			if(intent.getAction().equals("com.galsatra.rr.restore")) {
				restoreDefaults();
			}
		}
	};
	
	private SharedPreferences otherOption2Data;
	private SharedPreferences.Editor editor;
	private SharedPreferences customiseDataOwerwrite;
	private SharedPreferences.Editor customiseDataOwerwriteEditor;
	private SharedPreferences aircraftName;
	private SharedPreferences.Editor aircraftNameEditor;
	private SharedPreferences info;
	private SharedPreferences.Editor infoEditor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_options2);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		initDatabaseHelper();
		
		initActivityData();
		
		// In both modes the layout is inflated again, which replaces the view tree. This must
		// happen before initOtherOptions2Elements so that the fields are looked up in the new
		// tree.
		if(customiseDataOwerwrite.getString("customiseDataOwerwrite3", "").equals("WriteInDataBase") || customiseDataOwerwrite.getString("customiseDataOwerwrite3", "").equals("Owerwrite")) {
			setContentView(R.layout.other_options2);
		}
		
		initOtherOptions2Elements();
		// The array is built after the views are found; built earlier, it would hold null
		// references and the listener loop would fail.
		initEditTextMas();
		setListenersForOtherOptions2Buttons();
		setDataInOtherOptions2();
		
		// The flag keeps onResume from registering the same receiver again on every resume;
		// onDestroy undoes the registration.
		if(!isReceiverRegistered) {
			registerAppReceiver(new IntentFilter("com.galsatra.rr.save"));
			registerAppReceiver(new IntentFilter("com.galsatra.rr.restore"));
			isReceiverRegistered = true;
		}
	}
	
	/**
	 * RECEIVER_NOT_EXPORTED exists only from API 33 (TIRAMISU). With it, only broadcasts from
	 * inside the app reach the receiver.
	 */
	private void registerAppReceiver(IntentFilter filter) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	
	@Override
	protected void onDestroy() {
		// One receiver object serves both filters, so a single unregister removes both
		// registrations.
		if(isReceiverRegistered) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
	
	private void initDatabaseHelper() {
		mDatabaseHelper = new DatabaseHelper(OtherOptions2.this);
	}

	private void initActivityData() {
		otherOption2Data = getSharedPreferences("customData", Context.MODE_PRIVATE);
		editor = otherOption2Data.edit();
		
		customiseDataOwerwrite = getSharedPreferences("customiseDataOwerwrite", Context.MODE_PRIVATE);
		customiseDataOwerwriteEditor = customiseDataOwerwrite.edit();
		
		aircraftName = getSharedPreferences("aircraftName", Context.MODE_PRIVATE);
		aircraftNameEditor = aircraftName.edit();
		
		info = getSharedPreferences("info", Context.MODE_PRIVATE);
		infoEditor = info.edit();
		
		// The customized data is loaded before any view exists. It supplies the fallback values in
		// the "Owerwrite" fill and the values used by restoreDefaults.
		RRApplication.mUserTest.mCustomizedAircraftData = mDatabaseHelper.fetchCustomizedAircraftDataWithAircraftID(RRApplication.mUserTest.getSelectedAirID());
		
	}
	
	private void initEditTextMas() {
		editTextMas = new EditText[10];
		
		editTextMas[0] = mEngine;
		editTextMas[1] = mPropeller;
		editTextMas[2] = mWingspam;
		editTextMas[3] = mLenght;
		editTextMas[4] = mHeight;
		editTextMas[5] = mClimbSpeed;
		editTextMas[6] = mEnrouteClimbSpeed;
		editTextMas[7] = mOilPressure;
		editTextMas[8] = mFuelFlow;
		editTextMas[9] = mHorsepower;
	}

	private void initOtherOptions2Elements() {
		mCancel = (Button) findViewById(R.id.btnCancel);
		mSave = (Button) findViewById(R.id.btnSave);
		mRestoreDefault = (Button) findViewById(R.id.btnRestoreDefault);
		mInfo = (ImageButton) findViewById(R.id.btnInfo2);
		
		mTestNameLogo = (TextView) findViewById(R.id.AircraftNameLabel);
		
		mAircraftName = (EditText) findViewById(R.id.btnAircraftName);
		// Every text change is written to the "aircraftName" preference. This includes the setText
		// call in setDataInOtherOptions2, which writes back the value just read.
		mAircraftName.addTextChangedListener(textWatcher);
		mEngine = (EditText) findViewById(R.id.edEngine);
		mPropeller = (EditText) findViewById(R.id.edPropeller);
		mWingspam = (EditText) findViewById(R.id.edWingspam);
		mLenght = (EditText) findViewById(R.id.edLenght);
		mHeight = (EditText) findViewById(R.id.edHeight);
		mClimbSpeed = (EditText) findViewById(R.id.edClimbSpeed);
		mEnrouteClimbSpeed = (EditText) findViewById(R.id.edEnrouteClimbSpeed);
		mOilPressure = (EditText) findViewById(R.id.edOilPressure);
		mFuelFlow = (EditText) findViewById(R.id.edFuelFlow);
		mHorsepower = (EditText) findViewById(R.id.edHorsepower);
	}

	private void setListenersForOtherOptions2Buttons() {
		mCancel.setOnClickListener(cancelButtonListener);
		mSave.setOnClickListener(saveButtonListener);
		mRestoreDefault.setOnClickListener(restoreDefaulButtonListener);
		mInfo.setOnClickListener(infoButtonListener);
		
		for(int i = 0; i < editTextMas.length; i++) {
			editTextMas[i].setOnFocusChangeListener(editTextListener);
			editTextMas[i].setOnClickListener(editTextClickListener);
		}
	}
	
	/**
	 * The mode is chosen from "customiseDataOwerwrite3". "WriteInDataBase" disables Restore and
	 * shows the name field; every other value sets the label to the aircraft's name; "Owerwrite"
	 * also fills the fields. For example, with aircraft id 3 and no saved "$ENGINE$3", the engine
	 * field gets the customized value for "$ENGINE$".
	 */
	private void setDataInOtherOptions2() {
		mAircraftName.setText(aircraftName.getString("aircraftName", "Custom aircraft name"));
		
		if(customiseDataOwerwrite.getString("customiseDataOwerwrite3", "").equals("WriteInDataBase")) {
			mRestoreDefault.setEnabled(false);
			mAircraftName.setVisibility(View.VISIBLE);
		}
		
		if(!customiseDataOwerwrite.getString("customiseDataOwerwrite3", "").equals("WriteInDataBase")) {
			mTestNameLogo.setText(mDatabaseHelper.fetchAircraftNameWithID(RRApplication.mUserTest.getSelectedAirID()));
		}
		
		if(customiseDataOwerwrite.getString("customiseDataOwerwrite3", "").equals("Owerwrite")) {
			// Saved values are keyed by field tag plus the selected aircraft id
			for(int i = 0; i < editTextMas.length; i++) {
				editTextMas[i].setText(otherOption2Data.getString(editTextMas[i].getTag().toString() + RRApplication.mUserTest.getSelectedAirID(), RRApplication.mUserTest.mCustomizedAircraftData.getValueByKey(editTextMas[i].getTag().toString())));
			}
		}
		
		// Removing the mode key means a later resume with no new mode set skips the branches above
		// and leaves the fields as the layout inflated them.
		customiseDataOwerwriteEditor.remove("customiseDataOwerwrite3");
		customiseDataOwerwriteEditor.commit();
		
		// A white hint colour is applied after the fill, so empty fields show readable hints
		// whatever the mode.
		mEngine.setHintTextColor(Color.WHITE);
		mPropeller.setHintTextColor(Color.WHITE);
		mWingspam.setHintTextColor(Color.WHITE);
		mLenght.setHintTextColor(Color.WHITE);
		mHeight.setHintTextColor(Color.WHITE);
		mClimbSpeed.setHintTextColor(Color.WHITE);
		mEnrouteClimbSpeed.setHintTextColor(Color.WHITE);
		mOilPressure.setHintTextColor(Color.WHITE);
		mFuelFlow.setHintTextColor(Color.WHITE);
		mHorsepower.setHintTextColor(Color.WHITE);
		
	}
	
	TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// commit writes synchronously, so every keystroke triggers a blocking preference
			// write.
			aircraftNameEditor.putString("aircraftName", s.toString());
			aircraftNameEditor.commit();
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	View.OnFocusChangeListener editTextListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
		}
	};
	
	View.OnClickListener editTextClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A tap opens a dialog that is bound to the tapped field.
			new EditTextDialog(OtherOptions2.this, (EditText)v).show();
		}
	};
	
	/**
	 * This resets only what is on screen to the customized database values. Nothing is stored
	 * until Save broadcasts and the receiver writes the fields.
	 */
	private void restoreDefaults() {
		for(int i = 0; i < editTextMas.length; i++) {
			editTextMas[i].setText(RRApplication.mUserTest.mCustomizedAircraftData.getValueByKey(editTextMas[i].getTag().toString()));
		}
	}
	
	/**
	 * Keys are tag plus aircraft id; with id 7 and tag "$ENGINE$" the key is "$ENGINE$7", so each
	 * aircraft keeps its own values.
	 */
	private void saveOtherOption2Data() {
		
		for(int i = 0; i < editTextMas.length; i++) {
			editor.putString(editTextMas[i].getTag().toString() + RRApplication.mUserTest.getSelectedAirID(), editTextMas[i].getText().toString());
		}
		
		editor.commit();
	}
	
	/**
	 * The new rows share the current highest aircraft id and take consecutive variable ids
	 * starting one above the current maximum. For example, a maximum of 40 gives ids 41 to 50 for
	 * the ten fields. The timestamp uses a 12-hour clock with an AM/PM marker.
	 */
	private void saveAircraftCustomizationInDataBase() {
		CharSequence dateTime = DateFormat.format("dd/MM/yyyy hh:mm:ss a", new Date().getTime());
		int max_AirID = mDatabaseHelper.fetchMaxAirID();
		int max_VarID = mDatabaseHelper.fetchMaxVarID() + 1;
		
		for(int i = 0; i < editTextMas.length; i++) {			
			mDatabaseHelper.addCustomizAircraftInTableZVARIABLES(max_AirID, max_VarID, dateTime, editTextMas[i].getTag().toString(), editTextMas[i].getText().toString().equals("") ? "" : editTextMas[i].getText().toString());
			max_VarID++;
		}
	}
	
	View.OnClickListener cancelButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), PrimaryOptionsActivity.class);
			// REORDER_TO_FRONT brings an existing PrimaryOptionsActivity instance forward instead
			// of stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	};
	
	/**
	 * The broadcast is sent before navigating away. The activity stays registered while it sits in
	 * the back stack, because only onDestroy unregisters it, so the save still reaches this
	 * instance.
	 */
	View.OnClickListener saveButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Context mContext = getApplicationContext();
			Intent intent2 = new Intent();
			intent2.setAction("com.galsatra.rr.save");
			intent2.setPackage(mContext.getPackageName());
			mContext.sendBroadcast(intent2);
			
			Intent intent = new Intent(getApplicationContext(), PrimaryOptionsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	};
	
	/**
	 * Restore works through the same broadcast route as Save, so the receiver is the only place
	 * either action is carried out.
	 */
	View.OnClickListener restoreDefaulButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Context mContext = getApplicationContext();
			Intent intent2 = new Intent();
			intent2.setAction("com.galsatra.rr.restore");
			intent2.setPackage(mContext.getPackageName());
			mContext.sendBroadcast(intent2);
		}
	};
	
	View.OnClickListener infoButtonListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The "info" preference is set to "customInfo" before InfoActivity is opened.
				infoEditor.remove("info");
				infoEditor.commit();
				infoEditor.putString("info", "customInfo");
				infoEditor.commit();
				
				Intent intent = new Intent(getApplicationContext(), InfoActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
	};
}
