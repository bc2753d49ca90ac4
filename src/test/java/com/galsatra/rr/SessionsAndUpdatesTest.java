/*
 * Runs the app's screens under Robolectric behind the licence check: first a flash-card run saved
 * into a session slot and loaded back, then data updates fetched from a local UpdateServer that
 * the app reaches through the http.proxyHost and http.proxyPort system properties. Each test
 * starts from setUp, which puts the database and billing in place and selects aircraft 5. tearDown
 * clears the proxy properties and stops any server, so later tests do not connect through them.
 * slot and info read rows of the saved-session list as the adapter builds them. update opens the
 * update screen and waits, because the update runs on the app's own threads.
 */
package com.galsatra.rr;

import static com.galsatra.rr.Screens.SAAB;
import static com.galsatra.rr.Screens.behindLicenceCheck;
import static com.galsatra.rr.Screens.bought;
import static com.galsatra.rr.Screens.click;
import static com.galsatra.rr.Screens.clickButton;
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
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galsatra.aircards.R;
import com.galsatra.rr.activities.MainMenuActivity;
import com.galsatra.rr.activities.QuestionActivity;
import com.galsatra.rr.activities.SavedSessionActivity;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;

import updateserver.UpdateServer;

/**
 * Saved sessions, and data updates from the update server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionsAndUpdatesTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Set only by tests that start a server; withNoServerTheUpdateFails leaves it null, so
	 * tearDown skips stop.
	 */
	private UpdateServer server;

	@Before
	public void setUp() {
		behindLicenceCheck();
		// Aircraft 5 is the one whose chapters and "Saab 340 Oral" session label the assertions
		// below expect.
		RRApplication.mUserTest.setSelectedAirID(5);
	}

	@After
	public void tearDown() {
		// System properties are shared by the whole JVM, so if they were left set, later tests
		// would send their HTTP to a port that is no longer served.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (server != null) {
			server.stop();
		}
	}

	// ---- saved sessions ----

	static View slot(SavedSessionActivity sessions, int slot) {
		// Builds the row through the adapter with no view to reuse, so each call gives a fresh row
		// that reflects the slot's current state rather than a row already laid out.
		ListView rows = (ListView) sessions.findViewById(R.id.LvSavedSession);
		return rows.getAdapter().getView(slot, null, rows);
	}

	private static String info(View slot) {
		// Tests compare only the start of this text.
		return ((TextView) slot.findViewById(R.id.sessionInfo)).getText().toString();
	}

	@Test
	public void aSessionIsSavedInASlotAndResumedFromIt() throws Exception {
		// Without the purchase the chapter would be cut to its demo cards.
		bought(SAAB);
		// Index 1 of the unfiltered chapter list is the chapter whose ID the resume check later
		// expects to be 52.
		Chapter limitations = new DatabaseHelper(app).fetchAirCardsChaptersList("")[1];
		RRApplication.mUserTest.mSelectedChapters.add(limitations);
		RRApplication.mUserTest.setSelectedTestID(5);
		// A fixed order makes the saved position and the resumed "2/3" predictable.
		RRApplication.mUserTest.setRandomOrder(false);
		QuestionActivity cards = open(QuestionActivity.class,
				new Intent(app, QuestionActivity.class).putExtra("fromQuestionList", false));
		TextView count = (TextView) cards.findViewById(R.id.tvCountQuestion);
		// The count text stays empty until the cards have loaded off the main thread.
		waitUntil(() -> count.getText().length() > 0);
		// This chapter's first card is multiple choice, so one press moves to index 1, the
		// position the resume intent later carries.
		click(cards, R.id.btnNextQuestion);

		click(cards, R.id.btnSave);
		// Robolectric records the started screen without opening it, so the test opens it from the
		// same intent.
		Intent save = shadowOf(cards).getNextStartedActivity();
		assertEquals("write", save.getStringExtra("operationSession"));
		SavedSessionActivity sessions = open(SavedSessionActivity.class, save);
		assertEquals(10, ((ListView) sessions.findViewById(R.id.LvSavedSession)).getAdapter().getCount());
		assertTrue(info(slot(sessions, 2)).startsWith("Empty session"));

		// Clicking a slot asks for confirmation before anything is written.
		slot(sessions, 2).performClick();
		AlertDialog confirm = waitForDialog();
		assertEquals("Do you want to save the session?", shadowOf(confirm).getMessage().toString());
		// Here the negative button is the one that writes session2.dat into the app's folder on
		// external storage.
		clickButton(confirm, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "com.galsatra.aircards/session2.dat").exists());
		// The row now names the aircraft and the three questions of chapter 52.
		assertTrue(info(slot(sessions, 2)).startsWith("Saab 340 Oral\n3 questions"));

		// A slot whose file can't be written stays empty
		new File(Environment.getExternalStorageDirectory(), "com.galsatra.aircards/session3.dat").mkdir();
		slot(sessions, 3).performClick();
		// The confirmation still appears, so the failure shows only in the row, which keeps its
		// empty label.
		clickButton(waitForDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(info(slot(sessions, 3)).startsWith("Empty session"));

		// Another run replaces the list; loading the slot brings back the saved one
		RRApplication.mUserTest.setQuestions(new Question[0]);
		// With the questions and chapters emptied, the counts checked after loading can only come
		// from the file.
		RRApplication.mUserTest.mSelectedChapters.clear();
		sessions = open(SavedSessionActivity.class, new Intent(app, SavedSessionActivity.class).putExtra("operationSession", "read"));
		// Slot 0 was never saved, so loading it starts nothing.
		slot(sessions, 0).performClick();
		assertNull(started(sessions));
		// Loading fills mUserTest with the saved questions and chapters, then starts the cards at
		// the saved index.
		slot(sessions, 2).performClick();
		Intent resume = shadowOf(sessions).getNextStartedActivity();
		assertEquals(QuestionActivity.class.getName(), resume.getComponent().getClassName());
		assertEquals(1, resume.getIntExtra("currentQuestion", -1));
		assertEquals(3, RRApplication.mUserTest.mQuestions.length);
		assertEquals(52, RRApplication.mUserTest.mSelectedChapters.get(0).getChapterID());

		// Index 1 is shown one-based out of three, so the screen reads "2/3".
		TextView resumed = (TextView) open(QuestionActivity.class, resume).findViewById(R.id.tvCountQuestion);
		waitUntil(() -> resumed.getText().length() > 0);
		assertEquals("2/3", resumed.getText().toString());
	}

	// ---- updates ----

	private File updateDatabase() {
		File file = new File(app.getCacheDir(), "served.db");
		// Made as the server makes it, with no android_metadata table
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null,
				SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		// This row names table 'questions' and ID '541', and the test later expects that question
		// to be gone from the app's database.
		db.execSQL("CREATE TABLE ZTBLDELETED (Z_PK INTEGER PRIMARY KEY, ZTABLENAME VARCHAR, ZDELID VARCHAR)");
		db.execSQL("INSERT INTO ZTBLDELETED VALUES (1, 'questions', '541')");
		// The test asserts the app's group ID still reads 5 after the update, even though this row
		// carries 1.
		db.execSQL("CREATE TABLE ZTBLSETTINGS (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER, ZSNAME VARCHAR, ZSVALUE VARCHAR)");
		db.execSQL("INSERT INTO ZTBLSETTINGS VALUES (2, 1, 1, 'GroupID', '1')");
		db.execSQL("CREATE TABLE ZQUESTIONS (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER, ZQUESTIONID INTEGER, ZISMULTICHOICE INTEGER, ZISFLAGGED INTEGER, ZQUESTIONTEXT VARCHAR)");
		// Question 540 already exists in the app's database and gets this text; question 600 is
		// new.
		db.execSQL("INSERT INTO ZQUESTIONS VALUES (540, 6, 2, 540, 1, 0, 'What is the highest operating altitude?')");
		db.execSQL("INSERT INTO ZQUESTIONS VALUES (600, 6, 1, 600, 0, 0, 'A new question?')");
		db.close();
		return file;
	}

	private UpdatesActivity update() throws InterruptedException {
		// Waits for either the success text or any alert dialog, so the success test and the
		// failure tests can share this helper. waitUntil gives up after ten seconds without
		// failing.
		UpdatesActivity updates = open(UpdatesActivity.class);
		TextView status = (TextView) updates.findViewById(R.id.statusText);
		waitUntil(() -> status.getText().toString().equals("Your data is up to date!")
				|| ShadowDialog.getLatestDialog() instanceof AlertDialog);
		return updates;
	}

	private String text(int question) {
		// Opens the app's copied database read-only and returns the question's text, or null when
		// no row has that ID.
		Cursor c = SQLiteDatabase.openDatabase(RRApplication.mDatabasePath + "rideReadyDatabase.db", null,
				SQLiteDatabase.OPEN_READONLY).rawQuery("SELECT ZQUESTIONTEXT FROM ZQUESTIONS WHERE ZQUESTIONID = " + question, null);
		return c.moveToFirst() ? c.getString(0) : null;
	}

	@Test
	public void anUpdateFromTheServerDeletesAndReplacesRows() throws Exception {
		// Port 0 lets the server pick a free port, which port() then reports for the proxy
		// setting.
		server = new UpdateServer(0, updateDatabase().toPath());
		// HTTP that honours these properties goes to the local server as a proxy request, which
		// carries the full URL checked below.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));

		UpdatesActivity updates = update();
		assertEquals("Your data is up to date!", ((TextView) updates.findViewById(R.id.statusText)).getText().toString());
		assertEquals(View.VISIBLE, updates.findViewById(R.id.updateCheckDone).getVisibility());
		assertEquals(View.VISIBLE, updates.findViewById(R.id.back).getVisibility());
		assertEquals(View.INVISIBLE, updates.findViewById(R.id.updateProgress2).getVisibility());
		// The first request the server recorded is the update query exactly as the app built it.
		assertEquals("http://updates.example/orel2/getupdates.asp?lu=1/1/2001&sqlite=1", server.requests().get(0));

		// Question 541 is deleted, 540 is replaced and 600 is inserted, as the served tables
		// direct.
		assertNull(text(541));
		assertEquals("What is the highest operating altitude?", text(540));
		assertEquals("A new question?", text(600));
		assertEquals("5", new DatabaseHelper(app).fetchGroupId());
		// The downloaded update.db is removed once it has been applied.
		assertFalse(new File(RRApplication.mDatabasePath + "update.db").exists());

		updates.onBackPressed();
		// started() takes each started intent in turn, so the next assertion checks the intent the
		// Back button starts.
		assertEquals(MainMenuActivity.class.getName(), started(updates));
		click(updates, R.id.back);
		assertEquals(MainMenuActivity.class.getName(), started(updates));
	}

	@Test
	public void anEmptyUpdateFails() throws Exception {
		File empty = new File(app.getCacheDir(), "empty.db");
		// A zero-byte file is served as the update, and the app treats it as a failed update.
		assertTrue(empty.createNewFile());
		server = new UpdateServer(0, empty.toPath());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));

		update();
		// update() already returned on the dialog; this also checks that the dialog is showing.
		AlertDialog failed = waitForDialog();
		assertEquals("Unable to update. Please check your Internet connection and try again later.",
				shadowOf(failed).getMessage().toString());
	}

	@Test
	public void withNoServerTheUpdateFails() throws Exception {
		// Binding and then closing a port yields a port with nothing listening, so the proxy
		// connection is refused.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));

		UpdatesActivity updates = update();
		AlertDialog failed = waitForDialog();
		assertEquals("Unable to update. Please check your Internet connection and try again later.",
				shadowOf(failed).getMessage().toString());
		updates.onBackPressed();
		// While the failure dialog is up, Back starts no screen.
		assertNull(started(updates));
		// Only the dialog's positive button finishes the update screen.
		clickButton(failed, AlertDialog.BUTTON_POSITIVE);
		assertTrue(updates.isFinishing());
		// The copied database is left as it was: question 542 still has its text.
		assertEquals("What is the maximum fuel imbalance?", text(542));
	}
}
