/*
 * Robolectric tests that set RRApplication.isAppAirCards to false before each case and back to
 * true after it, so the other build's branches run on the same database and preferences. setting
 * edits ZTBLSETTINGS rows in the database file directly; the tests that change AppVersionName then
 * open the main menu before they check the aircraft type. cards opens the question screen and
 * waits for its counter to fill, and page reads the HTML loaded into its WebView. The update test
 * points the HTTP proxy at a local UpdateServer to capture the URL the app requests.
 */
package com.galsatra.rr;

import static com.galsatra.rr.Screens.behindLicenceCheck;
import static com.galsatra.rr.Screens.click;
import static com.galsatra.rr.Screens.clickButton;
import static com.galsatra.rr.Screens.ids;
import static com.galsatra.rr.Screens.open;
import static com.galsatra.rr.Screens.started;
import static com.galsatra.rr.Screens.waitForDialog;
import static com.galsatra.rr.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galsatra.aircards.R;
import com.galsatra.rr.activities.CustomizePlaneTabActivity;
import com.galsatra.rr.activities.InfoActivity;
import com.galsatra.rr.activities.MainMenuActivity;
import com.galsatra.rr.activities.PlaneSelectionActivity;
import com.galsatra.rr.activities.PrimaryOptionsActivity;
import com.galsatra.rr.activities.QuestionActivity;
import com.galsatra.rr.activities.SavedSessionActivity;
import com.galsatra.rr.activities.SecondaryOptionsActivity;
import com.galsatra.rr.activities.TestSelectionActivity;
import com.galsatra.rr.activities.UpdatesActivity;
import com.galsatra.rr.aplication.RRApplication;
import com.galsatra.rr.database.DatabaseHelper;
import com.galsatra.rr.models.Chapter;
import com.galsatra.rr.models.Question;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import updateserver.UpdateServer;

