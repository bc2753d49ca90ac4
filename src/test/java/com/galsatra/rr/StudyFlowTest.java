/*
 * Exercises the study path under Robolectric: the primary options, topic selection, the flash-card
 * screen and the question list, all against the database that behindLicenceCheck copies. The
 * screens pass state through the static RRApplication.mUserTest, which holds selected chapters,
 * search term, order, flags and questions. Tests set that state directly or through select(), then
 * open the next screen themselves from the intents the screens start. bought(SAAB) switches demo
 * mode off by writing the purchase preference. The asserted counts, such as 40 Systems cards and 3
 * Limitations cards, come from the copied database. Cards load on the app's threads, so cards()
 * waits for the count text or a dialog.
 */
package com.galsatra.rr;

import static com.galsatra.rr.Screens.SAAB;
import static com.galsatra.rr.Screens.behindLicenceCheck;
import static com.galsatra.rr.Screens.bought;
import static com.galsatra.rr.Screens.click;
import static com.galsatra.rr.Screens.clickButton;
import static com.galsatra.rr.Screens.idle;
import static com.galsatra.rr.Screens.open;
import static com.galsatra.rr.Screens.started;
import static com.galsatra.rr.Screens.ids;
import static com.galsatra.rr.Screens.waitForDialog;
import static com.galsatra.rr.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galsatra.aircards.R;
import com.galsatra.rr.activities.MainMenuActivity;
import com.galsatra.rr.activities.PrimaryOptionsActivity;
import com.galsatra.rr.activities.QuestionActivity;
import com.galsatra.rr.activities.QuestionGridActivity;
import com.galsatra.rr.activities.SavedSessionActivity;
import com.galsatra.rr.activities.SecondaryOptionsActivity;
import com.galsatra.rr.adapters.QuestionGridAdapter;
import com.galsatra.rr.adapters.SelectChapterAdapter;
import com.galsatra.rr.aplication.RRApplication;
import com.galsatra.rr.database.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Study options, topics, cards and the question list, on the Saab 340 (group 5, the aircraft the
 * app starts with).
 */
