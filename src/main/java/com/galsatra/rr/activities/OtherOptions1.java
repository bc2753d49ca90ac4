/*
 * An Android screen for editing 22 numeric aircraft fields and a custom aircraft name. Each resume
 * reloads four preference files and the selected aircraft's customized data, binds the views,
 * fills them and registers one receiver. The Save and Restore buttons do not act directly: each
 * sends a broadcast that the activity's own receiver handles. Save then writes the fields either
 * to the "customData" preferences, keyed by tag plus aircraft id, or into the database as new
 * variable rows. The choice depends on a flag in the "customiseDataOwerwrite" preferences, and the
 * name is stored on every keystroke.
 */
package com.galsatra.rr.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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

public class OtherOptions1 extends Activity {

	private DatabaseHelper mDatabaseHelper;
	private Button mCancel;
	private Button mSave;
	private Button mRestoreDefault;
	private EditText mAircraftName;
	private ImageButton mInfo;

	/**
	 * Backed by the "customData" file; holds one string per field under the key tag + selected
	 * aircraft id.
	 */
	private SharedPreferences otherOption1Data;
	private SharedPreferences.Editor editor;

	private SharedPreferences customiseDataOwerwrite;
	private SharedPreferences.Editor customiseDataOwerwriteEditor;

	private SharedPreferences aircraftName;
	private SharedPreferences.Editor aircraftNameEditor;

	private SharedPreferences info;
	private SharedPreferences.Editor infoEditor;

	private TextView mTestNameLogo;

    private EditText mOilCapacityLoad;
    private EditText mTextForOilCapacity;
    private EditText mMinimumOil;
    private EditText mMaximumBaggage;
    private EditText mMaximumGrossWeight;
    private EditText mWingLoading;
    private EditText mElectricalSysVoltage;
    private EditText mPowerLoading;
    private EditText mAlternatorAmps;
    private EditText mRunupRPM;
    private EditText mEndurance;
    private EditText mRunupMagDrop;
    private EditText mFuelCapacity;
    private EditText mRunupMagDifference;
    private EditText mFuelCapacityLR;
    private EditText mOilTemp;
    private EditText mUsableFuel;
    private EditText mOilPressureMin;
    private EditText mUsableFuelLR;
    private EditText mOilPressureMax;
    private EditText mServiceCeiling;
    private EditText mDemonstratedXwindMax;

    /**
     * The 22 field views in a fixed order; database saves give out variable ids in this order.
     */
    private EditText[] editTextMas;

