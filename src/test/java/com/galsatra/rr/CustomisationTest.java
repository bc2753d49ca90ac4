/*
 * Robolectric tests that start each case behind the licence check with aircraft 1 selected.
 * openTabs writes the mode flags, opens CustomizePlaneTabActivity and then builds each tab's
 * activity itself from the tab host's stored intents, keeping them by tag. Tests edit fields on
 * those activities and check the results in the customData preferences, in the database file under
 * RRApplication.mDatabasePath and in the screen that was started. The test selection list is
 * checked through mUserTest and the SelectedTest preferences.
 */
package com.galsatra.rr;

import static com.galsatra.rr.Screens.behindLicenceCheck;
import static com.galsatra.rr.Screens.click;
import static com.galsatra.rr.Screens.idle;
import static com.galsatra.rr.Screens.open;
import static com.galsatra.rr.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galsatra.aircards.R;
import com.galsatra.rr.activities.CustomizePlaneTabActivity;
import com.galsatra.rr.activities.InfoActivity;
import com.galsatra.rr.activities.OtherOptions1;
import com.galsatra.rr.activities.OtherOptions2;
import com.galsatra.rr.activities.PrimaryOptionsActivity;
import com.galsatra.rr.activities.SpeedCustomizationActivity;
import com.galsatra.rr.activities.TestSelectionActivity;
import com.galsatra.rr.aplication.RRApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.util.HashMap;
import java.util.Map;