@RunWith(RobolectricTestRunner.class)
public class StudyFlowTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		behindLicenceCheck();
		// As the aircraft list's Select and the study options' defaults leave them
		RRApplication.mUserTest.setSelectedAirID(5);
		// A fixed order lets tests expect positions and IDs; for example, the first Systems card
		// is question 500.
		RRApplication.mUserTest.setRandomOrder(false);
	}

	// ---- study options ----

	@Test
	public void optionsKeepTheirTogglesAndOpenTheirScreens() {
		// Cycling starts off; the clicks below turn cycling and random order on.
		PrimaryOptionsActivity options = open(PrimaryOptionsActivity.class);
		ToggleButton cycle = (ToggleButton) options.findViewById(R.id.tbCycleThroughCards);
		assertFalse(cycle.isChecked());
		click(options, R.id.tbCycleThroughCards);
		click(options, R.id.tbRandomOrder);
		// The random-order toggle writes into mUserTest at once.
		assertTrue(RRApplication.mUserTest.getRandomOrder());

		// Reopening shows that both toggles kept their state, while flagged-only stays off.
		options = open(PrimaryOptionsActivity.class);
		assertTrue(((ToggleButton) options.findViewById(R.id.tbCycleThroughCards)).isChecked());
		assertTrue(((ToggleButton) options.findViewById(R.id.tbRandomOrder)).isChecked());
		assertFalse(((ToggleButton) options.findViewById(R.id.tbShowFlaggedOn)).isChecked());

		((EditText) options.findViewById(R.id.edTextForSearch)).setText("hydraulic");
		// Typing reaches both mUserTest and the activity without pressing Next.
		assertEquals("hydraulic", RRApplication.mUserTest.getSearchTerm());
		assertEquals("hydraulic", options.getSearchTerm());

		click(options, R.id.btnLoadSavedSession);
		Intent sessions = shadowOf(options).getNextStartedActivity();
		assertEquals(SavedSessionActivity.class.getName(), sessions.getComponent().getClassName());
		// From the options, saved sessions open in read mode, that is, for loading.
		assertEquals("read", sessions.getStringExtra("operationSession"));
		click(options, R.id.btnBack);
		assertEquals(MainMenuActivity.class.getName(), started(options));
	}

	@Test
	public void nextWithASearchTermInDemoModeFirstShowsTheNotice() throws Exception {
		PrimaryOptionsActivity options = open(PrimaryOptionsActivity.class);
		((EditText) options.findViewById(R.id.edTextForSearch)).setText("hydraulic");
		// In demo mode, a search term makes Next show a notice first and start nothing until OK is
		// pressed.
		click(options, R.id.btnNext);
		assertNull(started(options));
		AlertDialog notice = waitForDialog();
		assertTrue(shadowOf(notice).getMessage().toString().contains("'Search' is not available in demo mode"));
		clickButton(notice, AlertDialog.BUTTON_POSITIVE);
		assertEquals(SecondaryOptionsActivity.class.getName(), started(options));

		bought(SAAB);
		// Once the product is bought, the same press goes straight on with no notice.
		click(options, R.id.btnNext);
		assertEquals(SecondaryOptionsActivity.class.getName(), started(options));
	}

	// ---- topics ----

	private CheckedTextView chapter(SecondaryOptionsActivity topics, int row) {
		// Builds a fresh row through the adapter each call, so a row read after a click or a
		// reopen reflects the selection that mUserTest holds.
		ListView rows = (ListView) topics.findViewById(R.id.lvChapters);
		View item = rows.getAdapter().getView(row, null, rows);
		return ((SelectChapterAdapter.ViewHolder) item.getTag()).cardsName;
	}

	private String count(SecondaryOptionsActivity topics, int row) {
		ListView rows = (ListView) topics.findViewById(R.id.lvChapters);
		View item = rows.getAdapter().getView(row, null, rows);
		return ((SelectChapterAdapter.ViewHolder) item.getTag()).cardsNumber.getText().toString();
	}

	@Test
	public void topicsCountTheirCardsAndKeepTheSelection() {
		// Aircraft 5 has two topics. Systems has 40 cards, of which 2 are in the demo; Limitations
		// has 3, of which 1 is. Together that gives the 3 cards the demo test expects.
		SecondaryOptionsActivity topics = open(SecondaryOptionsActivity.class);
		assertEquals(2, ((ListView) topics.findViewById(R.id.lvChapters)).getAdapter().getCount());
		assertEquals("Systems", chapter(topics, 0).getText().toString());
		assertEquals("2 of 40 Cards in Demo", count(topics, 0));
		assertEquals("1 of 3 Cards in Demo", count(topics, 1));
		View next = topics.findViewById(R.id.btnSecondaryOptionsNext);
		// Next stays disabled while no chapter is selected.
		assertFalse(next.isEnabled());

		// Clicking row 1 adds chapter 52 to the selection, and clicking it again removes it; Next
		// follows the selection.
		chapter(topics, 1).performClick();
		assertTrue(next.isEnabled());
		assertEquals(52, RRApplication.mUserTest.mSelectedChapters.get(0).getChapterID());
		chapter(topics, 1).performClick();
		assertFalse(next.isEnabled());
		assertTrue(RRApplication.mUserTest.mSelectedChapters.isEmpty());

		click(topics, R.id.btnSecondaryOptionsAll);
		assertEquals(2, RRApplication.mUserTest.mSelectedChapters.size());
		// The selection survives reopening because it lives in mUserTest, not in the screen.
		topics = open(SecondaryOptionsActivity.class);
		assertEquals(2, RRApplication.mUserTest.mSelectedChapters.size());
		assertTrue(chapter(topics, 0).isChecked());
		click(topics, R.id.btnSecondaryOptionsNone);
		assertFalse(topics.findViewById(R.id.btnSecondaryOptionsNext).isEnabled());
		topics = open(SecondaryOptionsActivity.class);
		assertTrue(RRApplication.mUserTest.mSelectedChapters.isEmpty());

		bought(SAAB);
		topics = open(SecondaryOptionsActivity.class);
		// When bought, the label drops the demo part and shows the full count.
		assertEquals("40 Cards", count(topics, 0));
		click(topics, R.id.btnSecondaryOptionsAll);
		click(topics, R.id.btnSecondaryOptionsNext);
		Intent cards = shadowOf(topics).getNextStartedActivity();
		assertEquals(QuestionActivity.class.getName(), cards.getComponent().getClassName());
		// A run started from topics is marked as not coming from the question list.
		assertFalse(cards.getBooleanExtra("fromQuestionList", true));
	}

	@Test
	public void aSearchTermNarrowsTheTopicsByQuestionOrAnswer() {
		// Only one topic has matches for "hydraulic": 4 cards, 1 of them in the demo.
		RRApplication.mUserTest.setSearchTerm("hydraulic");
		SecondaryOptionsActivity topics = open(SecondaryOptionsActivity.class);
		assertEquals(1, ((ListView) topics.findViewById(R.id.lvChapters)).getAdapter().getCount());
		assertEquals("1 of 4 Cards in Demo", count(topics, 0));

		RRApplication.mUserTest.setSearchTerm("cabin pressure");
		topics = open(SecondaryOptionsActivity.class);
		assertEquals("1 of 1 Cards in Demo", count(topics, 0));

		// A wrong answer, held only in ZANSWERS
		RRApplication.mUserTest.setSearchTerm("31000 ft");
		topics = open(SecondaryOptionsActivity.class);
		assertEquals("Limitations", chapter(topics, 0).getText().toString());
	}

	@Test
	public void noTopicsShowTheDialogBackToTheOptions() throws Exception {
		// With no matching topic, the screen shows a dialog instead of a list.
		RRApplication.mUserTest.setSearchTerm("no such words");
		SecondaryOptionsActivity topics = open(SecondaryOptionsActivity.class);
		AlertDialog none = waitForDialog();
		assertTrue(shadowOf(none).getMessage().toString().startsWith("There are no questions"));
		clickButton(none, AlertDialog.BUTTON_POSITIVE);
		assertEquals(PrimaryOptionsActivity.class.getName(), started(topics));
		assertTrue(topics.isFinishing());
		// Exactly one dialog was shown, so the empty case is reported only once.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	// ---- cards ----

	private void select(int... chapterIds) {
		// Clicks only rows whose tag matches a requested chapter ID and that are not yet checked,
		// so calling it never deselects a chapter chosen earlier.
		SecondaryOptionsActivity topics = open(SecondaryOptionsActivity.class);
		ListView rows = (ListView) topics.findViewById(R.id.lvChapters);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			for (int id : chapterIds) {
				CheckedTextView name = chapter(topics, i);
				if (Integer.parseInt(name.getTag().toString()) == id && !name.isChecked()) {
					name.performClick();
				}
			}
		}
	}

	private QuestionActivity cards(Intent intent) throws InterruptedException {
		QuestionActivity cards = open(QuestionActivity.class, intent);
		TextView count = (TextView) cards.findViewById(R.id.tvCountQuestion);
		// Also returns on an alert dialog, so tests where no cards are left can use it too.
		waitUntil(() -> count.getText().length() > 0 || ShadowDialog.getLatestDialog() instanceof AlertDialog);
		return cards;
	}

	private QuestionActivity cards() throws InterruptedException {
		// A fresh run starts at index 0.
		return cards(new Intent(app, QuestionActivity.class).putExtra("currentQuestion", 0).putExtra("fromQuestionList", false));
	}

	private static String page(QuestionActivity cards) {
		// The last HTML loaded into the card web view.
		return Screens.page(cards, R.id.wvQuestions);
	}

	private static String text(QuestionActivity cards, int id) {
		return ((TextView) cards.findViewById(id)).getText().toString();
	}

	@Test
	public void demoModeShowsFivePercentOfEachTopic() throws Exception {
		select(51, 52);
		QuestionActivity cards = cards();
		// 2 Systems cards plus 1 Limitations card make 3 in demo mode, and the first shown is from
		// Systems.
		assertEquals(3, RRApplication.mUserTest.mQuestions.length);
		assertEquals("1/3", text(cards, R.id.tvCountQuestion));
		assertEquals("Systems", text(cards, R.id.tvChapter));
		assertEquals(View.GONE, cards.findViewById(R.id.btnBuyNow).getVisibility());
	}

	@Test
	public void aFlashCardShowsItsQuestionThenItsAnswerThenTheNextCard() throws Exception {
		bought(SAAB);
		select(51);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RRApplication.mDatabasePath + "rideReadyDatabase.db", null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		// Question 501, the second Systems card in order, gets two picture tokens with no stored
		// picture, which is checked after the second Next.
		db.execSQL("UPDATE ZQUESTIONS SET ZQUESTIONTEXT = 'What drives hydraulic pump 1? {{IMAGE7}}{{IMAGE8}}' WHERE ZQUESTIONID = 501");
		db.close();
		QuestionActivity cards = cards();
		assertEquals("1/40", text(cards, R.id.tvCountQuestion));
		// The first card's picture token becomes the picture from the database
		assertTrue(page(cards).contains("Which light shows the generator is off line? <img src=\"data:image/png;base64,"));
		assertFalse(page(cards).contains("{{IMAGE1}}"));

		// On a flash card, the first Next shows the answer and leaves the count at 1/40; the
		// second moves on to card 2.
		click(cards, R.id.btnNextQuestion);
		assertTrue(page(cards).contains("Systems answer 0."));
		assertEquals("1/40", text(cards, R.id.tvCountQuestion));
		click(cards, R.id.btnNextQuestion);
		// Picture tokens with no picture stored are left out
		assertTrue(page(cards).contains("What drives hydraulic pump 1? </div>"));
		assertFalse(page(cards).contains("Systems answer"));
		assertEquals("2/40", text(cards, R.id.tvCountQuestion));

		click(cards, R.id.btnPreviousQuestion);
		assertEquals("1/40", text(cards, R.id.tvCountQuestion));
		// Previous from the first card wraps to the last, 40/40.
		click(cards, R.id.btnPreviousQuestion);
		assertEquals("40/40", text(cards, R.id.tvCountQuestion));
	}

	private static void swipe(QuestionActivity cards, float fromX, float toX) {
		// A down, move and up at y = 300, 20 ms apart in event time. Moving from right to left
		// (400 to 50) goes forward, and the reverse goes back.
		long t = SystemClock.uptimeMillis();
		cards.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		cards.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		cards.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 300, 0));
		idle();
	}

	@Test
	public void swipesMoveBetweenCards() throws Exception {
		bought(SAAB);
		select(52);
		QuestionActivity cards = cards();
		swipe(cards, 400, 50);
		assertEquals("2/3", text(cards, R.id.tvCountQuestion));
		swipe(cards, 50, 400);
		assertEquals("1/3", text(cards, R.id.tvCountQuestion));
	}

	@Test
	public void multipleChoiceAnswersShowWhetherTheyAreCorrect() throws Exception {
		bought(SAAB);
		select(52);
		QuestionActivity cards = cards();
		WebView view = (WebView) cards.findViewById(R.id.wvQuestions);
		// Answers are links that the web view client handles. The test calls
		// shouldOverrideUrlLoading as a tap would, since nothing is rendered to tap.
		assertTrue(page(cards).contains("<a href=link:\\questions.html?ACTION=ANSWER&ANSWERID=5401"));

		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "link:\\questions.html?ACTION=ANSWER&ANSWERID=5401");
		// Choosing the right answer shows Correct, counts it, and marks that answer green.
		assertTrue(page(cards).contains("<center>Correct</center>"));
		assertTrue(page(cards).contains("(1 correct, 0 incorrect)"));
		assertTrue(page(cards).contains("background-color:#32CD32;padding:10px;position:relative\">25000 ft"));

		// A multiple-choice card moves on in one press
		click(cards, R.id.btnNextQuestion);
		assertEquals("2/3", text(cards, R.id.tvCountQuestion));
		// Choosing a wrong answer on the next card marks it red and the right one green. The tally
		// carries over from the first card, giving 1 correct and 1 incorrect.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "link:\\questions.html?ACTION=ANSWER&ANSWERID=5411");
		assertTrue(page(cards).contains("<center>Incorrect</center>"));
		assertTrue(page(cards).contains("(1 correct, 1 incorrect)"));
		assertTrue(page(cards).contains("background-color:#FF4040;padding:10px;position:relative\">20 kt"));
		assertTrue(page(cards).contains("background-color:#32CD32;padding:10px;position:relative\">35 kt"));
	}

	@Test
	public void theEndOfTheListWrapsOrReturnsToTheMenu() throws Exception {
		bought(SAAB);
		select(52);
		// With cycling on, three Next presses over three multiple-choice cards go 1, 2, 3 and back
		// to 1.
		RRApplication.mUserTest.setCycleThroughCards(true);
		QuestionActivity cards = cards();
		for (int i = 0; i < 3; i++) {
			click(cards, R.id.btnNextQuestion);
		}
		assertEquals("1/3", text(cards, R.id.tvCountQuestion));

		RRApplication.mUserTest.setCycleThroughCards(false);
		cards = cards();
		for (int i = 0; i < 3; i++) {
			click(cards, R.id.btnNextQuestion);
		}
		// With cycling off, pressing Next on the last card returns to the menu and finishes the
		// screen.
		assertEquals(MainMenuActivity.class.getName(), started(cards));
		assertTrue(cards.isFinishing());
	}

	@Test
	public void boughtContentIsNarrowedBySearchFlagsAndOrder() {
		bought(SAAB);
		select(51, 52);
		// DatabaseHelper reads the chapters, order and flags from mUserTest, so changing those
		// between calls changes its results.
		DatabaseHelper db = new DatabaseHelper(app);
		int[] inOrder = ids(db.fetchQuestionsIDAirCards(""));
		// 40 Systems cards plus 3 Limitations cards give 43, in ascending ID order when not
		// random.
		assertEquals(43, inOrder.length);
		for (int i = 1; i < inOrder.length; i++) {
			assertTrue(inOrder[i - 1] < inOrder[i]);
		}
		RRApplication.mUserTest.setRandomOrder(true);
		int[] shuffled = ids(db.fetchQuestionsIDAirCards(""));
		assertEquals(43, shuffled.length);
		assertFalse(java.util.Arrays.equals(inOrder, shuffled));
		// The demo query gives the same 3 cards as the demo screen.
		int[] demo = ids(db.LimitationQuestionsInDemoMode());
		assertEquals(3, demo.length);

		RRApplication.mUserTest.setRandomOrder(false);
		// Bought, "hydraulic" matches 4 cards, against 1 in demo mode.
		assertEquals(4, db.fetchQuestionsIDAirCards("hydraulic").length);
		assertEquals(502, db.fetchQuestionsIDAirCards("cabin pressure")[0].getQuestionID());
		// After 541 is flagged, flagged-only leaves just that card.
		db.changeFlaggedQuestion(true, 541);
		RRApplication.mUserTest.setShowFlaggedOnly(true);
		assertEquals(541, db.fetchQuestionsIDAirCards("")[0].getQuestionID());
		assertEquals(1, db.fetchQuestionsIDAirCards("").length);
	}

	@Test
	public void flagFontSizeReportAndBackToMenu() throws Exception {
		bought(SAAB);
		select(52);
		QuestionActivity cards = cards();
		DatabaseHelper db = new DatabaseHelper(app);
		// The first card's ID is kept for the flag checks and the report URL.
		int first = RRApplication.mUserTest.mQuestions[0].getQuestionID();

		click(cards, R.id.btnFlagQuestion);
		assertTrue(db.fetchFlaggedQuestion(first));
		click(cards, R.id.btnFlagQuestion);
		assertFalse(db.fetchFlaggedQuestion(first));

		// The slider's progress is saved under FontSize (read back with 4 as the default), and the
		// page is redrawn at that size.
		click(cards, R.id.btnFontSize);
		Dialog slider = ShadowDialog.getLatestDialog();
		((SeekBar) slider.findViewById(R.id.seekbar)).setProgress(6);
		slider.findViewById(R.id.setButton).performClick();
		assertEquals(6, app.getSharedPreferences("FontSize", 0).getInt("FontSize", 4));
		assertTrue(page(cards).startsWith("<font size=6>"));

		// Reporting opens a web page with ACTION_VIEW, and the question's ID is in the query.
		click(cards, R.id.btnReportQuestion);
		Intent report = shadowOf(cards).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, report.getAction());
		assertTrue(report.getDataString().contains("issue.asp?qid=" + first + "&"));

		click(cards, R.id.btnBackToMenu);
		assertEquals(MainMenuActivity.class.getName(), started(cards));
		assertTrue(cards.isFinishing());
	}

	@Test
	public void noCardsShowTheDialogBackToTheMenu() throws Exception {
		select(52);
		// With no card in chapter 52 flagged, flagged-only leaves nothing, so the screen shows a
		// dialog instead of a count.
		RRApplication.mUserTest.setShowFlaggedOnly(true);
		QuestionActivity cards = cards();
		AlertDialog none = waitForDialog();
		assertEquals("No questions to show for current settings set. Going back to menu", shadowOf(none).getMessage().toString());
		clickButton(none, AlertDialog.BUTTON_POSITIVE);
		assertEquals(MainMenuActivity.class.getName(), started(cards));
	}

	// ---- question list ----

	@Test
	public void theQuestionListJumpsToACardAndFlagsIt() throws Exception {
		bought(SAAB);
		select(51);
		QuestionActivity cards = cards();
		// The question list replaces the cards screen, which finishes.
		click(cards, R.id.btnQuestionList);
		assertEquals(QuestionGridActivity.class.getName(), started(cards));
		assertTrue(cards.isFinishing());

		QuestionGridActivity list = open(QuestionGridActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.questionList);
		// The list holds all 40 Systems cards, and row 0 is question 500.
		assertEquals(40, rows.getAdapter().getCount());
		QuestionGridAdapter.ViewHolder row = (QuestionGridAdapter.ViewHolder) rows.getAdapter().getView(0, null, rows).getTag();
		assertEquals("Which light shows the generator is off line? ", row.questionText.getText().toString());

		// The flag in a row toggles the question's flag in the database.
		row.flag.performClick();
		assertTrue(new DatabaseHelper(app).fetchFlaggedQuestion(500));
		row.flag.performClick();
		assertFalse(new DatabaseHelper(app).fetchFlaggedQuestion(500));

		row = (QuestionGridAdapter.ViewHolder) rows.getAdapter().getView(4, null, rows).getTag();
		// Numbers are shown one-based, so row 4 reads "5" and jumps to index 4, shown as 5/40.
		assertEquals("5", row.questionNumber.getText().toString());
		row.questionNumber.performClick();
		Intent jump = shadowOf(list).getNextStartedActivity();
		assertEquals(4, jump.getIntExtra("currentQuestion", -1));
		cards = cards(jump);
		assertEquals("5/40", text(cards, R.id.tvCountQuestion));
		assertTrue(page(cards).contains("Systems question 4:"));

		click(list, R.id.btnDone);
		Intent done = shadowOf(list).getNextStartedActivity();
		assertEquals(QuestionActivity.class.getName(), done.getComponent().getClassName());
		// Done goes back to the cards and is marked as coming from the question list, unlike a run
		// started from topics.
		assertTrue(done.getBooleanExtra("fromQuestionList", false));
	}
}
