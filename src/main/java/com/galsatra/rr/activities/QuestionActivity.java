/*
 * Shows a deck of study cards one at a time in a WebView and lets the user step through, flip,
 * flag, report and save them. onResume, onConfigurationChanged and onNewIntent each rebuild the
 * layout and then call ShowProgressDialog. That method binds the views, loads the question list
 * into the shared RRApplication.mUserTest on a background thread and, back on the UI thread,
 * renders the current card. Every render goes through getFormatedQuestionAnswer, which builds HTML
 * in the field sb and passes it to showWebView for image, tag and font processing. mIndex and
 * mTextIsQuestion pick the card and its side, and a tap on a multiple-choice answer comes back
 * through WebViewHandler as an answer ID that triggers a fresh render.
 */
package com.galsatra.rr.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galsatra.aircards.R;
import com.galsatra.rr.aplication.RRApplication;
import com.galsatra.rr.database.DatabaseHelper;
import com.galsatra.rr.dialogs.SliderDialog;
import com.galsatra.rr.helpers.SimpleGestureFilter;
import com.galsatra.rr.models.Answer;
import com.galsatra.rr.utils.PurchaseHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuestionActivity extends Activity implements SimpleGestureFilter.SimpleGestureListener {
	
	/**
	 * Bound by initQuestionOptionsButton after each setContentView, so they always refer to the
	 * views of the layout set most recently by that path.
	 */
	private ImageButton mQAFlip, mBackToMenu, mFlagQuestion,mNextQuestion, mPreviousQuestion,mQuestionList, mSaveSession,
	mReportQuestion, mBuyNow,mFontSize;
	
	private TextView mCountQuestions, mChapterListAC, mChapterListRR;

	private  DatabaseHelper mDatabaseHelper;	
	private boolean isAnyQuestionToShow;		// if have to show any question
	private int mCount = 0;		// number of questions to show
	private int mIndex = 0; // index of the current question
	/**
	 * HTML under construction for the current card, written by AddBackground, AddTextInHtml,
	 * setAnswerInHtml and setCorrectnesInHtml; getFormatedQuestionAnswer replaces it at the start
	 * of every render.
	 */
	@SuppressWarnings({ "unused", "null" })
	private StringBuilder  sb;
	/**
	 * Running tallies shown in the correctness panel. They grow on each graded render and are
	 * never reset in this class, so they span every card answered while the activity instance
	 * lives.
	 */
	public int mUserIncorrectAnswer=0,mUserCorrectAnswer=0;
	private TestWindowState mTagleQuestionAnswer; //hold state of question answer flip button
	private QuestionActivity mActivity;
	private ImageView mRRLogo,mAirNameImage;
	private RelativeLayout mChapterLayout;
	/**
	 * Answers of the current multiple-choice card, filled by getFormatedQuestionAnswer and indexed
	 * by setAnswerInHtml.
	 */
	private Answer[] mAnswerArray; 
	/**
	 * Answer ID chosen by the user, or 0 for none. WebViewHandler sets it from the tapped link,
	 * and getFormatedQuestionAnswer resets it to 0 after grading, so the next render shows the
	 * card unanswered again.
	 */
	private int mSelectAnswerID;
	private WebView mWebViewQuestion;
	private boolean fromQuestionList; // check if we need to continue with last question
	private boolean mTextIsQuestion;		//show Question or Answer
	private boolean mCycleTroughtCards; // when at the end of question list, initialize question window from beginning
	/**
	 * True shows the question as the front of a card, false shows the answer first; toggled by the
	 * flip buttons.
	 */
	private boolean mQA = true; 
	
	//SharedPreferences 
	private static SharedPreferences rotorRotation,customizeData,fontSize;
	public static boolean mSliderDialogFlag;
	
	/**
	 * Recreated on every rebuild with this activity as listener, so swipes and double taps arrive
	 * at onSwipe and onDoubleTap.
	 */
	private SimpleGestureFilter detector;
	
	public enum TestWindowState{
		AnswerVisible,
		QuestionVisible
		}

		// onCreate
		@Override
		public void onCreate(Bundle savedInstanceState) {
		// Without a "fromQuestionList" extra the shared question list is cleared, which makes
		// isAnyQuestionToShow load a fresh list for AirCards. With it, the list is kept and mIndex
		// resumes at the passed "currentQuestion" position. extra is only read there when
		// fromQuestionList is true, and that can only be true when extra was non-null.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.question_activity);
		mIndex = 0;
		mTextIsQuestion = true;
		mSliderDialogFlag = false;
		mActivity = this;
				
		// if we came back from question list 
		fromQuestionList = false;
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			fromQuestionList = extra.getBoolean("fromQuestionList");
		}
	
		
		if (fromQuestionList) {
			mIndex = extra.getInt("currentQuestion");
		} else {
			RRApplication.mUserTest.mQuestions = null;
		}

	}
		
		/**
		 * Rebuilds the whole screen on each resume. initDatabaseHelper must run before
		 * ShowProgressDialog, because binding the buttons already queries the database for the
		 * product and group. initWebView must also come first, because the render at the end of
		 * loading writes into mWebViewQuestion.
		 */
		@Override
		public void onResume() {
			super.onResume();
			setContentView(R.layout.question_activity);
			setScreenOrientation();
			initActivity();
			initDatabaseHelper();
			initWebView();
			ShowProgressDialog();	
			
			detector =	new SimpleGestureFilter(this,this);
			
		}

		/**
		 * Every touch goes to the gesture detector first and then on to the normal dispatch, so
		 * swipes are seen while the WebView and buttons still get their clicks.
		 */
		@Override
		public boolean dispatchTouchEvent(MotionEvent ev){
			        detector.onTouchEvent(ev);
			        return super.dispatchTouchEvent(ev);
		}
	
		@Override
		public void onSwipe(int direction) {
		    // A swipe right goes back and a swipe left goes forward. Swipes have an effect only in
		    // AirCards.
		    switch (direction) {
		    case SimpleGestureFilter.SWIPE_RIGHT : if(RRApplication.isAppAirCards)goToPreviousQuestion();
		        break;
		    case SimpleGestureFilter.SWIPE_LEFT :  if(RRApplication.isAppAirCards)goToNextQuestion();
		        break;
		    }
		}

		@Override
		public void onDoubleTap() {
		    // Only shows a short toast; a double tap changes no state.
		    Toast.makeText(this, "Double Tap", Toast.LENGTH_SHORT).show();
		}
		
		
		
		@Override
		public void onBackPressed() {
			// Back steps to the previous card instead of leaving. On the first card it wraps to
			// the last, so this screen is left only through the menu, list or purchase buttons.
			goToPreviousQuestion();	
		}
		
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Repeats the onResume sequence so the new layout resource for the changed configuration
		// is inflated and rebound. For AirCards the kept question list is reused, while outside
		// AirCards it is reloaded unless fromQuestionList is set.
		setContentView(R.layout.question_activity);
		setScreenOrientation();
		initActivity();
		initDatabaseHelper();
		initWebView();
		ShowProgressDialog();
		
		detector =	new SimpleGestureFilter(this,this);
		}
		// ensure that when we back from other activity we don't need to  
		// recreate this activity
		@Override
		protected void onNewIntent(Intent intent) {
		    // setIntent makes later getIntent calls return this intent. mIndex and
		    // fromQuestionList keep their current values because the new extras are not read here,
		    // and initWebView is not part of this sequence.
		    setIntent(intent);
		    setContentView(R.layout.question_activity);
		    setScreenOrientation();
		    initActivity();
		    initDatabaseHelper();
		    ShowProgressDialog();	
		}

		// initialize Database Helper
		private void initDatabaseHelper() {
			// A new helper is created on each rebuild; every database call in this class goes
			// through the latest one.
			mDatabaseHelper = new DatabaseHelper(this);
		}
		
		// initialize window state and custom data
		private void initActivity() {
			// Each rebuild resets the window state to question-visible and rereads the cycling
			// option. The "customData" preferences are read here for InsertTegInText's custom tag
			// values.
			mTagleQuestionAnswer = TestWindowState.QuestionVisible;
			mCycleTroughtCards = RRApplication.mUserTest.getCycleThroughCards(); 
			customizeData = getSharedPreferences("customData", MODE_PRIVATE);		
		}

		// initialize question button
		private void initQuestionOptionsButton() {
			// Needs mDatabaseHelper, because the purchase check and the logo lookup query it. The
			// buy button is always hidden here.
			mQAFlip = (ImageButton) findViewById(R.id.btnQAFlip);
			mBackToMenu = (ImageButton) findViewById(R.id.btnBackToMenu);
			mFlagQuestion = (ImageButton) findViewById(R.id.btnFlagQuestion);
			mCountQuestions = (TextView) findViewById(R.id.tvCountQuestion);
			mNextQuestion = (ImageButton) findViewById(R.id.btnNextQuestion);
			mPreviousQuestion = (ImageButton) findViewById(R.id.btnPreviousQuestion);
			mQuestionList = (ImageButton) findViewById(R.id.btnQuestionList);
			mSaveSession = (ImageButton) findViewById(R.id.btnSave);
			mReportQuestion = (ImageButton) findViewById(R.id.btnReportQuestion);
			mChapterListAC = (TextView) findViewById(R.id.tvChapter);
			mChapterListRR = (TextView) findViewById(R.id.tvChapterRR);
			mRRLogo = (ImageView) findViewById(R.id.RideReadyLogo);
			mAirNameImage = (ImageView) findViewById(R.id.airNameImage);
			
			mBuyNow = (ImageButton) findViewById(R.id.btnBuyNow);
			mBuyNow.setVisibility(View.GONE);
		    
			
			// In AirCards with a purchased product, the card panel is stretched across the width
			// and pinned between the two navigation panels. The flip button is hidden in AirCards
			// whether or not the product is purchased.
			if (RRApplication.isAppAirCards) {
				if (PurchaseHelper.isPurchased(this,mDatabaseHelper.fetchProductId())) {
					RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.QuestionAnswerPanel);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.ABOVE, R.id.NavigationPanel2);
					params.addRule(RelativeLayout.BELOW, R.id.NavigationPanel1);
					relativeLayout.setLayoutParams(params);
				}
				mQAFlip.setVisibility(View.INVISIBLE);
			}

			mFontSize = (ImageButton)findViewById(R.id.btnFontSize);
		    intLogoImage();
		}

		// initialize logo
		private void intLogoImage() {
			// AirCards replaces the RideReady logo with a name image stored in the database for
			// the current group, decoded from its bytes. If no image is stored the view stays as
			// inflated; outside AirCards the name image is hidden.
			if(RRApplication.isAppAirCards){
				mRRLogo.setVisibility(View.INVISIBLE);
				int mGroupID = mDatabaseHelper.fetchGroupID();
				byte[] settingName =  mDatabaseHelper.fetchImage("settingsname", mGroupID);
				if(settingName != null) 
					mAirNameImage.setImageBitmap(BitmapFactory.decodeByteArray(settingName,0,settingName.length));
			}else{
				mAirNameImage.setVisibility(View.INVISIBLE);
			}
		    
		}
		
		/**
		 * Small, normal and large screens are locked to portrait. Other size classes, such as
		 * xlarge, keep whatever orientation the system chooses.
		 */
		private void setScreenOrientation() {
			// allow activity to be only on portrait screen orientation if screen less than 7"
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL
					|| (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL
					|| (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

		// set listeners for primary button
		private void setListenersForPrimaryOptionsButton() {
			// Called only after a non-empty question list is loaded, so the buttons do nothing
			// while the list is being built or when it is empty.
			mQAFlip.setOnClickListener(QAFlipButtonListener);
			mBackToMenu.setOnClickListener(backToMenuButtonListener);
			mFlagQuestion.setOnClickListener(flagQuestionButtonListener);
			mNextQuestion.setOnClickListener(nextQuestionButtonListener);
			mPreviousQuestion.setOnClickListener(previousQuestionButtonListener);
			mQuestionList.setOnClickListener(QuestionListButtonListener);
			mSaveSession.setOnClickListener(SaveSessionButtonListener);
			mReportQuestion.setOnClickListener(ReportQuestionButtonListener);
			mBuyNow.setOnClickListener(BuyNowButtonListener);
			mFontSize.setOnClickListener(FontSizeButtonListener);
		}

		/**
		 * Shows a 1-based position: mIndex 0 of 12 cards reads "1/12".
		 */
		private void setCountQuestions() {
			int mCountCurrent = mIndex+1;
			mCountQuestions.setText(mCountCurrent + "/" + mCount);
		}

		/**
		 * The chapter is looked up from the current question's ID and shown in the AirCards or
		 * RideReady label, whichever this app uses.
		 */
		private void setChapterName() {
			String mChapterName = mDatabaseHelper.fetchChapterNameByQuestionID(RRApplication.mUserTest.mQuestions[mIndex].getQuestionID());
			if (RRApplication.isAppAirCards) {
				mChapterListAC.setVisibility(View.VISIBLE);
				mChapterListAC.setText(mChapterName);
			}else{
				mChapterListRR.setVisibility(View.VISIBLE);
				mChapterListRR.setText(mChapterName);
			}
		}

		/**
		 * A multiple-choice AirCards card takes one step per press. Any other card takes two: from
		 * mIndex 3 showing the question, the first press leaves mIndex at 3 and shows question
		 * plus answer, and the second press shows the question of card 4.
		 */
		private void goToNextQuestion(){
			boolean exitTest = false;
			
			if ((RRApplication.mUserTest.mQuestions[mIndex].getMultichoise() == 1) && RRApplication.isAppAirCards)
			{
				mTextIsQuestion = true;
				mIndex++;
			}else{
				if(mTextIsQuestion)
				{
					mTextIsQuestion = false;
				}else{
					mTextIsQuestion = true; 
					mIndex++;
				}
			}
			
			// Past the last card, the index wraps to 0 if cycling is on. Otherwise this screen
			// closes and the main menu opens; nothing is redrawn, because mIndex is out of range.
			if (mIndex > mCount-1) {
				if(mCycleTroughtCards)
				{
					mIndex = 0;
				}else{
					exitTest = true;
					finish();
					Intent mainMenu = new Intent(getApplicationContext(),MainMenuActivity.class);
					mainMenu.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(mainMenu);
				}
			}

			if (!exitTest) {
				getFormatedQuestionAnswer();
				setChapterName();
				setCountQuestions();
			}
		}
		
		/**
		 * Always goes back a whole card and shows its question side. With 10 cards, going back
		 * from mIndex 0 lands on mIndex 9.
		 */
		private void goToPreviousQuestion(){
			mTextIsQuestion = true;
			mIndex--;
			if (mIndex < 0) {
				mIndex = mCount - 1;
			}
			getFormatedQuestionAnswer();
			setChapterName();
			setCountQuestions();

		}

		// load questions for the current settings and check if we have any questions to show
		private void isAnyQuestionToShow() {
					
			// Runs on the background thread started by ShowProgressDialog, so it only touches the
			// database and fields, never views. For AirCards the list is loaded only when none is
			// kept: a purchased product gets all questions matching the search term, otherwise the
			// demo-limited set is used.
			if(RRApplication.isAppAirCards){
				if (!fromQuestionList && RRApplication.mUserTest.mQuestions == null){
			
				if (PurchaseHelper.isPurchased(this, mDatabaseHelper.fetchProductId()))
				{
					RRApplication.mUserTest.mQuestions = mDatabaseHelper.fetchQuestionsIDAirCards(
							RRApplication.mUserTest.getSearchTerm());
					}
					else
					{
					RRApplication.mUserTest.mQuestions = mDatabaseHelper.LimitationQuestionsInDemoMode();
					}
				}
			}else{
			
			// Outside AirCards the list comes from the selected test, aircraft, flagged-only and
			// random-order settings. A non-empty search term further filters that list, and coming
			// from the question list keeps the existing one.
			if (RRApplication.mUserTest.getSearchTerm().isEmpty())
				{
				if (!fromQuestionList){
				RRApplication.mUserTest.mQuestions = mDatabaseHelper.fetchQuestionsID
						(RRApplication.mUserTest.getSelectedTestID(),
								RRApplication.mUserTest.getSelectedAirID(),
								RRApplication.mUserTest.getShowFlaggedOnly(),
								RRApplication.mUserTest.getRandomOrder());
				}
			}
			else if (!fromQuestionList)
				{
						RRApplication.mUserTest.mQuestions =
						mDatabaseHelper.fetchQuestionsIdBySearchTerm(RRApplication.mUserTest.getSearchTerm(),
								mDatabaseHelper.fetchQuestionsID
						(RRApplication.mUserTest.getSelectedTestID(),
								RRApplication.mUserTest.getSelectedAirID(),
								RRApplication.mUserTest.getShowFlaggedOnly(),
								RRApplication.mUserTest.getRandomOrder()));
				
				}
			}

			// mCount is the length of whichever list is now shared; a zero length makes
			// ShowProgressDialog show the "no questions" alert instead of a card.
			mCount = RRApplication.mUserTest.mQuestions.length;

			if (mCount == 0) {
				isAnyQuestionToShow = false;
			} else {
				isAnyQuestionToShow = true;
			}
		}

		// format Question or Answer as html and render it to webView
		public void getFormatedQuestionAnswer(){
			// A multiple-choice card in AirCards is rendered as the question with tappable
			// answers, or graded once an answer ID is set. Any other card shows one panel, or two
			// when mTextIsQuestion is false. Either way the flag icon is refreshed from the
			// database before the page is loaded.
			String formatedString = "";
			sb = new StringBuilder();
			if ((RRApplication.mUserTest.mQuestions[mIndex].getMultichoise() == 1)&& RRApplication.isAppAirCards ) {
				AddBackground("#FFFAFA");
				AddTextInHtml(mDatabaseHelper.fetchQuestionsTextByID(RRApplication.mUserTest.mQuestions[mIndex].getQuestionID()));
					
				mAnswerArray = mDatabaseHelper.fetchAnswerTextInMultiChoiseQuestion(RRApplication.mUserTest.mQuestions[mIndex].getQuestionID());
				int mSizeAnswer = mAnswerArray.length;
				boolean mCorrectAnswer = false;
				// Unanswered: every answer is drawn grey and as a link carrying its own ID, which
				// WebViewHandler reads back when tapped.
				if (mSelectAnswerID == 0) //user didn't select any answer
				{
					for (int i = 0; i< mSizeAnswer; i++)
					{
					    setAnswerInHtml("#E8E8E8",i,true);
					}
				}//user select answer
				else
				{	
					for (int i = 0; i< mSizeAnswer; i++)
					{
						// Right answer: only the chosen one turns green and the correct tally
						// rises by one. Wrong answer: every correct answer turns green and adds
						// one to the incorrect tally, the chosen one turns red, and the rest stay
						// grey. For example, with answers 11, 12 and 13, where 12 is correct and
						// 13 was chosen, they render grey, green and red.
						if(mDatabaseHelper.IsAnswerCorrect(mSelectAnswerID)) 
						{
							if (mSelectAnswerID == mAnswerArray[i].getAnswerID())
							{
								setAnswerInHtml("#32CD32",i,false);
								mUserCorrectAnswer++;
							}
							else
							{
								setAnswerInHtml("#E8E8E8",i,false);
							}
							mCorrectAnswer = true;
						}
						else 
						{
							if (mDatabaseHelper.IsAnswerCorrect(mAnswerArray[i].getAnswerID()))
							{
								setAnswerInHtml("#32CD32",i,false);
								mUserIncorrectAnswer++;
							}
							if (mSelectAnswerID == mAnswerArray[i].getAnswerID())
							{
								setAnswerInHtml("#FF4040",i,false);
							} 
							else
							{
								if ((!mDatabaseHelper.IsAnswerCorrect(mAnswerArray[i].getAnswerID()))
										&& (mSelectAnswerID != mAnswerArray[i].getAnswerID()))
								{
									setAnswerInHtml("#E8E8E8",i,false);
								}
							}
							mCorrectAnswer = false;
						}
					}
					sb.append("</div></br></br>");
					setCorrectnesInHtml(mCorrectAnswer);
				}
				// Clearing the selection here means that revisiting this card, by navigation or a
				// rotation, shows it unanswered again rather than re-grading and recounting.
				mSelectAnswerID = 0;
				sb.append("</body></html>");
			    formatedString = sb.toString();
			} 
	         else 
	         {
				// mQA shows the question first; the flip button clears it to show the answer first.
				if(mTextIsQuestion)
				{
					AddBackground("#FFFAFA");
					sb.append("<br/>");
					sb.append("<br/>");
					AddTextInHtml(mQA ? mDatabaseHelper.fetchQuestionsTextByID(
							RRApplication.mUserTest.mQuestions[mIndex].getQuestionID())
							: mDatabaseHelper.fethAnswerForQuestionWethID(RRApplication.mUserTest.mQuestions[mIndex].getQuestionID()));
					sb.append("<br/>");
					sb.append("</div>");
					sb.append("<br/>");
					sb.append("<br/>");
			    	formatedString = sb.toString();
				}
				else
				{
					// The answer side draws two panels: the front, chosen by mQA, followed by the
					// other side. With mQA true that is question then answer; after a flip it is
					// answer then question.
					AddBackground("#FFFAFA");
					sb.append("<br/>");
					sb.append("<br/>");
					AddTextInHtml(mQA ? mDatabaseHelper.fetchQuestionsTextByID(RRApplication.mUserTest.mQuestions[mIndex].getQuestionID())
							: mDatabaseHelper.fethAnswerForQuestionWethID(RRApplication.mUserTest.mQuestions[mIndex].getQuestionID()));
					sb.append("<br/>");
					sb.append("</div>");
					sb.append("<br/>");
					sb.append("<br/>");
			        
					AddBackground("#FFFAFA");
					sb.append("<br/>");
					sb.append("<br/>");
					AddTextInHtml(mQA ? mDatabaseHelper.fethAnswerForQuestionWethID(RRApplication.mUserTest.mQuestions[mIndex].getQuestionID())
							: mDatabaseHelper.fetchQuestionsTextByID(RRApplication.mUserTest.mQuestions[mIndex].getQuestionID()));
					sb.append("<br/>");
					sb.append("</div>");
					sb.append("<br/>");
					sb.append("<br/>");
					formatedString = sb.toString();
				}   
			}

			// The flag is reread from the database on every render, so the icon matches the stored
			// state even if the card's in-memory flag was stale.
			RRApplication.mUserTest.mQuestions[mIndex].setTagleFlag(
					mDatabaseHelper.fetchFlaggedQuestion(RRApplication.mUserTest.mQuestions[mIndex].getQuestionID()));
			if (RRApplication.mUserTest.mQuestions[mIndex].getTagleFlag() == false) {
				mFlagQuestion.setBackgroundResource(R.drawable.flagged_off);
			} else {
				mFlagQuestion.setBackgroundResource(R.drawable.flagged_on);
			}
			showWebView(formatedString);
		}
		
		// initialize webView
		private void initWebView(){
			
			// Built-in zoom controls and JavaScript are turned on, and WebViewHandler receives the
			// answer links generated by setAnswerInHtml.
			mWebViewQuestion = (WebView) findViewById(R.id.wvQuestions);
			mWebViewQuestion.getSettings().setBuiltInZoomControls(true);
			mWebViewQuestion.getSettings().setJavaScriptEnabled(true);
			mWebViewQuestion.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			
			WebViewHandler mWebViewHandle = new WebViewHandler();
			mWebViewQuestion.setWebViewClient(mWebViewHandle);

		}
		
		// show webView with format string
		private void showWebView(String pString) {	
			    // Order matters: image tokens become inline images first, then dollar or percent
			    // tags are substituted, and finally the whole page is wrapped at the saved font
			    // size. That size defaults to 4 and is the same preference the font-size dialog
			    // edits. The page is loaded with no base URL.
			    StringBuilder sbWithImage = InsertImageNameInText(new StringBuilder(pString));
			    StringBuilder sbWithTeg = InsertTegInText(sbWithImage);
			    mWebViewQuestion.setBackgroundColor(Color.TRANSPARENT);
				String mSavedFont = "FontSize";
				fontSize = getSharedPreferences(mSavedFont, MODE_PRIVATE);
				int mSizeFont = fontSize.getInt(mSavedFont, 4);
				String str = correctTextSize(sbWithTeg.toString(),mSizeFont);
				mWebViewQuestion.loadDataWithBaseURL(null, str,"text/html", "UTF-8","about:blank");
		}
		
		/**
		 * Opens a new html and body, a rounded panel div in the given color, and a black
		 * undecorated anchor. Callers close the panel div afterwards, while the anchor is left
		 * open.
		 */
		private void AddBackground(String pBackgroundColor) {
			sb.append("<html><head></head><body>");
			sb.append("<div style=\"border-radius:10px;border-color:#E8E8E8;");
			sb.append("background-color:"+pBackgroundColor+";padding:10px;position:relative\">");
			sb.append("<a style=\"text-decoration:none;color:#000000;font-family: 'Times New Roman'\">");
		}

		private void AddTextInHtml(String pText) {
			sb.append("<div style=\"font-family: 'Times New Roman'\">" + pText + "</div>");
			sb.append("<br/>");
		}
		
		/**
		 * Adds a green "Correct" or red "Incorrect" panel with the running tallies, for example
		 * "(3 correct, 1 incorrect)".
		 */
		private void setCorrectnesInHtml(boolean correctness){
			if (correctness) {
				AddBackground("#32CD32");
				sb.append("<div style=\"font-size: 16pt;color:#008B00;font-family: 'Times New Roman'\"><center>Correct</center></div>");
				sb.append("<div style=\"font-size: 12pt;color:#1C1C1C;font-family: 'Times New Roman'\"><center>("+mUserCorrectAnswer+" correct, "+mUserIncorrectAnswer+" incorrect)</center></div>");
				sb.append("<br/>");
				sb.append("</div>");
			} else {
				AddBackground("#FF4040");
				sb.append("<div style=\"font-size: 16pt;color:#B22222;font-family: 'Times New Roman'\"><center>Incorrect</center></div>");
				sb.append("<div style=\"font-size: 12pt;color:#1C1C1C;font-family: 'Times New Roman'\"><center>("+mUserCorrectAnswer+" correct, "+mUserIncorrectAnswer+" incorrect)</center></div>");
				sb.append("<br/>");
				sb.append("</div>");
			}
		}

		/**
		 * Wraps the finished page, html tags included, in a font size and bold: size 4 gives
		 * "<font size=4><b> page </b></font>". The local sb hides the field of the same name, so
		 * the card's builder is not touched.
		 */
		private String correctTextSize(String pString,int mNewSize) {
				StringBuilder  sb = new StringBuilder();
				sb.append("<font size="+mNewSize+">");
				sb.append("<b> "+pString+" </b>");
				sb.append("</font>");
			return sb.toString();
		}

		/**
		 * With pLink, the anchor's target ends in ANSWERID= followed by the answer ID, and
		 * WebViewHandler parses the number after the last '='. Without it, the answer is plain
		 * text, as on graded cards.
		 */
		@SuppressWarnings("deprecation")
		private void setAnswerInHtml(String pBackgroundColor,int pIndex,boolean pLink) {
			if (pLink)
			{
			sb.append("<a href=link:\\questions.html?ACTION=ANSWER&ANSWERID=");
			sb.append(mAnswerArray[pIndex].getAnswerID());
			}
			else
			{
			sb.append("<a ");
			}

			sb.append(" style=\"text-decoration:none;color:#000000;font-family: 'Times New Roman'\">");
			sb.append("<div style=\"border-radius:10px;border-color:"+pBackgroundColor+";background-color:"+pBackgroundColor+";padding:10px;position:relative\">");
			sb.append(mAnswerArray[pIndex].getAnswerText());
			sb.append("</div></a>");
			sb.append("<br/>");
		}
		
		/**
		 * Finds each "{{...}}" token, which may span lines, upper-cases it and strips "{{IMAGE"
		 * and "}}" to get the image key, so "{{imageLogo}}" looks up "LOGO". A stored image
		 * replaces the token with an inline base64 PNG tag. Edits are made in place on pString,
		 * since newStr is the same builder.
		 */
		private StringBuilder InsertImageNameInText(StringBuilder pString) {
		   Pattern objPattern  = Pattern.compile("\\{\\{(.|\\n)*?\\}\\}");
		   StringBuilder newStr;
		   byte[] decodedString;
		   
		   String iteratorString = null;
		   Matcher objMatcher = objPattern.matcher(pString);
		   while (objMatcher.find()) {
			   iteratorString = objMatcher.group();
			   iteratorString =  iteratorString.toUpperCase().replace("{{IMAGE", "");
			   iteratorString =  iteratorString.replace("}}", "");
			   decodedString = mDatabaseHelper.fetchImage(iteratorString);
			   if (decodedString != null) {
				   String encodedImage = Base64.encodeToString(decodedString, Base64.DEFAULT);
			      try {
						newStr = pString;
						int index = newStr.indexOf(objMatcher.group());
						newStr.replace(index, index + objMatcher.group().length(), "");
						String newSubstr = "<img src="+"\""+"data:image/png;base64,"+encodedImage+"\"/>";
						newStr.insert(index, newSubstr);
					} catch (Exception e) {
					}
			       // The builder has just changed length, so a fresh matcher scans from the start.
			       // This ends because each found token is either turned into an image tag or
			       // removed, and neither matches the pattern again.
			       objMatcher = objPattern.matcher(pString);
			   } 
			   else 
			   {
			       // A token with no stored image is removed, and scanning restarts as above.
			       pString.replace(objMatcher.start(), objMatcher.end(), "");
			       objMatcher = objPattern.matcher(pString);
			   }
		   }
		return pString;
		}
		
		/**
		 * For aircraft type 2, each "$...$" tag that has no '$' or '.' inside is replaced.
		 * "$AIRCRAFT$" becomes the selected aircraft's name. Any other tag becomes the customData
		 * string stored under the tag plus the aircraft ID, for example "$TAIL$7" for aircraft 7,
		 * or empty if none is saved. Other types go through the percent-token substitution
		 * instead.
		 */
		private StringBuilder InsertTegInText(StringBuilder pString) {
		   Pattern objPattern;
		   StringBuilder newStr;
		   
			// replace dollar tags for aircraft type 2
		    if (RRApplication.mUserTest.getAircraftType() == 2){
		    	objPattern = Pattern.compile("\\$[^$.]*\\$");
			   String iteratorString = null;
			   Matcher objMatcher = objPattern.matcher(pString);
			   while (objMatcher.find()) {
				   iteratorString = objMatcher.group();
				   if ( iteratorString!= null) {
				      try {
							newStr = pString;
							int index = newStr.indexOf(objMatcher.group());
							newStr.replace(index, index + objMatcher.group().length(), "");
							String newSubstr;
							if (iteratorString.equals("$AIRCRAFT$"))
							{
								newSubstr = mDatabaseHelper.fetchAircraftNameWithID(RRApplication.mUserTest.getSelectedAirID());
							}else
							{
								 newSubstr = customizeData.getString(iteratorString+RRApplication.mUserTest.getSelectedAirID(), "");
							}
							newStr.insert(index, newSubstr);
						} catch (Exception e) {
						}
				       // Restarts the scan from the beginning after each in-place edit, as in
				       // InsertImageNameInText.
				       objMatcher = objPattern.matcher(pString);
				   } 
				   else 
				   {
				       objMatcher.replaceFirst("");
				   }
			   }
		    }else{
					StringBuilder checkString = new StringBuilder();
					checkString.append(pString);
			    	String newString = subtituteHelicopterValuesForText(checkString.toString());
			    	pString = new StringBuilder();
	         		pString.append(newString);
	          }
				return pString;	
		}
		
		/**
		 * When the "RotorRotation" preference is on, direction words are swapped: "%LEFT% pedal"
		 * becomes "right pedal". Because the replacements lose their percent signs, a word swapped
		 * by one line is never swapped back by a later line. Each pair of tokens is distinct
		 * because of the leading '%', so "%COUNTERCLOCKWISE%" is not hit by "%CLOCKWISE%".
		 */
		private String subtituteHelicopterValuesForText(String pString){

			String sharedPrefs = "RotorRotation";
			 rotorRotation = getSharedPreferences(sharedPrefs, MODE_PRIVATE);
			 
		if  (rotorRotation.getBoolean("RotorRotation", false) )
		{
			
			pString = pString.replace("%LEFT%", "right");
            pString = pString.replace("%RIGHT%", "left");
            pString = pString.replace("%CLOCKWISE%", "counterclockwise");
            pString = pString.replace("%COUNTERCLOCKWISE%", "clockwise");
            pString = pString.replace("%UP%", "down");
            pString = pString.replace("%DOWN%", "up");
            pString = pString.replace("%MORE%", "less");
            pString = pString.replace("%LESS%", "more");
			
		}
		else
		{
		
			pString = pString.replace("%LEFT%", "left");
            pString = pString.replace("%RIGHT%", "right");
            pString = pString.replace("%CLOCKWISE%", "clockwise");
            pString = pString.replace("%COUNTERCLOCKWISE%", "counterclockwise");
            pString = pString.replace("%UP%", "up");
            pString = pString.replace("%DOWN%", "down");
            pString = pString.replace("%MORE%", "more");
            pString = pString.replace("%LESS%", "less");
	
    }
		
		return pString;
		}
	
		////////// ONCLICK LISTENERS /////////////
		// webView WebViewClient implementation
		@SuppressWarnings("unused")
		private class WebViewHandler extends WebViewClient {
         /**
          * A tapped answer link ending in "ANSWERID=57" sets mSelectAnswerID to 57, and the card
          * is then re-rendered graded against that ID.
          */
         @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) 
		    {	    	
            mSelectAnswerID = Integer.parseInt(url.substring(url.lastIndexOf("=") + 1));
            //user clicked on image which is not answer
            if (mSelectAnswerID==1000000) //Variable is huge that image will not be selected
            {
            	mSelectAnswerID = 0;
            	getFormatedQuestionAnswer();
            	return false;}
            getFormatedQuestionAnswer();
            return false;
		    }
	 		@Override 
			public void onPageFinished(WebView view, String url) 
			{ 
			}
	 		@Override
		    public void onPageStarted(WebView view, String url,Bitmap favicon) 
			{ 
		    }
	 		 
		}
		 /**
		  * Opens the slider dialog at the saved font size, default 4; showWebView reads the same
		  * preference on every render.
		  */
		 OnClickListener FontSizeButtonListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				String mSavedFont = "FontSize";
				fontSize = getSharedPreferences(mSavedFont, MODE_PRIVATE);
				int savedFontSize = fontSize.getInt("FontSize", 4);
				SliderDialog st = new SliderDialog(mActivity,savedFontSize);
				st.show();
			}
		};

		/**
		 * Closes this screen and brings the plane-selection screen to the front.
		 */
		OnClickListener BuyNowButtonListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
		     finish();		
		     Intent intent = new Intent(getApplicationContext(), PlaneSelectionActivity.class);
			 intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		     startActivity(intent);
			}
		};

		
		OnClickListener QAFlipButtonListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
		        // The flip button's image and mQA change here, and the page is redrawn with the
		        // other side of the card first.
		        if (mQA){
		        	mQA = false;
		        	mQAFlip.setBackgroundResource(R.drawable.question_answer_flipped_format);
		        } else {
		         	mQA = true;
		         	mQAFlip.setBackgroundResource(R.drawable.question_answer_format);
		        }
		        getFormatedQuestionAnswer();
			}
		};
		
		OnClickListener backToMenuButtonListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();							
				Intent mainMenu = new Intent(getApplicationContext(),
						MainMenuActivity.class);
				mainMenu.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(mainMenu);
			}

		};
		
		/**
		 * Toggles the current card's flag in memory and the icon, and writes the new state to the
		 * database. That stored state is what the flagged-only filter and later renders read.
		 */
		OnClickListener flagQuestionButtonListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (RRApplication.mUserTest.mQuestions[mIndex].getTagleFlag() == false) {
					mFlagQuestion.setBackgroundResource(R.drawable.flagged_on);
					RRApplication.mUserTest.mQuestions[mIndex].setTagleFlag(true);
					mDatabaseHelper.changeFlaggedQuestion(
							RRApplication.mUserTest.mQuestions[mIndex].getTagleFlag(),
							RRApplication.mUserTest.mQuestions[mIndex].getQuestionID());
				} else {
					mFlagQuestion.setBackgroundResource(R.drawable.flagged_off);
					RRApplication.mUserTest.mQuestions[mIndex].setTagleFlag(false);
					mDatabaseHelper.changeFlaggedQuestion(
							RRApplication.mUserTest.mQuestions[mIndex].getTagleFlag(),
							RRApplication.mUserTest.mQuestions[mIndex].getQuestionID());
				}
			}
			
		};
				
		OnClickListener nextQuestionButtonListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				goToNextQuestion();			
			}

		};
		
		OnClickListener previousQuestionButtonListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				goToPreviousQuestion();
			}
			
		};
		
		
		/**
		 * Flips mQA and records which side is now first in mTagleQuestionAnswer, then re-renders
		 * and refreshes the counter.
		 */
		OnClickListener flipQuestionAnswerButtonListener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mTagleQuestionAnswer == TestWindowState.AnswerVisible){
					mQA = false;
					getFormatedQuestionAnswer();
					mTagleQuestionAnswer = TestWindowState.QuestionVisible;
				}
				else{
					mQA = true;
					getFormatedQuestionAnswer();
					mTagleQuestionAnswer = TestWindowState.AnswerVisible;
				}
				setCountQuestions();
			}
			
		};

		/**
		 * The grid is started before this screen finishes, so the user lands on the question list.
		 */
		OnClickListener QuestionListButtonListener = new OnClickListener() {
			 @Override
			 public void onClick(View arg0) {
		         Intent questionGrid = new Intent(getApplicationContext(),QuestionGridActivity.class);
		         questionGrid.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		         startActivity(questionGrid);
		         finish();
			 }
		};
		
		OnClickListener SaveSessionButtonListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the current list and position on the shared test before
				// SavedSessionActivity is opened in "write" mode, so that screen can save where
				// the user is.
				RRApplication.mUserTest.setQuestions(RRApplication.mUserTest.mQuestions);
				RRApplication.mUserTest.setCurrentQuestion(mIndex);
				Intent i = new Intent(QuestionActivity.this,
						SavedSessionActivity.class);
				i.putExtra("operationSession", "write");
				i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(i);
			}
		};
		
		OnClickListener ReportQuestionButtonListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens an issue-report page in a browser, with the current question's ID and the
				// app's program name in the query; AirCards and RideReady use different report
				// paths.
				Intent i = null;
				if(RRApplication.isAppAirCards){
					i = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.issue-reports.example/orel2/issue.asp?qid="+RRApplication.mUserTest.mQuestions[mIndex].getQuestionID()+"&EMAIL=&NAME=&PROGNAME=AirCards&device=android"));
				}else{
					i = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.issue-reports.example/Orel/issue.asp?qid="+RRApplication.mUserTest.mQuestions[mIndex].getQuestionID()+"&PROGNAME=RideReady&device=android"));
				}
				startActivity(i);
			}
		};
		
		// **** progress bar *** //

		private void ShowProgressDialog() {
			
			// Binds the views on the UI thread before the load starts. A non-cancelable dialog
			// blocks input while the background thread fills the question list. The results are
			// then handled on the UI thread, which either renders the card at mIndex with the
			// answer selection cleared or shows an alert whose Ok button brings the main menu to
			// the front. The dialog is dismissed from the background thread after that work is
			// posted.
			initQuestionOptionsButton();
		    final ProgressDialog progressDailog = new ProgressDialog(this);
		    String progressMessage = "Thank you for your patience as the question list generates. You can make this go faster in the future by choosing fewer study areas at a time.";
			progressDailog.setMessage(progressMessage);
			progressDailog.setCancelable(false);
			progressDailog.show();
			
			final Thread downloadThread = new Thread() {
				@Override
				public void run() {
					isAnyQuestionToShow();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isAnyQuestionToShow) {
								setListenersForPrimaryOptionsButton();
								mSelectAnswerID = 0;
								getFormatedQuestionAnswer();
								setChapterName();
								setCountQuestions();
								
							} 
							else {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										QuestionActivity.this);
								builder.setMessage("No questions to show for current settings set. Going back to menu")
										.setCancelable(false)
										.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,int id) {
												Intent mainMenu = new Intent(getApplicationContext(),MainMenuActivity.class);
												mainMenu.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
												startActivity(mainMenu);
											}
										});
								AlertDialog versionDialog = builder.create();
								versionDialog.show();
							}

						}
					});
					progressDailog.dismiss();
				}
			};

			 downloadThread.start();
			}
	}