/**
 * Aircraft customisation and test selection, which this build's menus do not open; they are
 * opened here as the other build's buttons open them.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomisationTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Filled by openTabs and keyed by tab tag. put replaces earlier entries, so a second openTabs
	 * in the same test points each tag at the freshly built activity.
	 */
	private final Map<String, Activity> tabs = new HashMap<String, Activity>();
	private TabHost tabHost;

	@Before
	public void setUp() {
		behindLicenceCheck();
		// The customData keys read and written below, such as $VX$1, end in this same 1.
		RRApplication.mUserTest.setSelectedAirID(1);
	}

	/**
	 * Sets the four flags as the Customize buttons ("Owerwrite") or the "[Custom aircraft]" row
	 * ("WriteInDataBase") do, and opens the tabs.
	 */
	private void openTabs(String mode) {
		// All four flags go into the one preferences file that shares the first key's name. commit
		// writes synchronously, so the values are stored before the tab activity is created and
		// reads them.
		SharedPreferences.Editor flags = app.getSharedPreferences("customiseDataOwerwrite", Context.MODE_PRIVATE).edit();
		for (String key : new String[] { "customiseDataOwerwrite", "customiseDataOwerwrite1", "customiseDataOwerwrite2",
				"customiseDataOwerwrite3" }) {
			flags.putString(key, mode);
		}
		flags.commit();
		CustomizePlaneTabActivity tabActivity = open(CustomizePlaneTabActivity.class);
		tabHost = tabActivity.getTabHost();
		// Robolectric's tab host keeps each tab's intent and starts none: the tabs are opened
		// here from those intents, in the order the tab activity shows them
		for (String tag : new String[] { "speed", "other1", "other2" }) {
			// Shadow.extract gives the Robolectric shadow of the TabSpec, which exposes the intent
			// the tab was given.
			ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(tabHost).getSpecByTag(tag));
			Intent content = spec.getContentAsIntent();
			// setup runs create, start, post-create, resume and visible, so each tab's views and
			// listeners exist before the tests read or click them.
			tabs.put(tag, Robolectric.buildActivity(screen(content), content)
					.setup().get());
		}
		idle();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> screen(Intent content) {
		try {
			// The cast is unchecked. A component that is not an activity would fail later, in
			// buildActivity. A class that cannot be loaded fails the test at once as an
			// AssertionError rather than as a checked exception.
			return (Class<? extends Activity>) Class.forName(content.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private Activity tab(String id) {
		return tabs.get(id);
	}

	private static String field(Activity screen, int id) {
		// Throws if the id is missing or is not an EditText, which fails the test.
		return ((EditText) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void savedFiguresAndTheAircraftsOwnFillTheTabsAndSaveStoresThem() {
		SharedPreferences custom = app.getSharedPreferences("customData", Context.MODE_PRIVATE);
		// A saved figure overrides the aircraft's own. VY is preset to 80, while VX has nothing
		// saved and shows the aircraft's 63.
		custom.edit().putString("$VY$1", "80").commit();
		openTabs("Owerwrite");
		ShadowTabHost.ShadowTabSpec first = Shadow.extract(shadowOf(tabHost).getSpecByTag("speed"));
		assertEquals("I", ((TextView) first.getIndicatorAsView().findViewById(R.id.tabsText)).getText().toString());
		Activity speed = tab("speed");
		assertTrue(speed instanceof SpeedCustomizationActivity);
		assertEquals("Piper Warrior II PA-28-161", ((TextView) speed.findViewById(R.id.AircraftNameLabel)).getText().toString());
		assertEquals("63", field(speed, R.id.edVx));
		assertEquals("80", field(speed, R.id.edVy));
		// Hidden in Owerwrite mode. The WriteInDataBase test expects it visible.
		assertEquals(View.GONE, speed.findViewById(R.id.btnAircraftName).getVisibility());
		Activity other2 = tab("other2");
		assertTrue(other2 instanceof OtherOptions2);
		assertEquals("Lycoming O-320", field(other2, R.id.edEngine));
		assertTrue(tab("other1") instanceof OtherOptions1);

		((EditText) speed.findViewById(R.id.edVx)).setText("65");
		click(speed, R.id.btnSave);
		// Saving writes the fields of all three tabs under the aircraft's keys. This includes the
		// engine from the other2 tab and fields never filled: OILCAP is stored as an empty string,
		// not left missing. The speeds switch, checked by default, is stored as "1".
		assertEquals("65", custom.getString("$VX$1", ""));
		assertEquals("1", custom.getString("$KNOTS$1", ""));
		assertEquals("Lycoming O-320", custom.getString("$ENGINE$1", ""));
		assertEquals("", custom.getString("$OILCAP$1", "none"));
		assertEquals(PrimaryOptionsActivity.class.getName(), started(speed));

		// Restore default drops the saved figures. VY goes back from 80 to the aircraft's own 79,
		// and VX goes back from 65 to 63.
		click(speed, R.id.btnRestoreDefault);
		assertEquals("63", field(speed, R.id.edVx));
		assertEquals("79", field(speed, R.id.edVy));
	}

	@Test
	public void switchesConvertSpeedsAndEnableTheirFields() {
		openTabs("Owerwrite");
		Activity speed = tab("speed");
		// The speeds switch starts checked. Turning it off converts each filled field, so 63
		// becomes 72.4991, and leaves an empty field such as Va empty. Turning it back on returns
		// 63.0, now written as a decimal.
		assertTrue(((android.widget.ToggleButton) speed.findViewById(R.id.tbSpeedsIn)).isChecked());
		click(speed, R.id.tbSpeedsIn);
		assertEquals("72.4991", field(speed, R.id.edVx));
		assertEquals("", field(speed, R.id.edVa));
		click(speed, R.id.tbSpeedsIn);
		assertEquals("63.0", field(speed, R.id.edVx));

		// Each switch enables its own fields. Vmc starts disabled and multi-engine enables it. Vfe
		// starts enabled and turning the flaps switch off disables it. Vle starts disabled and the
		// retractable gear switch enables it.
		assertFalse(speed.findViewById(R.id.edVmc).isEnabled());
		click(speed, R.id.tbMultiEngineAircraft);
		assertTrue(speed.findViewById(R.id.edVmc).isEnabled());
		assertTrue(speed.findViewById(R.id.edVfe).isEnabled());
		click(speed, R.id.tbHasFlaps);
		assertFalse(speed.findViewById(R.id.edVfe).isEnabled());
		assertFalse(speed.findViewById(R.id.edVle).isEnabled());
		click(speed, R.id.tbHasRetractableLandingGear);
		assertTrue(speed.findViewById(R.id.edVle).isEnabled());

		// The switches are saved with the figures and come back with them
		click(speed, R.id.btnSave);
		// Reopening builds every tab again from the saved data and replaces the entries in the
		// tabs map.
		openTabs("Owerwrite");
		assertTrue(((ToggleButton) tab("speed").findViewById(R.id.tbMultiEngineAircraft)).isChecked());
		assertFalse(((ToggleButton) tab("speed").findViewById(R.id.tbHasFlaps)).isChecked());
		assertTrue(((ToggleButton) tab("speed").findViewById(R.id.tbHasRetractableLandingGear)).isChecked());
	}

	@Test
	public void aTappedFieldIsEditedInTheDialog() {
		openTabs("Owerwrite");
		Activity speed = tab("speed");
		// Tapping a field opens an edit dialog filled with its value. On the speed field, Done
		// keeps only the digits, so "7x0 kt" becomes 70. On the engine field the text is kept as
		// typed, letters included.
		click(speed, R.id.edVx);
		Dialog edit = ShadowDialog.getLatestDialog();
		assertEquals("63", ((EditText) edit.findViewById(R.id.edDialogText)).getText().toString());
		((EditText) edit.findViewById(R.id.edDialogText)).setText("7x0 kt");
		edit.findViewById(R.id.btnDone).performClick();
		assertEquals("70", field(speed, R.id.edVx));

		Activity other2 = tab("other2");
		click(other2, R.id.edEngine);
		edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.edDialogText)).setText("Lycoming O-360");
		edit.findViewById(R.id.btnDone).performClick();
		assertEquals("Lycoming O-360", field(other2, R.id.edEngine));
	}

	@Test
	public void infoOpensTheCustomAircraftNote() {
		openTabs("Owerwrite");
		Activity speed = tab("speed");
		// The button stores which note to show under the info key before starting InfoActivity.
		click(speed, R.id.btnInfo2);
		assertEquals("customInfo", app.getSharedPreferences("info", 0).getString("info", ""));
		assertEquals(InfoActivity.class.getName(), started(speed));
	}

	@Test
	public void aNewCustomAircraftIsSavedInTheDatabase() {
		openTabs("WriteInDataBase");
		Activity speed = tab("speed");
		// In this mode the name field is shown and restore default is disabled.
		assertEquals(View.VISIBLE, speed.findViewById(R.id.btnAircraftName).getVisibility());
		assertFalse(speed.findViewById(R.id.btnRestoreDefault).isEnabled());
		((EditText) speed.findViewById(R.id.btnAircraftName)).setText("My Cessna");
		((EditText) speed.findViewById(R.id.edVx)).setText("55");
		((EditText) tab("other2").findViewById(R.id.edHorsepower)).setText("150");
		// Save inserts a ZAIRS row with id 10001 and 51 ZVARIABLES rows for it. Ordered by ZVARID,
		// the fifth row is $VX$ and the last is $HP$, filled from the other2 tab.
		click(speed, R.id.btnSave);

		android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
				RRApplication.mDatabasePath + "rideReadyDatabase.db", null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
		Cursor air = db.rawQuery("SELECT ZAIRNAME FROM ZAIRS WHERE ZAIRID = 10001", null);
		assertTrue(air.moveToFirst());
		assertEquals("My Cessna", air.getString(0));
		Cursor vars = db.rawQuery("SELECT ZVARNAME, ZVARVALUE FROM ZVARIABLES WHERE ZAIRCRAFT = 10001 ORDER BY ZVARID", null);
		assertEquals(4 + 15 + 22 + 10, vars.getCount());
		vars.moveToPosition(4);
		assertEquals("$VX$", vars.getString(0));
		assertEquals("55", vars.getString(1));
		vars.moveToLast();
		assertEquals("$HP$", vars.getString(0));
		assertEquals("150", vars.getString(1));
		db.close();
	}

	@Test
	public void testSelectionChecksAndStoresTheChosenTest() {
		TestSelectionActivity tests = open(TestSelectionActivity.class);
		ListView rows = (ListView) tests.findViewById(R.id.LvTestSelectionList);
		// The list holds two tests. Clicking the second one checks it, sets the selected test id
		// to 11 and saves 11 under TestID.
		assertEquals(2, rows.getAdapter().getCount());
		CheckedTextView checkride = (CheckedTextView) rows.getAdapter().getView(1, null, rows);
		assertEquals("Learjet 25 Checkride", checkride.getText().toString());
		assertFalse(checkride.isChecked());
		checkride.performClick();
		assertTrue(checkride.isChecked());
		assertEquals(11, RRApplication.mUserTest.getSelectedTestID());
		assertEquals(11, app.getSharedPreferences("SelectedTest", 0).getInt("TestID", -1));
		// A fresh row view for the same position is checked too, so the check comes from the
		// stored selection and not from the clicked view.
		assertTrue(((CheckedTextView) rows.getAdapter().getView(1, null, rows)).isChecked());

		// Done closes the list.
		click(tests, R.id.btnTestSelectionDone);
		assertTrue(tests.isFinishing());
	}
}