/**
 * The other build's branches, run with RRApplication.isAppAirCards set false.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherBuildTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		behindLicenceCheck();
		// A static flag, so it stays false for every screen opened in the test. That is why
		// tearDown sets it back.
		RRApplication.isAppAirCards = false;
	}

	@After
	public void tearDown() {
		// Restores the static build flag and clears the proxy properties the update test sets, so
		// tests run after this one start from the defaults.
		RRApplication.isAppAirCards = true;
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private static void setting(String name, String value) {
		// Opens the database file with NO_LOCALIZED_COLLATORS and passes both values as bound
		// arguments. A name with no matching row updates nothing.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RRApplication.mDatabasePath + "rideReadyDatabase.db", null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		db.execSQL("UPDATE ZTBLSETTINGS SET ZSVALUE = ? WHERE ZSNAME = ?", new Object[] { value, name });
		db.close();
	}

	private static int picture(View image) {
		// Compares pictures by the drawable resource id Robolectric recorded when the drawable was
		// created.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void mainMenuShowsTheSelectedAircraftsPicture() {
		RRApplication.mUserTest.setSelectedAirID(4);
		MainMenuActivity menu = open(MainMenuActivity.class);
		// This build's main menu has no help button, so findViewById finds nothing.
		assertNull(menu.findViewById(R.id.btnHelp));
		// Aircraft 4 shows its own large picture. A custom id such as 10001 shows the generic
		// custom picture instead.
		assertEquals(R.drawable.a_80_cessna_172n_big, picture(menu.findViewById(R.id.airImage)));
		RRApplication.mUserTest.setSelectedAirID(10001);
		menu = open(MainMenuActivity.class);
		assertEquals(R.drawable.a_80_custom_single, picture(menu.findViewById(R.id.airImage)));
		click(menu, R.id.btnGo);
		assertEquals(PrimaryOptionsActivity.class.getName(), started(menu));
	}

	@Test
	public void aircraftListChoosesAnAircraftOrACustomOne() {
		RRApplication.mUserTest.setCurrentGroupID(5);
		PlaneSelectionActivity list = open(PlaneSelectionActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.LvPlaneSelection);
		// Group 5 lists 15 rows, the first of them the custom-aircraft row. Clicking that row sets
		// the customise mode to WriteInDataBase and opens the tabs.
		assertEquals(15, rows.getAdapter().getCount());
		View custom = rows.getAdapter().getView(0, null, rows);
		assertEquals("[Custom aircraft]", ((TextView) custom.findViewById(R.id.sessionInfo)).getText().toString());
		custom.performClick();
		assertEquals(CustomizePlaneTabActivity.class.getName(), started(list));
		assertEquals("WriteInDataBase", app.getSharedPreferences("customiseDataOwerwrite", 0).getString("customiseDataOwerwrite", ""));

		// Picking row 4 checks it, makes its aircraft the selected one, saves 4 as planeId and
		// switches the list's picture to that aircraft's.
		CheckedTextView cessna = (CheckedTextView) rows.getAdapter().getView(4, null, rows);
		assertEquals("Cessna 172N", cessna.getText().toString());
		cessna.performClick();
		assertTrue(cessna.isChecked());
		assertEquals(4, RRApplication.mUserTest.getSelectedAirID());
		assertEquals(4, app.getSharedPreferences("planeId", 0).getInt("planeId", -1));
		assertEquals(R.drawable.a_180_cessna_172n_big, picture(list.findViewById(R.id.airImage)));

		// Customize sets the mode to Owerwrite, read here from the second of the four flags, and
		// opens the tabs.
		click(list, R.id.btnPlaneSelectionCustomize);
		assertEquals(CustomizePlaneTabActivity.class.getName(), started(list));
		assertEquals("Owerwrite", app.getSharedPreferences("customiseDataOwerwrite", 0).getString("customiseDataOwerwrite1", ""));
		click(list, R.id.btnPlaneSelectionDone);
		assertEquals(MainMenuActivity.class.getName(), started(list));
		// Back from the list opens the options screen.
		list.onBackPressed();
		assertEquals(PrimaryOptionsActivity.class.getName(), started(list));
	}

	@Test
	public void optionsShowTheTestAsALabelOrAButton() {
		PrimaryOptionsActivity options = open(PrimaryOptionsActivity.class);
		// With the default group, the test name is a plain label and the aircraft button is
		// hidden. With GroupID 1 and no test selected (-1), the name becomes a button that still
		// shows a test name and opens the test list.
		assertEquals(View.VISIBLE, options.findViewById(R.id.viewTestName).getVisibility());
		assertEquals("Saab 340 Oral", ((TextView) options.findViewById(R.id.viewTestName)).getText().toString());
		assertEquals(View.GONE, options.findViewById(R.id.btnTestName).getVisibility());
		assertEquals(View.GONE, options.findViewById(R.id.btnShowPlaneSelection).getVisibility());

		setting("GroupID", "1");
		RRApplication.mUserTest.setSelectedTestID(-1);
		options = open(PrimaryOptionsActivity.class);
		Button test = (Button) options.findViewById(R.id.btnTestName);
		assertEquals(View.VISIBLE, test.getVisibility());
		assertEquals("Learjet 25 Oral", test.getText().toString());
		click(options, R.id.btnTestName);
		assertEquals(TestSelectionActivity.class.getName(), started(options));
	}

	@Test
	public void optionsForAircraftType2ChooseAndCustomiseTheAircraft() {
		// With AppVersionName OPR, opening the main menu sets aircraft type 2. The options screen
		// then enables the aircraft button, labelled with the selected aircraft, and copies that
		// aircraft's figures into customData.
		setting("AppVersionName", "OPR");
		open(MainMenuActivity.class);
		assertEquals(2, RRApplication.mUserTest.getAircraftType());
		PrimaryOptionsActivity options = open(PrimaryOptionsActivity.class);
		Button aircraft = (Button) options.findViewById(R.id.btnShowPlaneSelection);
		assertTrue(aircraft.isEnabled());
		assertEquals("Piper Warrior II PA-28-161", aircraft.getText().toString());
		// The aircraft's variables are copied into customData on first use
		assertEquals("63", app.getSharedPreferences("customData", 0).getString("$VX$1", ""));

		click(options, R.id.btnShowCustomizePlane);
		assertEquals(CustomizePlaneTabActivity.class.getName(), started(options));
		click(options, R.id.btnShowPlaneSelection);
		assertEquals(PlaneSelectionActivity.class.getName(), started(options));

		// The aircraft chosen in the list comes back after a fresh start
		PlaneSelectionActivity list = open(PlaneSelectionActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.LvPlaneSelection);
		// Picks row 9, then sets the in-memory selection to -1 as a fresh start would. The options
		// screen still shows row 9's aircraft, so the choice is kept outside mUserTest.
		rows.getAdapter().getView(9, null, rows).performClick();
		RRApplication.mUserTest.setSelectedAirID(-1);
		options = open(PrimaryOptionsActivity.class);
		assertEquals("Piper Archer II PA-28-180", ((Button) options.findViewById(R.id.btnShowPlaneSelection)).getText().toString());
	}

	@Test
	public void theRotorRotationToggleIsKeptForAircraftType1() {
		setting("AppVersionName", "OHP");
		open(MainMenuActivity.class);
		PrimaryOptionsActivity options = open(PrimaryOptionsActivity.class);
		// INVISIBLE keeps the message's space in the layout. The rotor toggle is shown unchecked
		// and is saved under RotorRotation when clicked.
		assertEquals(View.INVISIBLE, options.findViewById(R.id.tvMassage).getVisibility());
		ToggleButton rotor = (ToggleButton) options.findViewById(R.id.tbHelicopterRotorRotation);
		assertEquals(View.VISIBLE, rotor.getVisibility());
		assertFalse(rotor.isChecked());
		click(options, R.id.tbHelicopterRotorRotation);
		assertTrue(app.getSharedPreferences("RotorRotation", 0).getBoolean("RotorRotation", false));

		// Reopening reads the saved value back, so the toggle comes up checked.
		options = open(PrimaryOptionsActivity.class);
		assertTrue(((ToggleButton) options.findViewById(R.id.tbHelicopterRotorRotation)).isChecked());
	}

	@Test
	public void topicsAreTheChaptersOfTheSelectedTest() {
		RRApplication.mUserTest.setSelectedTestID(11);
		SecondaryOptionsActivity topics = open(SecondaryOptionsActivity.class);
		ListView rows = (ListView) topics.findViewById(R.id.lvChapters);
		// Test 11 has two chapters. Clicking the first one adds chapter 112 to the selected
		// chapters and enables Next.
		assertEquals(2, rows.getAdapter().getCount());
		CheckedTextView first = (CheckedTextView) rows.getAdapter().getView(0, null, rows);
		assertEquals("Performance", first.getText().toString());
		first.performClick();
		assertEquals(112, RRApplication.mUserTest.mSelectedChapters.get(0).getChapterID());
		assertTrue(topics.findViewById(R.id.btnSecondaryOptionsNext).isEnabled());
		assertEquals(View.INVISIBLE, topics.findViewById(R.id.airNameImage).getVisibility());
	}

	/**
	 * Chapter 51 goes into the static selected-chapters list, so it stays selected for every query
	 * and screen later in the test.
	 */
	private void systems() {
		Chapter systems = new Chapter();
		systems.setChapterID(51);
		RRApplication.mUserTest.mSelectedChapters.add(systems);
	}

	@Test
	public void cardsOfAnAircraftLeaveOutWhatItLacks() {
		systems();
		DatabaseHelper db = new DatabaseHelper(app);
		RRApplication.mUserTest.setAircraftType(2);
		RRApplication.mUserTest.setSelectedAirID(1);
		// For aircraft type 2 this query gives 39 cards with 504 fifth, and setting the fourth
		// argument to true still gives 39.
		int[] warrior = ids(db.fetchQuestionsID(5, 1, false, false));
		assertEquals(39, warrior.length);
		assertEquals(504, warrior[4]);
		assertEquals(39, db.fetchQuestionsID(5, 1, false, true).length);

		// A card whose question row an update deleted is left out
		SQLiteDatabase file = SQLiteDatabase.openDatabase(RRApplication.mDatabasePath + "rideReadyDatabase.db", null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		// Deleting question 504 takes the count from 39 to 38.
		file.execSQL("DELETE FROM ZQUESTIONS WHERE ZQUESTIONID = 504");
		file.close();
		assertEquals(38, db.fetchQuestionsID(5, 1, false, false).length);

		// Aircraft 2 has card 506 and card 503, which needs a Vx aircraft 2 lacks
		RRApplication.mUserTest.setSelectedAirID(2);
		assertEquals(506, ids(db.fetchQuestionsID(5, 2, false, false))[0]);
		assertEquals(1, db.fetchQuestionsID(5, 2, false, false).length);

		// An aircraft with no cards has no flagged ones either
		RRApplication.mUserTest.setSelectedAirID(9);
		assertEquals(0, db.fetchQuestionsID(5, 9, true, false).length);

		// A custom aircraft keeps the cards every built-in aircraft of its group has
		db.addAircraftInTableZAIRS("today", 10001, "My Cessna");
		// The custom aircraft 10001 gets one variable, $VX$ = 55, which card 503 needs. That card
		// comes out as its only one.
		db.addCustomizAircraftInTableZVARIABLES(10001, 10000001, "today", "$VX$", "55");
		RRApplication.mUserTest.setCurrentGroupID(5);
		RRApplication.mUserTest.setSelectedAirID(10001);
		assertEquals(503, ids(db.fetchQuestionsID(5, 10001, false, false))[0]);
		assertEquals(1, db.fetchQuestionsID(5, 10001, false, false).length);

		// Other aircraft types keep every card of the chapter; flagged only and search narrow them
		RRApplication.mUserTest.setAircraftType(0);
		// With type 0 the same query gives 40 cards. fetchQuestionsIdBySearchTerm returns question
		// objects rather than ids, so its first result is read with getQuestionID.
		assertEquals(40, db.fetchQuestionsID(5, 1, false, false).length);
		db.changeFlaggedQuestion(true, 507);
		assertEquals(507, ids(db.fetchQuestionsID(5, 1, true, false))[0]);
		assertEquals(4, db.fetchQuestionsIdBySearchTerm("hydraulic", db.fetchQuestionsID(5, 1, false, false)).length);
		assertEquals(502, db.fetchQuestionsIdBySearchTerm("cabin pressure", db.fetchQuestionsID(5, 1, false, false))[0].getQuestionID());
	}

	/**
	 * Selects test 5 and opens the cards with fromQuestionList false. It then polls until the
	 * counter text is non-empty, since the first card is shown only once loading has filled it.
	 */
	private QuestionActivity cards() throws InterruptedException {
		RRApplication.mUserTest.setSelectedTestID(5);
		QuestionActivity cards = open(QuestionActivity.class,
				new Intent(app, QuestionActivity.class).putExtra("fromQuestionList", false));
		waitUntil(() -> ((TextView) cards.findViewById(R.id.tvCountQuestion)).getText().length() > 0);
		return cards;
	}

	private static String page(QuestionActivity cards) {
		return Screens.page(cards, R.id.wvQuestions);
	}

	@Test
	public void cardsOfAircraftType2NameTheAircraftAndItsFigures() throws Exception {
		setting("AppVersionName", "OPR");
		open(MainMenuActivity.class);
		open(PrimaryOptionsActivity.class);
		systems();
		QuestionActivity cards = cards();
		// The counter reads position/total. After six Next clicks the seventh card names the
		// aircraft in its question, and the eighth fills in its Vx of 63.
		assertEquals("1/39", ((TextView) cards.findViewById(R.id.tvCountQuestion)).getText().toString());
		assertEquals("Systems", ((TextView) cards.findViewById(R.id.tvChapterRR)).getText().toString());
		for (int i = 0; i < 6; i++) {
			click(cards, R.id.btnNextQuestion);
		}
		assertTrue(page(cards).contains("What is Vx of the Piper Warrior II PA-28-161?"));
		click(cards, R.id.btnNextQuestion);
		assertTrue(page(cards).contains("Vx is 63 knots."));
	}

	@Test
	public void cardsOfOtherTypesSwapDirectionWordsWithRotorRotation() throws Exception {
		systems();
		// Flagging 502 with flagged-only on makes it the card shown first. Its direction word
		// reads left by default and right once RotorRotation is true.
		new DatabaseHelper(app).changeFlaggedQuestion(true, 502);
		RRApplication.mUserTest.setShowFlaggedOnly(true);
		QuestionActivity cards = cards();
		assertTrue(page(cards).contains("Systems question 2: what does left switch 2 do?"));

		// The flip button shows the answer side first
		click(cards, R.id.btnQAFlip);
		assertTrue(page(cards).contains("It holds cabin pressure."));
		assertFalse(page(cards).contains("Systems question 2"));

		app.getSharedPreferences("RotorRotation", 0).edit().putBoolean("RotorRotation", true).commit();
		cards = cards();
		assertTrue(page(cards).contains("Systems question 2: what does right switch 2 do?"));
	}

	@Test
	public void aSavedSessionKeepsItsTest() throws Exception {
		setting("GroupID", "1");
		RRApplication.mUserTest.setSelectedTestID(11);
		// The session is written under test 11 with no questions: slot 0 is clicked, then the
		// dialog's negative button.
		RRApplication.mUserTest.setQuestions(new Question[0]);
		SavedSessionActivity sessions = open(SavedSessionActivity.class,
				new Intent(app, SavedSessionActivity.class).putExtra("operationSession", "write"));
		SessionsAndUpdatesTest.slot(sessions, 0).performClick();
		clickButton(waitForDialog(), AlertDialog.BUTTON_NEGATIVE);

		// The session is read back while test 1 is selected, and reading slot 0 restores test 11.
		RRApplication.mUserTest.setSelectedTestID(1);
		sessions = open(SavedSessionActivity.class,
				new Intent(app, SavedSessionActivity.class).putExtra("operationSession", "read"));
		SessionsAndUpdatesTest.slot(sessions, 0).performClick();
		assertEquals(11, RRApplication.mUserTest.getSelectedTestID());
	}

	@Test
	public void helpShowsTheTextTheInfoSettingSelects() {
		// The info value picks the page: mainMenuInfo gives the help text, and customInfo gives
		// the custom-aircraft note.
		app.getSharedPreferences("info", 0).edit().putString("info", "mainMenuInfo").commit();
		InfoActivity help = open(InfoActivity.class);
		assertTrue(Screens.page(help, R.id.aboutInfo).startsWith("<h2>RideReady help</h2>"));

		app.getSharedPreferences("info", 0).edit().putString("info", "customInfo").commit();
		help = open(InfoActivity.class);
		assertTrue(Screens.page(help, R.id.aboutInfo).startsWith("<h2>Custom aircraft</h2>"));
	}

	@Test
	public void updatesAskForTheUrlTheSettingsBuild() throws Exception {
		// The served file holds only an empty ZTBLDELETED table. The server is started on port 0,
		// and the port it really uses is read from port().
		File served = new File(app.getCacheDir(), "served.db");
		SQLiteDatabase db = SQLiteDatabase.openDatabase(served.getPath(), null,
				SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		db.execSQL("CREATE TABLE ZTBLDELETED (Z_PK INTEGER PRIMARY KEY, ZTABLENAME VARCHAR, ZDELID VARCHAR)");
		db.close();
		UpdateServer server = new UpdateServer(0, served.toPath());
		try {
			// The proxy properties send the app's plain HTTP request to the local server, which
			// records the full request URL.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
			UpdatesActivity updates = open(UpdatesActivity.class);
			TextView status = (TextView) updates.findViewById(R.id.statusText);
			waitUntil(() -> status.getText().toString().equals("Your data is up to date!"));
			assertEquals("Your data is up to date!", status.getText().toString());
			// The URL carries the group, code and last-update values the test expects, and
			// sqlite=1.
			assertEquals("http://updates.example/orel/getupdates.asp?gid=5&gcode=AC&lu=2014-01-01&sqlite=1",
					server.requests().get(0));
		} finally {
			// Stopped in finally, so a failed wait does not leave the server running.
			server.stop();
		}
	}
}