	/**
	 * Keeps onResume, which runs many times, from registering the receiver more than once per
	 * instance.
	 */
	private boolean isReceiverRegistered = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_options1);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The helper must exist first, because initActivityData queries it for the aircraft's
		// customized data.
		initDatabaseHelper();
		initActivityData();
		// Both flag values re-inflate the layout, so the views bound next come from a fresh
		// inflation.
		if (customiseDataOwerwrite
				.getString("customiseDataOwerwrite2", "")
				.equals("WriteInDataBase")
				|| customiseDataOwerwrite
						.getString("customiseDataOwerwrite2", "").equals(
								"Owerwrite")) {
			setContentView(R.layout.other_options1);
		}
		// Views must be looked up before initEditTextMas: the array copies the field references as
		// they are at that moment, so building it earlier would fill it with nulls.
		initOtherOptions1Elements();
		initEditTextMas();
        setListenersForOtherOptions1Buttons();
		setDataInOtherOption1();

		if (isReceiverRegistered != true) {
			// The same receiver is registered under two filters; the single unregisterReceiver in
			// onDestroy removes it for both.
			registerAppReceiver(new IntentFilter(
					"com.galsatra.rr.save"));
			registerAppReceiver(new IntentFilter(
					"com.galsatra.rr.restore"));
			isReceiverRegistered = true;
		}
	}

	private void registerAppReceiver(IntentFilter filter) {
		// On Android 13 and later the receiver is registered as not exported, so broadcasts from
		// other apps do not reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		if (isReceiverRegistered) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}


    private void initEditTextMas() {
        editTextMas = new EditText[] {mOilCapacityLoad, mTextForOilCapacity, mMinimumOil, mMaximumBaggage,
                mMaximumGrossWeight, mWingLoading, mElectricalSysVoltage, mPowerLoading,
                mAlternatorAmps, mRunupRPM, mEndurance, mRunupMagDrop,
                mFuelCapacity, mRunupMagDifference, mFuelCapacityLR, mOilTemp,
                mUsableFuel, mOilPressureMin, mUsableFuelLR, mOilPressureMax,
                mServiceCeiling, mDemonstratedXwindMax};
    }


	private void initDatabaseHelper() {
		mDatabaseHelper = new DatabaseHelper(this);
	}

	private void initActivityData() {
		otherOption1Data = getSharedPreferences("customData",
				MODE_PRIVATE);
		editor = otherOption1Data.edit();

		customiseDataOwerwrite = getSharedPreferences(
				"customiseDataOwerwrite", MODE_PRIVATE);
		customiseDataOwerwriteEditor = customiseDataOwerwrite.edit();

		aircraftName = getSharedPreferences("aircraftName", MODE_PRIVATE);
		aircraftNameEditor = aircraftName.edit();

		info = getSharedPreferences("info", MODE_PRIVATE);
		infoEditor = info.edit();

		// These values become the fallback for each field in setDataInOtherOption1 and the source
		// for restoreDefaults.
		RRApplication.mUserTest.mCustomizedAircraftData = mDatabaseHelper.fetchCustomizedAircraftDataWithAircraftID(RRApplication.mUserTest.getSelectedAirID());
	}

	private void initOtherOptions1Elements() {

		mCancel = (Button) findViewById(R.id.btnCancel);
		mSave = (Button) findViewById(R.id.btnSave);
		mRestoreDefault = (Button) findViewById(R.id.btnRestoreDefault);
		mTestNameLogo = (TextView) findViewById(R.id.AircraftNameLabel);
		mAircraftName = (EditText) findViewById(R.id.btnAircraftName);
		mInfo = (ImageButton) findViewById(R.id.btnInfo2);

		// Each text change writes the name straight to preferences, so the name persists without
		// pressing Save.
		mAircraftName.addTextChangedListener(textWatcher);

        mOilCapacityLoad = (EditText) findViewById(R.id.edOilCapacityLoad);
        mTextForOilCapacity = (EditText) findViewById(R.id.edTextForOilCapacity);
        mMinimumOil = (EditText) findViewById(R.id.edMinimumOil);
        mMaximumBaggage = (EditText) findViewById(R.id.edMaximumBaggage);
        mMaximumGrossWeight = (EditText) findViewById(R.id.edMaximumGrossWeight);
        mWingLoading = (EditText) findViewById(R.id.edWingLoading);
        mElectricalSysVoltage = (EditText) findViewById(R.id.edElectricalSysVoltage);
        mPowerLoading = (EditText) findViewById(R.id.edPowerLoading);
        mAlternatorAmps = (EditText) findViewById(R.id.edAlternatorAmps);
        mRunupRPM = (EditText) findViewById(R.id.edRunupRPM);
        mEndurance = (EditText) findViewById(R.id.edEndurance);
        mRunupMagDrop = (EditText) findViewById(R.id.edRunupMagDrop);
        mFuelCapacity = (EditText) findViewById(R.id.edFuelCapacity);
        mRunupMagDifference = (EditText) findViewById(R.id.edRunupMagDifference);
        mFuelCapacityLR = (EditText) findViewById(R.id.edFuelCapacityLR);
        mOilTemp = (EditText) findViewById(R.id.edOilTemp);
        mUsableFuel = (EditText) findViewById(R.id.edUsableFuel);
        mOilPressureMin = (EditText) findViewById(R.id.edOilPressureMin);
        mUsableFuelLR = (EditText) findViewById(R.id.edUsableFuelLR);
        mOilPressureMax = (EditText) findViewById(R.id.edOilPressureMax);
        mServiceCeiling = (EditText) findViewById(R.id.edServiceCeiling);
        mDemonstratedXwindMax = (EditText) findViewById(R.id.edDemonstratedXwindMax);

	}

	private void setListenersForOtherOptions1Buttons() {
		mCancel.setOnClickListener(cancelButtonListener);
		mSave.setOnClickListener(saveButtonListener);
		mRestoreDefault.setOnClickListener(restoreDefaulButtonListener);
		mInfo.setOnClickListener(infoButtonListener);
		for (int i = 0; i < editTextMas.length; i++) {
			editTextMas[i].setOnFocusChangeListener(editTextListener);
			editTextMas[i].setOnClickListener(editTextClickListener);
		}

	}

	private void setDataInOtherOption1() {
        int size = editTextMas.length;
		mAircraftName.setText(aircraftName.getString("aircraftName",
				"Custom aircraft name"));

		// In database-write mode, Restore is disabled and the name field is shown.
		if (customiseDataOwerwrite.getString("customiseDataOwerwrite2", "")
				.equals("WriteInDataBase")) {
			mRestoreDefault.setEnabled(false);
			mAircraftName.setVisibility(View.VISIBLE);
		}
		if (!customiseDataOwerwrite.getString("customiseDataOwerwrite2", "")
				.equals("WriteInDataBase")) {
			// In every other mode the label shows the stored name of the selected aircraft.
			mTestNameLogo
					.setText(mDatabaseHelper
							.fetchAircraftNameWithID(RRApplication.mUserTest
									.getSelectedAirID()));
		}

		if (customiseDataOwerwrite.getString("customiseDataOwerwrite2", "")
				.equals("Owerwrite")) {

			// Saved values are keyed by field tag plus aircraft id; fall back to the aircraft defaults
			for (int i = 0; i < size; i++) {
				// For example, a field tagged "X" with aircraft id 5 reads key "X5". If that key
				// is absent, it shows getValueByKey("X") from the customized data.
				editTextMas[i].setText(otherOption1Data
						.getString(
								editTextMas[i].getTag().toString()
										+ RRApplication.mUserTest
												.getSelectedAirID(),
								RRApplication.mUserTest.mCustomizedAircraftData
										.getValueByKey(editTextMas[i].getTag()
												.toString())));
			}
		}

		// The flag is used once. A later resume reads "" and skips both the re-inflate and the
		// field fill until the key is written again.
		customiseDataOwerwriteEditor.remove("customiseDataOwerwrite2");
		customiseDataOwerwriteEditor.commit();
	}

	/**
	 * Resets only what is on screen; nothing is stored until Save runs.
	 */
	private void restoreDefaults() {

        int size = editTextMas.length;
			for (int i = 0; i < size; i++) {
				editTextMas[i].setText(RRApplication.mUserTest.mCustomizedAircraftData
				.getValueByKey(editTextMas[i].getTag().toString()));

			}
	}

	private void saveOtherOption1Data() {
        int size = editTextMas.length;

		// A field left empty is stored as "", which then wins over the aircraft default on the
		// next fill, because the key exists.
		for (int i = 0; i < size; i++) {
			editor.putString(
					editTextMas[i].getTag().toString() + RRApplication.mUserTest.getSelectedAirID(),
                    editTextMas[i].getText().toString());

		}
		// commit writes synchronously, so the values are on disk before the receiver returns.
		editor.commit();
	}

	private void saveAircraftCustomizationInDataBase() {
		// One timestamp, in 12-hour form with an AM/PM marker, is shared by every row of this
		// save.
		CharSequence session = DateFormat.format("dd/MM/yyyy hh:mm:ss a",
				new Date().getTime());
		// AirID is the current maximum, not incremented, so the rows attach to the highest
		// existing aircraft id. VarID starts one past the maximum: with a maximum of 100, the 22
		// fields get 101 to 122.
		int AirID = mDatabaseHelper.fetchMaxAirID();
		int VarID = mDatabaseHelper.fetchMaxVarID() + 1;
        int size = editTextMas.length;

		for (int i = 0; i < size; i++) {
			mDatabaseHelper
					.addCustomizAircraftInTableZVARIABLES(
							AirID,
							VarID,
                            session,
                            editTextMas[i].getTag().toString(),
                            editTextMas[i].getText().toString().equals("") ?
                                    "" :
                                    editTextMas[i].getText().toString());
			VarID++;
		}
	}

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The name is saved from onTextChanged, so each character typed triggers its own
			// commit.
			aircraftNameEditor.putString("aircraftName", s.toString());
			aircraftNameEditor.commit();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	};

	View.OnClickListener cancelButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			Intent i = new Intent(getApplicationContext(),
					PrimaryOptionsActivity.class);
			// REORDER_TO_FRONT brings an existing PrimaryOptionsActivity forward instead of
			// stacking a new one, and this activity stays alive beneath it.
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
		}
	};

	View.OnClickListener saveButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Context context = getApplicationContext();

			// The broadcast is delivered later on the main thread. This activity is not finished
			// by the navigation below, so its receiver is still registered when the broadcast
			// arrives.
			Intent intent = new Intent();
			intent.setAction("com.galsatra.rr.save");
			context.sendBroadcast(intent);

			Intent i = new Intent(getApplicationContext(),
					PrimaryOptionsActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
		}
	};

	View.OnClickListener restoreDefaulButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Context context = getApplicationContext();

			Intent intent = new Intent();
			intent.setAction("com.galsatra.rr.restore");
			context.sendBroadcast(intent);
		}
	};

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The save mode is read from key "customiseDataOwerwrite", not the
			// "customiseDataOwerwrite2" key that onResume checks and setDataInOtherOption1
			// removes. Any value other than "WriteInDataBase", including a missing key, saves to
			// preferences.
			if (intent.getAction().equals("com.galsatra.rr.save")) {
				if (customiseDataOwerwrite.getString(
						"customiseDataOwerwrite", "").equals("WriteInDataBase")) {
					saveAircraftCustomizationInDataBase();
				} else {
					saveOtherOption1Data();
				}
			}

			// Restore arrives through the same receiver, so the fields are only reset after the
			// broadcast is delivered, not inside the click itself.
			if (intent.getAction().equals("com.galsatra.rr.restore")) {
				restoreDefaults();
			}
		}

	};

	View.OnClickListener editTextClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Every field opens an EditTextDialog bound to the EditText that was tapped.
			new EditTextDialog(OtherOptions1.this, (EditText) arg0).show();
		}

	};

	View.OnClickListener infoButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// The key is removed and then set to "customInfo", with a commit after each step, so
			// the value is stored before InfoActivity starts.
			infoEditor.remove("info");
			infoEditor.commit();
			infoEditor.putString("info", "customInfo");
			infoEditor.commit();

			Intent i = new Intent(getApplicationContext(), InfoActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
		}
	};

	View.OnFocusChangeListener editTextListener = new View.OnFocusChangeListener() {

		// Attached to every field but does nothing on focus change.
		@Override
		public void onFocusChange(View arg0, boolean arg1) {

		}
	};
}
