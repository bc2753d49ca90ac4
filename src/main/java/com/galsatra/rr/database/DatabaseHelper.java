/*
 * Reads and updates a SQLite file kept on external storage in a folder named after the package. It
 * turns rows of the settings, groups, aircraft, tests, chapters, questions, answers, images and
 * variables tables into model arrays, strings and blobs. The constructor opens the file itself
 * with SQLiteDatabase.openDatabase, so every query here goes through mDataBase and not through the
 * helper's own getReadableDatabase or getWritableDatabase. Many queries read shared state from
 * RRApplication: the isAppAirCards flag, and the selected aircraft id, selected chapters,
 * flagged-only and random-order settings on mUserTest. Aircraft ids above UserAircraftIdBase
 * belong to aircraft the user added, which are listed with the built-in ones but filtered
 * differently when questions are picked.
 */
package com.galsatra.rr.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.galsatra.rr.aplication.RRApplication;
import com.galsatra.rr.helpers.BitmapHelper;
import com.galsatra.rr.models.Aircraft;
import com.galsatra.rr.models.Answer;
import com.galsatra.rr.models.Chapter;
import com.galsatra.rr.models.CustomizedAircraftData;
import com.galsatra.rr.models.Question;
import com.galsatra.rr.models.Test;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

	// data base name
	private static String mDatabaseName = "rideReadyDatabase.db";

	// data base path
	private static String mDatabasePath = "";

	// Container for the Context object
	private final Context mContext;

	// An instance of the actual data base
	private SQLiteDatabase mDataBase;
	
	/**
	 * Boundary between built-in and user-added aircraft ids. fetchAircraftWithGroupID appends
	 * every aircraft above it, fetchMaxAirID never returns less than it, and fetchQuestionsID
	 * takes its user-aircraft path when the selected id is at or above it.
	 */
	private int UserAircraftIdBase = 10000;
	
	public DatabaseHelper(Context context) {

		// The base helper gets the file name and version 1, but its onCreate and onUpgrade do
		// nothing; reads and writes use the handle opened by openDataBase.
		super(context, mDatabaseName, null, 1);

		this.mContext = context;
		// The path is a static field rebuilt by each construction, as the external storage root
		// plus "/" plus the package name plus "/". openDataBase appends the file name to it.
		mDatabasePath = Environment.getExternalStorageDirectory() + "/" + mContext.getPackageName() + "/";
		// initialize the data base
		openDataBase();

	}

	/*
	 * Open data base. Method for open data base
	 */
	public void openDataBase() throws SQLException {

		// Any exception, such as a missing file or no access to external storage, is swallowed.
		// mDataBase then keeps its previous value, which is null on the first open, so later
		// queries fail when they use it.
		try {
			String myPath = mDatabasePath + mDatabaseName;

			// NO_LOCALIZED_COLLATORS opens the file read-write without needing or creating the
			// android_metadata locale table.
			mDataBase = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (Exception e) {
			// do nothing
		}
	}

	/*
	 * Close. Overridden method for close data base
	 */
	@Override
	public synchronized void close() {

		// mDataBase was opened outside the base helper, so it must be closed here; super.close()
		// only closes the handle the helper opened itself.
		if (mDataBase != null)
			mDataBase.close();

		super.close();
	}

	/**
	 * Returns 0 in AirCards mode without touching the database. Otherwise it maps the
	 * AppVersionName setting to a type: three codes give 1, six codes give 2, and anything else
	 * gives 0. For example, "OAT" gives 2 and an unknown code gives 0. The setting row must exist,
	 * because the cursor is read without checking moveToFirst.
	 */
	public int fetchAircraftType() {
		
		if (RRApplication.isAppAirCards) {
			return 0;
		}
		
		// fetch string from data base
		String query = "SELECT " + "ZSVALUE" + " FROM " + "ZTBLSETTINGS"
				+ " WHERE " + "ZSNAME" + " = " + "'AppVersionName'";

		Cursor cursor = mDataBase.rawQuery(query, null);

		cursor.moveToFirst();

		String stringValue = cursor.getString(cursor.getColumnIndex("ZSVALUE"));

		cursor.close();

		if (stringValue.equals("OHP") || stringValue.equals("OHI")
				|| stringValue.equals("OHF")) {
			return 1;
		} else if (stringValue.equals("OPR") || stringValue.equals("OIR")
				|| stringValue.equals("OCP") || stringValue.equals("OFI")
				|| stringValue.equals("OAT") || stringValue.equals("OME")) {
			return 2;
		} else {

			return 0;
		}
	}

	/**
	 * Uses the currently selected aircraft id as the group id for the purchase lookup.
	 */
	public String fetchProductId() {

		return fetchProductId(RRApplication.mUserTest.getSelectedAirID());
	}

	/**
	 * Returns ZPURCHASESID of the group whose ZGROUPID matches aircraftId. This assumes such a row
	 * exists.
	 */
	public String fetchProductId(int aircraftId) {

		// fetch string from data base
		String query = "SELECT ZPURCHASESID" + " FROM ZGROUPS" + " WHERE ZGROUPID" + " = "
				+ "'" + aircraftId + "'";

		Cursor cursor = mDataBase.rawQuery(query, null);

		cursor.moveToFirst();

		String productId = cursor.getString(cursor.getColumnIndex("ZPURCHASESID"));

		return productId;
	}

	/**
	 * The image description is bound as a parameter and the group id is inlined. The blob of the
	 * first matching row is returned unchanged.
	 */
	public byte[] fetchImage(String imageName, int groupID) {

		String query = "SELECT ZBINIMAGE FROM ZIMAGES WHERE ZDESC = ?"
				+ " AND ZGROUPID = " + "'" + groupID + "'";

		Cursor cursor = mDataBase.rawQuery(query, new String[] { imageName });

		cursor.moveToFirst();

		byte[] iconLogo = cursor.getBlob(cursor.getColumnIndex("ZBINIMAGE"));

		cursor.close();

		return iconLogo;
	}

	/**
	 * Same lookup by description but with no group filter, so the first row with that ZDESC in any
	 * group is returned.
	 */
	public byte[] fetchMainMenuYear(String yearName) {

		String query = "SELECT ZBINIMAGE FROM ZIMAGES WHERE ZDESC = ?";

		Cursor cursor = mDataBase.rawQuery(query, new String[] { yearName });

		cursor.moveToFirst();

		byte[] iconLogo = cursor.getBlob(cursor.getColumnIndex("ZBINIMAGE"));

		cursor.close();

		return iconLogo;
	}

	/**
	 * In AirCards mode the group is the selected aircraft id, and -1 (nothing selected) becomes 5.
	 * Otherwise it is the integer GroupID setting, for example a stored "4" gives 4.
	 */
	public int fetchGroupID() { 
		
		int groupId = 0;
		
		if (RRApplication.isAppAirCards) {
			// groupId - default=5 when nothing is selected
			groupId = RRApplication.mUserTest.getSelectedAirID();
			if (groupId==-1){
				groupId=5;
			}
		} else {
			// fetch value from data base
			String query = "SELECT " + "ZSVALUE" + " FROM " + "ZTBLSETTINGS" + " WHERE "
					+ "ZSNAME" + " = " + "'GroupID'";

			Cursor cursor = mDataBase.rawQuery(query, null);

			cursor.moveToFirst();

			groupId = cursor.getInt(cursor.getColumnIndex("ZSVALUE"));

			cursor.close();
		}
		
		return groupId;
	}

	/**
	 * COUNT always yields exactly one row, so moveToFirst succeeds and the result is 0 when the
	 * selected id has no question links in ZQUESTIONSTESTS.
	 */
	public int fetchNumberAircards() {

		// fetch value from data base
		String query = "SELECT COUNT(ZQUESTIONID) AS ZCOUNT FROM ZQUESTIONSTESTS WHERE ZTESTID = '"
				+ RRApplication.mUserTest.getSelectedAirID() + "'";

		Cursor cursor = mDataBase.rawQuery(query, null);

		cursor.moveToFirst();

		int numerAircards = cursor.getInt(cursor.getColumnIndex("ZCOUNT"));

		cursor.close();

		return numerAircards;
	}

	/**
	 * Returns "" outside AirCards.
	 */
	public String fetchGroupName() {

		String group = "";

		// In AirCards mode the selected aircraft id is used as a ZGROUPID, and a matching group
		// row must exist.
		if (RRApplication.isAppAirCards) {

			// fetch string from data base
			String query = "SELECT " + "ZGROUPNAME" + " FROM " + "ZGROUPS" + " WHERE " + "ZGROUPID" + " = " + "'" +RRApplication.mUserTest.getSelectedAirID()+ "'";

			Cursor cursor = mDataBase.rawQuery(query, null);

			cursor.moveToFirst();

			group = cursor.getString(cursor.getColumnIndex("ZGROUPNAME"));

			cursor.close();
		}

		return group;
	}

	/**
	 * Builds one Chapter for each chapter of the current test, which comes from fetchTests(). Each
	 * Chapter carries the number of its linked questions that survive the optional search and
	 * flagged-only filters.
	 */
	public Chapter[] fetchAirCardsChaptersList(String searchText) {

		// fetch string from data base
		String query = "SELECT ZCHAPTERS.ZCHAPTERNAME, ZCHAPTERS.ZCHAPTERID, COUNT(ZQUESTIONS.ZQUESTIONID) AS QUESTIONCOUNT"
				+ " FROM ZCHAPTERS INNER JOIN ZQUESTIONSTESTS ON ZCHAPTERS.ZCHAPTERID=ZQUESTIONSTESTS.ZLINKCHAPTER INNER JOIN ZQUESTIONS ON ZQUESTIONS.ZQUESTIONID=ZQUESTIONSTESTS.ZQUESTIONID WHERE ZQUESTIONSTESTS.ZTESTID= "
				+ fetchTests();
		
		// Only the exact empty string skips the search filter, so a whitespace-only searchText
		// still filters. For example, searchText "gear" binds "%gear%" twice and matches questions
		// whose own text or any answer text contains "gear".
		String[] searchArgs = null;
		if (!searchText.equals("")) {
			query +=" AND ((ZQUESTIONS.ZQUESTIONID IN (SELECT ZQUESTIONID FROM ZANSWERS WHERE ZANSWERTEXT LIKE ?)) OR (ZQUESTIONS.ZQUESTIONTEXT LIKE ? )) ";
			searchArgs = new String[] { "%" + searchText + "%", "%" + searchText + "%" };
		}
		
		// Reads the flagged-only setting from mUserTest, so chapter counts drop the unflagged
		// questions, and chapters with none left disappear.
		if (RRApplication.mUserTest.getShowFlaggedOnly()){
			query +=" AND ZQUESTIONS.ZISFLAGGED = 1 ";
		}

		query += " GROUP BY ZCHAPTERS.ZCHAPTERNAME, ZCHAPTERS.ZCHAPTERID ORDER BY ZCHAPTERS.ZSORTBY, ZQUESTIONSTESTS.ZSORTBY";

		Cursor cursor = mDataBase.rawQuery(query, searchArgs);

		int amountCount = cursor.getCount();
		// The array is sized from getCount, and the loop visits each row once, so every slot is
		// filled.
		Chapter[] choser = new Chapter[amountCount];
		int count = 0;

		while (cursor.moveToNext()) {

			choser[count] = new Chapter();
			choser[count].setChapterName(cursor.getString(cursor
					.getColumnIndex("ZCHAPTERNAME")));
			choser[count].setChapterID(cursor.getInt(cursor
					.getColumnIndex("ZCHAPTERID")));
			choser[count].setQuestionCount(cursor.getInt(cursor
					.getColumnIndex("QUESTIONCOUNT")));

			count++;
		}

		cursor.close();

		return choser;
	}

	/**
	 * Putting ZTESTID in the ON clause of this inner join filters just like a WHERE clause.
	 * Grouping by ZCHAPTERNAME merges chapters that share a name into one entry, and its id comes
	 * from one of the merged rows.
	 */
	public Chapter[] fetchChaptersNamesForTestID(int testID) {

		// fetch string from data base
		String query = "SELECT ZCHAPTERNAME, ZCHAPTERID FROM ZCHAPTERS JOIN "
				+ "ZQUESTIONSTESTS ON ZCHAPTERID = ZLINKCHAPTER AND "
				+ "ZTESTID = '" + testID + "' " + "GROUP BY ZCHAPTERNAME";

		Cursor cursor = mDataBase.rawQuery(query, null);

		int amountCount = cursor.getCount();
		Chapter[] choser = new Chapter[amountCount];
		int count = 0;

		while (cursor.moveToNext()) {

			choser[count] = new Chapter();
			choser[count].setChapterName(cursor.getString(cursor
					.getColumnIndex("ZCHAPTERNAME")));
			choser[count].setChapterID(cursor.getInt(cursor
					.getColumnIndex("ZCHAPTERID")));

			count++;
		}

		cursor.close();

		return choser;
	}

	/**
	 * Reads column 0 of the first matching row and assumes the key exists. A null or empty stored
	 * value is replaced by returnValue, so callers pass their own default.
	 */
	public String fetchTextValueByKey(String constName, String returnValue) {
		String query = "SELECT ZCONSTVALUE FROM ZTEXTCONST WHERE ZCONSTNAME = ?";

		Cursor cursor = mDataBase.rawQuery(query, new String[] { constName });

		cursor.moveToFirst();

		String constValue = cursor.getString(0);

		cursor.close();

		if (constValue == null || constValue.isEmpty()) {
			constValue = returnValue;
		}

		return constValue;
	}

	/**
	 * Grouping by ZANSWERTEXT gives one Answer per distinct text, so two answers with the same
	 * text collapse into one entry with a single id and correctness flag.
	 */
	public Answer[] fetchAnswerTextInMultiChoiseQuestion(int questionID) {

		String query = "SELECT ZISCORRECT, ZANSWERTEXT, ZANSWERID FROM ZANSWERS WHERE ZQUESTIONID ='"
				+ questionID
				+ "' "
				+ " GROUP BY ZANSWERTEXT";

		Cursor cursor = mDataBase.rawQuery(query, null);

		int amountCount = cursor.getCount();
		Answer[] answer = new Answer[amountCount];
		int count = 0;

		while (cursor.moveToNext()) {

			answer[count] = new Answer();
			
			answer[count].setAnswerCorrect(cursor.getInt(cursor
					.getColumnIndex("ZISCORRECT")));
			answer[count].setAnswerText(cursor.getString(cursor
					.getColumnIndex("ZANSWERTEXT")));
			answer[count].setAnswerID(cursor.getInt(cursor
					.getColumnIndex("ZANSWERID")));

			count++;
		}

		cursor.close();

		return answer;
	}

	/**
	 * Only a stored 1 counts as correct; 0, 2 or any other value returns false. The answer id must
	 * exist.
	 */
	public boolean IsAnswerCorrect(int answerID) {

		String query = "SELECT ZISCORRECT FROM ZANSWERS WHERE ZANSWERID ='"
				+ answerID + "'";

		Cursor cursor = mDataBase.rawQuery(query, null);

		cursor.moveToFirst();

		int answer = cursor.getInt(cursor.getColumnIndex("ZISCORRECT"));
		cursor.close();

		if (answer == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns every test whose ZGROUPID equals aircraftID, in the order the query yields them, or
	 * an empty array when there are none.
	 */
	public Test[] fetchTests(int aircraftID) {

		// fetch string from data base
		String query = "SELECT ZTESTNAME, ZTESTID, ZGROUP FROM ZTESTS WHERE ZGROUPID ='"
				+ aircraftID + "'";

		Cursor cursor = mDataBase.rawQuery(query, null);

		int amountCount = cursor.getCount();
		Test[] choser = new Test[amountCount];
		int count = 0;

		while (cursor.moveToNext()) {

			choser[count] = new Test();
			choser[count].setTestID(cursor.getInt(cursor
					.getColumnIndex("ZTESTID")));
			choser[count].setTestName(cursor.getString(cursor
					.getColumnIndex("ZTESTNAME")));
			choser[count].setGroup(cursor.getInt(cursor
					.getColumnIndex("ZGROUP")));

			count++;
		}

		cursor.close();

		return choser;
	}
	
	/**
	 * Returns the ZTESTID of the first test row for the current group (fetchGroupID). Chapter and
	 * question queries use this id as the active test, and the group must have at least one test.
	 */
	public int fetchTests() {

		// fetch string from data base
		String query = "SELECT ZTESTNAME, ZTESTID, ZGROUP FROM ZTESTS WHERE ZGROUPID ='"
				+ fetchGroupID() + "'";

		Cursor cursor = mDataBase.rawQuery(query, null);

		cursor.moveToFirst();

		int testID = cursor.getInt(cursor.getColumnIndex("ZTESTID"));

		cursor.close();

		return testID;
	}

	/**
	 * Assumes a test with idTest exists; otherwise reading the unpositioned cursor throws.
	 */
	public String fetchTestNameWithID(int idTest) {

		// fetch string from data base
		String query = "SELECT ZTESTNAME FROM ZTESTS WHERE ZTESTID ='" + idTest
				+ "'";

		Cursor cursor = mDataBase.rawQuery(query, null);

		cursor.moveToFirst();

		String testName = cursor.getString(cursor.getColumnIndex("ZTESTNAME"));

		cursor.close();

		return testName;
	}
	
	/**
	 * Returns ZAIRNAME for the aircraft id and assumes the row exists.
	 */
	public String fetchAircraftNameWithID(int aircraftID) {
		// fetch string from data base
		String query = "SELECT ZAIRNAME FROM ZAIRS WHERE ZAIRID ='" + aircraftID + "'";

		Cursor cursor = mDataBase.rawQuery(query, null);

		cursor.moveToFirst();

		String testName = cursor.getString(cursor.getColumnIndex("ZAIRNAME"));

		cursor.close();

		return testName;
	}

	/**
	 * Lists available groups sorted by name and stores each ZGROUPID in the Aircraft id field, so
	 * callers treat groups as Aircraft entries.
	 */
	public Aircraft[] fetchGroupList() {

		Cursor cursor;

			// fetch string from data base
			String query = "SELECT ZGROUPID, ZGROUPNAME FROM ZGROUPS WHERE ZISAVAILABLE = 1 ORDER BY ZGROUPNAME";

			cursor = mDataBase.rawQuery(query, null);
		
		int amountCount = cursor.getCount();
		Aircraft[] choser = new Aircraft[amountCount];
		int count = 0;

		while (cursor.moveToNext()) {

			choser[count] = new Aircraft();
			choser[count].setAircraftID(cursor.getInt(cursor
					.getColumnIndex("ZGROUPID")));
			choser[count].setAircraftName(cursor.getString(cursor
					.getColumnIndex("ZGROUPNAME")));

			count++;
		}

		cursor.close();

		return choser;
	}

	/**
	 * groupID must be 1 to 6, because any other value leaves cursor null and getCount then throws.
	 * Groups 2, 3 and 5 share one fixed id list, groups 4 and 6 share another, and group 1 uses
	 * group 2's list without id 7.
	 */
	public Aircraft[] fetchAircraftWithGroupID(int groupID) {

		Cursor cursor = null;
		String query;

		// fetch string from data base
		switch (groupID) {
		case 1:
			query = "SELECT ZAIRNAME, ZAIRID FROM ZAIRS WHERE ZAIRID = 1 or ZAIRID = 2 or ZAIRID = 3 or " 
				+ "ZAIRID = 26 or ZAIRID = 4 or ZAIRID = 5 or ZAIRID = 6 or ZAIRID = 27 or ZAIRID = 24 or ZAIRID = 25  or " 
				+ "ZAIRID = 8 or ZAIRID = 22 or ZAIRID = 20";
			cursor = mDataBase.rawQuery(query, null);
			break;
		case 2:
			query = "SELECT ZAIRNAME, ZAIRID FROM ZAIRS WHERE ZAIRID = 1 or ZAIRID = 2 or ZAIRID = 3 or "
				+ "ZAIRID = 26 or ZAIRID = 4 or ZAIRID = 5 or ZAIRID = 6 or ZAIRID = 27 or ZAIRID = 24 or ZAIRID = 25  or "
				+ "ZAIRID = 8 or ZAIRID = 22 or ZAIRID = 20 or ZAIRID = 7";
			cursor = mDataBase.rawQuery(query, null);
			break;
		case 3:
			query = "SELECT ZAIRNAME, ZAIRID FROM ZAIRS WHERE ZAIRID = 1 or ZAIRID = 2 or ZAIRID = 3 or " +
					"ZAIRID = 26 or ZAIRID = 4 or ZAIRID = 5 or ZAIRID = 6 or ZAIRID = 27 or ZAIRID = 24 or ZAIRID = 25  or " +
					"ZAIRID = 8 or ZAIRID = 22 or ZAIRID = 20 or ZAIRID = 7";
			cursor = mDataBase.rawQuery(query, null);
			break;
		case 4:
			query = "SELECT ZAIRNAME, ZAIRID FROM ZAIRS WHERE ZAIRID = 9 or ZAIRID = 10 or ZAIRID = 11 or ZAIRID = 12 or ZAIRID = 13 or ZAIRID = 23";
			cursor = mDataBase.rawQuery(query, null);
			break;
		case 5:
			query = "SELECT ZAIRNAME, ZAIRID FROM ZAIRS WHERE ZAIRID = 1 or ZAIRID = 2 or ZAIRID = 3 or "
				+ "ZAIRID = 26 or ZAIRID = 4 or ZAIRID = 5 or ZAIRID = 6 or ZAIRID = 27 or ZAIRID = 24 or ZAIRID = 25  or "
				+ "ZAIRID = 8 or ZAIRID = 22 or ZAIRID = 20 or ZAIRID = 7";
			cursor = mDataBase.rawQuery(query, null);
			break;
		case 6:
			query = "SELECT ZAIRNAME, ZAIRID FROM ZAIRS WHERE ZAIRID = 9 or ZAIRID = 10 or ZAIRID = 11 or ZAIRID = 12 or ZAIRID = 13 or ZAIRID = 23";
			cursor = mDataBase.rawQuery(query, null);
			break;
		}

		int amountCount = cursor.getCount();
		Aircraft[] choser = new Aircraft[amountCount];
		int count = 0;

		while (cursor.moveToNext()) {

			choser[count] = new Aircraft();
			choser[count].setAircraftID(cursor.getInt(cursor
					.getColumnIndex("ZAIRID")));
			choser[count].setAircraftName(cursor.getString(cursor
					.getColumnIndex("ZAIRNAME")));

			count++;
		}

		cursor.close();
		
		// Second pass: every user-added aircraft, meaning any ZAIRID above UserAircraftIdBase, is
		// offered whatever group was chosen.
		query = "SELECT ZAIRID, ZAIRNAME FROM ZAIRS WHERE ZAIRID>" + UserAircraftIdBase;		
				
		cursor = mDataBase.rawQuery(query, null);

		int addAmountCount = cursor.getCount();
		Aircraft[] addChoser = new Aircraft[addAmountCount];
		int addCount = 0;

		while (cursor.moveToNext()) {

			addChoser[addCount] = new Aircraft();
			addChoser[addCount].setAircraftID(cursor.getInt(cursor
					.getColumnIndex("ZAIRID")));
			addChoser[addCount].setAircraftName(cursor.getString(cursor
					.getColumnIndex("ZAIRNAME")));
			
			addCount++;
		}

		cursor.close();

		// Built-in entries come first, then user entries. For example, group 4 with all six of its
		// ids present plus two user aircraft gives eight entries: indexes 0 to 5 from the first
		// query and 6 to 7 from the second.
		int sumAmount = amountCount + addAmountCount;
		Aircraft[] arrayChoser = new Aircraft[sumAmount];
		
		for (int i = 0; i < amountCount; i++) {
			arrayChoser[i] = choser[i];
		}
		
		int indexCobine = 0;
		for (int i = amountCount; i < sumAmount; i++) {
			arrayChoser[i] = addChoser[indexCobine];	
			indexCobine++;
		}
		
		return arrayChoser;
	}

	/**
	 * Collects every ZVARNAME and ZVARVALUE row for the aircraft into a fresh
	 * CustomizedAircraftData through putDataInHashtable. It returns an empty container when the
	 * aircraft has no variables.
	 */
	public CustomizedAircraftData fetchCustomizedAircraftDataWithAircraftID(
			int aircraftID) {

		// fetch string from data base
		String query = "SELECT " + "ZVARNAME, ZVARVALUE" + " FROM "
				+ "ZVARIABLES" + " WHERE " + "ZAIRCRAFT" + " = " + "'"
				+ aircraftID + "'";

		Cursor cursor = mDataBase.rawQuery(query, null);

		CustomizedAircraftData data = new CustomizedAircraftData();

		while (cursor.moveToNext()) {

			data.putDataInHashtable(
					cursor.getString(cursor.getColumnIndex("ZVARNAME")),
					cursor.getString(cursor.getColumnIndex("ZVARVALUE")));

		}

		cursor.close();

		return data;
	}
	
	/**
	 * Copies every variable of the aircraft into the editor under its name plus the aircraft id,
	 * committing after each row, so rows written before a failure are kept.
	 */
	public void fetchCustomizedAircraftDataWithAircraftID(int aircraftID, SharedPreferences.Editor editor) {
		
		String query = "SELECT " + "ZVARNAME, ZVARVALUE" + " FROM "
				+ "ZVARIABLES" + " WHERE " + "ZAIRCRAFT" + " = " + "'"
				+ aircraftID + "'";

		Cursor cursor = mDataBase.rawQuery(query, null);

		while (cursor.moveToNext()) {

			// The preference key is the variable name with the aircraft id appended and no
			// separator. For example, name "Speed" for aircraft 10001 becomes "Speed10001".
			editor.putString(
					cursor.getString(cursor.getColumnIndex("ZVARNAME")) + aircraftID,
					cursor.getString(cursor.getColumnIndex("ZVARVALUE")));
			
			editor.commit();
		}

		cursor.close();
	}

	public String fetchUpdateUrl() {
		return fetchAppInfoByKey("AppUpdateUrl");
	}

	/**
	 * String form of the same GroupID setting that fetchGroupID reads as an int outside AirCards
	 * mode.
	 */
	public String fetchGroupId() {
		return fetchAppInfoByKey("GroupID");
	}

	public String fetchAppVersionName() {
		return fetchAppInfoByKey("AppVersionName");
	}

	/**
	 * Keeps the text before the first space. For example, "day time" gives "day", and a missing
	 * setting ("") splits to [""] and gives "".
	 */
	public String fetchDateOfRelease() {
		String date = fetchAppInfoByKey("DateOfRelease");
		String[] splitedData = date.split(" ");
		return splitedData[0];
	}

	/**
	 * Returns "" when no row matches, and the value of the last row if the key appears more than
	 * once.
	 */
	private String fetchAppInfoByKey(String key) {
		String query = "SELECT ZSVALUE FROM ZTBLSETTINGS WHERE ZSNAME = ?";

		Cursor cursor = mDataBase.rawQuery(query, new String[] { key });

		String value = "";

		while (cursor.moveToNext()) {

			value = cursor.getString(cursor.getColumnIndex("ZSVALUE"));

		}

		cursor.close();

		return value;
	}


	public Question[] fetchQuestionsID(int testID, int aircraftID,
			boolean isFlageQuestion, boolean isReandomQuestionsOrder) {
		
		// Builds an SQL list from the selected chapter ids. For example, chapters 3 and 7 give
		// "(3,7)". At least one chapter must be selected, or the list holds only "(" and the query
		// below is malformed.
		StringBuilder indexQuestions = new StringBuilder();
		
		indexQuestions.append("(");
		
		for (int i = 0; i < RRApplication.mUserTest.mSelectedChapters.size(); i++) {
			if (RRApplication.mUserTest.mSelectedChapters.size() - 1 != i) {
				indexQuestions.append(RRApplication.mUserTest.mSelectedChapters.get(i).getChapterID());
				indexQuestions.append(",");
			} else{
				indexQuestions.append(RRApplication.mUserTest.mSelectedChapters.get(i).getChapterID());
				indexQuestions.append(")");
			}
		}
		
		// First step: every question linked to the test in the chosen chapters. The later steps
		// narrow this list.
		String query = "SELECT ZQUESTIONID FROM ZQUESTIONSTESTS WHERE ZTESTID = "
				+ testID + " AND ZLINKCHAPTER IN " + indexQuestions;
		Cursor cursor = mDataBase.rawQuery(query, null);
	    
		int amountCount = cursor.getCount();
		Question[] choser = new Question[amountCount];
		
		// Returns early, so the flagged filter never runs on an empty result.
		if (cursor.getCount() == 0) {
			cursor.close();
			return choser;
		}
		
		int count = 0;

		while (cursor.moveToNext()) {

			choser[count] = new Question();
			choser[count].setQuestionID(cursor.getInt(cursor.getColumnIndex("ZQUESTIONID")));

			count++;
		}

		cursor.close();
		
		ArrayList<Question> mTempQuestionIArrayList = new ArrayList<Question>();

		// Aircraft type 2 filters questions per aircraft; other types skip straight to the flagged
		// filter with the chapter result.
		if ((RRApplication.mUserTest.getAircraftType() == 2)) {
			// Built-in aircraft: keep only the questions that ZQUESTIONSAIRS links to the
			// aircraftID argument, in random order when asked. The branch is chosen by the
			// selected id on mUserTest, not by the argument.
			if (RRApplication.mUserTest.getSelectedAirID() < UserAircraftIdBase) {
				
				StringBuilder questionIDForSortingAirCraft = new StringBuilder();
				
				questionIDForSortingAirCraft.append("(");
				
				for (int i = 0; i < amountCount; i++) {
					if (amountCount - 1 != i) {
						questionIDForSortingAirCraft.append(choser[i].getQuestionID());
						questionIDForSortingAirCraft.append(",");
					} else{
						questionIDForSortingAirCraft.append(choser[i].getQuestionID());
						questionIDForSortingAirCraft.append(")");
					}
				}
			
				query = "SELECT " + "ZQUESTIONID" + " FROM "
						+ "ZQUESTIONSAIRS" + " WHERE " + "ZAIRCRAFTID" + " = "
						+ aircraftID
						+ " AND ZQUESTIONID IN " + questionIDForSortingAirCraft;
				
				if (isReandomQuestionsOrder) {
					query += " ORDER BY random()";
				}
				
				cursor = mDataBase.rawQuery(query, null);
				
				int airCraftAmountCount = cursor.getCount();
				Question[] airCraftChoser = new Question[airCraftAmountCount];
				int airCraftCount = 0;

				while (cursor.moveToNext()) {

					airCraftChoser[airCraftCount] = new Question();
					airCraftChoser[airCraftCount].setQuestionID(cursor.getInt(cursor
							.getColumnIndex("ZQUESTIONID")));
					airCraftChoser[airCraftCount].setTagleFlag(false);
					airCraftCount++;
				}
				cursor.close();

				for (int i = 0; i < airCraftAmountCount; i++) {
					
					mTempQuestionIArrayList.add(airCraftChoser[i]);
				}
			} else {
				// User-added aircraft have no question links of their own, so the built-in
				// aircraft of the current group stand in for them. That group must yield at least
				// one built-in id, or indexCraftQuestion stays "(" and the count queries are
				// malformed.
				Aircraft[] mSelectedAircrafts = fetchAircraftWithGroupID(RRApplication.mUserTest.getCurrentGroupID());
				
				ArrayList<Integer> mStaticAirCraftIDs = new ArrayList<Integer>();
				for (int i = 0; i < mSelectedAircrafts.length; i++){
					if(mSelectedAircrafts[i].getAircraftID() < UserAircraftIdBase){
						mStaticAirCraftIDs.add(mSelectedAircrafts[i].getAircraftID());
					}
				}
				
				StringBuilder indexCraftQuestion = new StringBuilder();
				
				indexCraftQuestion.append("(");
				
				for (int i = 0; i < mStaticAirCraftIDs.size(); i++){
					if (mStaticAirCraftIDs.size() - 1 != i) {
						indexCraftQuestion.append(mStaticAirCraftIDs.get(i));
						indexCraftQuestion.append(",");
					} else{
						indexCraftQuestion.append(mStaticAirCraftIDs.get(i));
						indexCraftQuestion.append(")");
					}
				}
				
				// keep only questions that belong to every built-in aircraft
				for (int i = 0; i < amountCount; i++) {
					query = "SELECT count("+ "ZQUESTIONID" + ") AS cnt  FROM "
							+ "ZQUESTIONSAIRS" + " WHERE " + "ZQUESTIONID" + " = "
							+ "'" + choser[i].getQuestionID() + "'" + " AND ZAIRCRAFTID IN " + indexCraftQuestion;
					
					cursor = mDataBase.rawQuery(query, null);
					cursor.moveToFirst();
					
					// For example, with 14 built-in aircraft, a question linked to all 14 is kept
					// and one linked to 13 is dropped.
					if (cursor.getInt(cursor.getColumnIndex("cnt")) == mStaticAirCraftIDs.size()) {
						mTempQuestionIArrayList.add(choser[i]);
					}

					cursor.close();
				}
			}
		}

		if ((RRApplication.mUserTest.getAircraftType() == 2)) {
			
			// Side effect: replaces the customized data stored on mUserTest with the selected
			// aircraft's variables, which the check below reads key by key.
			RRApplication.mUserTest.mCustomizedAircraftData = fetchCustomizedAircraftDataWithAircraftID(RRApplication.mUserTest.getSelectedAirID());
			
			int questionsSize = mTempQuestionIArrayList.size();
			// drop questions that use a customized variable without a value
			for (int i = 0; i < questionsSize; i++) {
				String queestionText = fetchQuestionsTextByID(mTempQuestionIArrayList
						.get(i).getQuestionID());
				String answerText = fethAnswerForQuestionWethID((mTempQuestionIArrayList
						.get(i).getQuestionID()));

				int customizedData = RRApplication.mUserTest.mCustomizedAircraftData
						.getSizeForMasKey();
				for (int j = 0; j < customizedData; j++) {
					String key = RRApplication.mUserTest.mCustomizedAircraftData
							.getKey(j);
					String value = RRApplication.mUserTest.mCustomizedAircraftData
							.getValueByKey(key);

					if (value == null || value.length() == 0) {
						// A null queestionText or answerText is left to the null check below.
						if (queestionText != null && answerText != null
								&& (queestionText.contains(key) || answerText.contains(key))) {

							// After a removal the next question shifts into slot i, so i and
							// questionsSize are decremented to visit it. Setting j to
							// customizedData ends the key loop once the question is gone.
							mTempQuestionIArrayList.remove(i);
							i--;
							questionsSize--;
							j = customizedData;
							continue;
						}
					}
				}

				// A question removed above had non-null texts, so this second check cannot remove
				// it again; it drops only questions whose text or answer lookup came back null.
				if (queestionText == null || answerText == null) {
					mTempQuestionIArrayList.remove(i);
					i--;
					questionsSize--;
				}
			}	
			
			// Only type 2 replaces choser; for other types the chapter query result passes on
			// unchanged.
			choser = mTempQuestionIArrayList.toArray(new Question[mTempQuestionIArrayList.size()]);
		}

		// An empty choser has no flagged questions, and would write only "(" below.
		if (isFlageQuestion && choser.length > 0) {
			
			StringBuilder mTemplQuestBuilder = new StringBuilder();
	
			mTemplQuestBuilder.append("(");
			
			for (int i = 0; i < choser.length; i++) {
				if (choser.length - 1 != i) {
					mTemplQuestBuilder.append(choser[i].getQuestionID());
					mTemplQuestBuilder.append(",");
				} else{
					mTemplQuestBuilder.append(choser[i].getQuestionID());
					mTemplQuestBuilder.append(")");
				}
			}
			
			// Keeps only flagged questions among the current ids. The order is whatever this query
			// returns rather than the earlier order.
			String temp_query = "SELECT " + "ZQUESTIONID" + " FROM "
					+ "ZQUESTIONS" + " WHERE " + "ZISFLAGGED" + " = 1 AND "
					+ "ZQUESTIONID" + " IN " + mTemplQuestBuilder;

			Cursor current = mDataBase.rawQuery(temp_query, null);

			Question[] temp = new Question[current.getCount()];
			int num = 0;

			while (current.moveToNext()) {

				temp[num] = new Question();
				temp[num].setQuestionID(current.getInt(current
						.getColumnIndex("ZQUESTIONID")));
				temp[num].setTagleFlag(false);
				num++;
			}

			current.close();
			
			choser = temp;
		}

		return choser;

	}

	/**
	 * Returns null when no row exists.
	 */
	public String fetchQuestionsTextByID(int questionID) {

		String _questionText = null;

		String query = "SELECT ZQUESTIONTEXT FROM ZQUESTIONS WHERE ZQUESTIONID = "
				+ "'" + questionID + "'";

		Cursor cursor = mDataBase.rawQuery(query, null);

		if (cursor != null && cursor.moveToFirst()) {

			_questionText = cursor.getString(cursor
					.getColumnIndex("ZQUESTIONTEXT"));
		}

		cursor.close();

		return _questionText;
	}

	/**
	 * Unlike the name lookups, the blob passes through BitmapHelper.decodeFile before it is
	 * returned. Returns null when no image has that id.
	 */
	public byte[] fetchImage(String imageID) {

		String query = "SELECT ZBINIMAGE FROM ZIMAGES WHERE ZID = ?";

		Cursor cursor = mDataBase.rawQuery(query, new String[] { imageID });

		byte[] decodeBitmap = cursor.moveToFirst() ? BitmapHelper.decodeFile(cursor.getBlob(cursor
				.getColumnIndex("ZBINIMAGE"))) : null;

		cursor.close();

		return decodeBitmap;

	}

	public byte[] fetchImageByName(String imageName) {

		String query = "SELECT ZBINIMAGE FROM ZIMAGES WHERE ZDESC = ?";

		Cursor cursor = mDataBase.rawQuery(query, new String[] { imageName });

		cursor.moveToFirst();

		byte[] iconImage = cursor.getBlob(cursor.getColumnIndex("ZBINIMAGE"));

		cursor.close();

		return iconImage;

	}

	/**
	 * AirCards mode reads answer text from ZANSWERS; otherwise it reads the per-aircraft answer
	 * text in ZQUESTIONSAIRS. fetchQuestionsID uses this to look for variable names in the answer.
	 */
	public String fethAnswerForQuestionWethID(int questionID) {

		String tempTable = null;

		if (RRApplication.isAppAirCards) {
			tempTable = "ZANSWERS";
		} else {
			tempTable = "ZQUESTIONSAIRS";
		}

		String query = "SELECT ZANSWERTEXT FROM " + tempTable + " WHERE ZQUESTIONID ='"
				+ questionID + "' " + " GROUP BY ZANSWERTEXT";

		Cursor current = mDataBase.rawQuery(query, null);

		// moveToNext from the start position lands on the first distinct text. The question must
		// have at least one answer row, or getString throws.
		current.moveToNext();

		String answerTextForQuestionWholeAircraft = current.getString(current
				.getColumnIndex("ZANSWERTEXT"));
		current.close();

		return answerTextForQuestionWholeAircraft;
	}
	
	/*
	 *  flaging section
	 */
	public void changeFlaggedQuestion(boolean isFlaged, int questionID) {

		if (!isFlaged) {
			
			mDataBase.execSQL("UPDATE ZQUESTIONS SET ZISFLAGGED = 0 " + "WHERE ZQUESTIONID = "
							+ "'" + questionID + "'");
			
		} else {
			
			mDataBase.execSQL("UPDATE ZQUESTIONS SET ZISFLAGGED = 1 " + "WHERE ZQUESTIONID = "
					+ "'" + questionID + "'");		
		}
	}

	public boolean fetchFlaggedQuestion(int questionID) {

		String query = "SELECT ZISFLAGGED FROM ZQUESTIONS WHERE ZQUESTIONID = "
				+ "'" + questionID + "'";

		Cursor current = mDataBase.rawQuery(query, null);

		current.moveToNext();

		int isGlaged = current.getInt(current.getColumnIndex("ZISFLAGGED"));

		current.close();

		// Any nonzero stored value counts as flagged.
		return isGlaged != 0;
	}
	
	// search section
	public Question[] fetchQuestionsIdBySearchTerm(String searchTerm,
			Question[] fetchedArrayQuestionsID) {
		
		// An empty input array is returned as it is. Otherwise the result keeps only the given
		// questions whose text, or any ZQUESTIONSAIRS answer text, contains searchTerm.
		if (fetchedArrayQuestionsID.length > 0){
			StringBuilder indexQuestionsByFetchQyestion = new StringBuilder();
			
			indexQuestionsByFetchQyestion.append("(");
			
			for (int i = 0; i < fetchedArrayQuestionsID.length; i++) {
				if (fetchedArrayQuestionsID.length - 1 != i) {
					indexQuestionsByFetchQyestion.append(fetchedArrayQuestionsID[i].getQuestionID());
					indexQuestionsByFetchQyestion.append(",");
				} else{
					indexQuestionsByFetchQyestion.append(fetchedArrayQuestionsID[i].getQuestionID());
					indexQuestionsByFetchQyestion.append(")");
				}
			}
			
			// The term is wrapped in % wildcards. An empty term gives "%%", which matches every
			// non-null text, and % or _ inside the term also act as wildcards.
			String fetchSearchTerm = "%" + searchTerm + "%";
			
			String query = "SELECT ZQUESTIONID FROM ZQUESTIONS WHERE ZQUESTIONID IN " + indexQuestionsByFetchQyestion + " AND "
					+ " ZQUESTIONTEXT LIKE ?";

			Cursor cursorQuestionText = mDataBase.rawQuery(query, new String[] { fetchSearchTerm });

			int sizeSearchQuestionArrayWithQuestionID = cursorQuestionText.getCount();
			Question[] searchQuestionArrayWithQuestionID = new Question[sizeSearchQuestionArrayWithQuestionID];
			if (cursorQuestionText.getCount() > 0) {
				int count = 0;

				while (cursorQuestionText.moveToNext()) {

					searchQuestionArrayWithQuestionID[count] = new Question();

					searchQuestionArrayWithQuestionID[count]
							.setQuestionID(cursorQuestionText
									.getInt(cursorQuestionText
											.getColumnIndex("ZQUESTIONID")));

					count++;
				}

			}

			// getCount still works after closing, so the merge checks below stay valid.
			cursorQuestionText.close();

			query = "SELECT "
					+ "ZQUESTIONID"
					+ " FROM ZQUESTIONSAIRS "
					+ " WHERE " + "ZQUESTIONID IN " + indexQuestionsByFetchQyestion
					+ " AND ZANSWERTEXT LIKE ? GROUP BY ZQUESTIONID";

			Cursor cursorAnswerText = mDataBase.rawQuery(query, new String[] { fetchSearchTerm });

			int sizeSearchQuestionArrayWithAnswerID = cursorAnswerText.getCount();

			Question[] searchQuestionArrayWithAnswerID = new Question[sizeSearchQuestionArrayWithAnswerID];
			if (cursorAnswerText.getCount() > 0) {
				int count = 0;

				while (cursorAnswerText.moveToNext()) {

					searchQuestionArrayWithAnswerID[count] = new Question();

					searchQuestionArrayWithAnswerID[count]
							.setQuestionID(cursorAnswerText
									.getInt(cursorAnswerText
											.getColumnIndex("ZQUESTIONID")));

					count++;
				}
			}

			cursorAnswerText.close();

			// combining two result arrays without duplicate questionID

			ArrayList<Question> mTempQuestionIdArray = new ArrayList<Question>();
			// Question-text matches come first, then answer matches not already present. For
			// example, text matches {4, 9} and answer matches {9, 12} give [4, 9, 12].
			if ((cursorQuestionText.getCount() > 0)
					&& (cursorAnswerText.getCount() > 0)) {
				for (int i = 0; i < sizeSearchQuestionArrayWithQuestionID; i++) {
					mTempQuestionIdArray.add(searchQuestionArrayWithQuestionID[i]);
				}

				for (int i = 0; i < sizeSearchQuestionArrayWithAnswerID; i++) {
					boolean isThere = true;
					for (int j = 0; j < sizeSearchQuestionArrayWithQuestionID; j++) {
						if (searchQuestionArrayWithQuestionID[j].getQuestionID() == searchQuestionArrayWithAnswerID[i]
								.getQuestionID()) {
							isThere = false;
						}
					}

					if (isThere) {
						mTempQuestionIdArray.add(searchQuestionArrayWithAnswerID[i]);
					}
				}
			}

			// The two single-side cases copy one array as it is; when neither query matched, the
			// result is an empty array.
			if ((cursorQuestionText.getCount() > 0)
					&& (cursorAnswerText.getCount() == 0)) {
				for (int i = 0; i < sizeSearchQuestionArrayWithQuestionID; i++) {
					mTempQuestionIdArray.add(searchQuestionArrayWithQuestionID[i]);
				}
			}

			if ((cursorQuestionText.getCount() == 0)
					&& (cursorAnswerText.getCount() > 0)) {
				for (int i = 0; i < sizeSearchQuestionArrayWithAnswerID; i++) {
					mTempQuestionIdArray.add(searchQuestionArrayWithAnswerID[i]);
				}
			}

		    for (int i = 0; i < mTempQuestionIdArray.size(); i++){
		    	if (mTempQuestionIdArray.get(i) == null) {
					mTempQuestionIdArray.remove(i);
					i--;
				}
		    }
			
			fetchedArrayQuestionsID = mTempQuestionIdArray
			.toArray(new Question[mTempQuestionIdArray.size()]);
		}

		return fetchedArrayQuestionsID;

	}
	
	/**
	 * A question linked to chapters through several tests returns the name from the first joined
	 * row.
	 */
	public String fetchChapterNameByQuestionID(int questionId) {

		String query = "SELECT ZCHAPTERNAME FROM ZCHAPTERS JOIN "
				+ "ZQUESTIONSTESTS ON ZCHAPTERID = ZLINKCHAPTER AND "
				+ "ZQUESTIONID ='" + questionId + "'";

		Cursor cursor = mDataBase.rawQuery(query, null);

		cursor.moveToFirst();

		String chapterName = cursor
				.getString(cursor.getColumnIndex("ZCHAPTERNAME"));

		cursor.close();

		return chapterName;
	}
	
	/**
	 * SQLite names the result column after the expression text, so "MAX(ZAIRID)" is read by that
	 * name. For an empty table MAX is NULL and getInt gives 0.
	 */
	public int fetchMaxAirID() {

		// fetch value from data base
		String query = "SELECT MAX(ZAIRID) FROM ZAIRS";

		Cursor cursor = mDataBase.rawQuery(query, null);

		cursor.moveToFirst();

		int maxAirID = cursor.getInt(cursor
				.getColumnIndex("MAX(ZAIRID)"));

		cursor.close();
		
		// Raises the result to at least UserAircraftIdBase. For example, a maximum of 27 returns
		// 10000, and 10003 returns 10003.
		if(maxAirID<UserAircraftIdBase){
			maxAirID=UserAircraftIdBase;
		}

		return maxAirID;
	}
	
	public int fetchMaxVarID() {

		// fetch value from data base
		String query = "SELECT MAX(ZVARID) FROM ZVARIABLES";

		Cursor cursor = mDataBase.rawQuery(query, null);

		cursor.moveToFirst();

		int maxVarID = cursor.getInt(cursor
				.getColumnIndex("MAX(ZVARID)"));

		cursor.close();

		// Same floor rule as fetchMaxAirID with a larger base: an empty table or a maximum below
		// it returns 10000000.
		if(maxVarID<10000000){
			maxVarID=10000000;
		}
		return maxVarID;
	}

	public void addAircraftInTableZAIRS(CharSequence modDate, int idZAIRS, String airName) {

		// Z_PK and ZAIRID both take idZAIRS, and Z_ENT and Z_OPT are fixed at 1. All four values
		// are bound as strings.
		mDataBase.execSQL("INSERT INTO 'ZAIRS' ('Z_PK', 'Z_ENT', 'Z_OPT', 'ZAIRID', 'ZlASTMOD', 'ZAIRNAME') VALUES "
				+ "( ?, 1, 1, ?, ?, ?)",
				new Object[] { String.valueOf(idZAIRS), String.valueOf(idZAIRS),
						String.valueOf(modDate), String.valueOf(airName) });
	}
	
	public void daleteStringFromDataBase(String tableName, int aircraftID) {

		// Removes every row of the named table whose ZAIRID equals aircraftID; the table name is
		// placed inside a quoted identifier.
		mDataBase.execSQL("DELETE FROM '" + tableName + "' WHERE ZAIRID = '" + aircraftID
				+ "'");
		mDataBase.execSQL("DELETE FROM '" + tableName + "' WHERE ZAIRID = '" + aircraftID
				+ "'");
	}
	
	public void correctDataBase() {
		
		// AirCards mode only. Overwrites the purchase id of ten fixed groups, which
		// fetchProductId, setAircraftIdByProductId and fetchAllProductsId then read; groups not
		// listed keep their stored ids.
		if (RRApplication.isAppAirCards) {
			mDataBase.execSQL("update ZGROUPS set ZPURCHASESID = 'com.dauntlesssoft.aircards.lear25' where ZGROUPID = 1");
			mDataBase.execSQL("update ZGROUPS set ZPURCHASESID = 'com.dauntlesssoft.aircards.lear35' where ZGROUPID = 2");
			mDataBase.execSQL("update ZGROUPS set ZPURCHASESID = 'com.dauntlesssoft.aircards.crj' where ZGROUPID = 3");
			mDataBase.execSQL("update ZGROUPS set ZPURCHASESID = 'com.dauntlesssoft.aircards.saab340' where ZGROUPID = 5");
			mDataBase.execSQL("update ZGROUPS set ZPURCHASESID = 'com.dauntlesssoft.aircards.kingair200' where ZGROUPID = 6");
			mDataBase.execSQL("update ZGROUPS set ZPURCHASESID = 'com.dauntlesssoft.aircards.citationx' where ZGROUPID = 7");
			mDataBase.execSQL("update ZGROUPS set ZPURCHASESID = 'com.dauntlesssoft.aircards.falcon50' where ZGROUPID = 8");
			mDataBase.execSQL("update ZGROUPS set ZPURCHASESID = 'com.dauntlesssoft.aircards.lear60' where ZGROUPID = 10");
			mDataBase.execSQL("update ZGROUPS set ZPURCHASESID = 'com.dauntlesssoft.aircards.lear23_24_25' where ZGROUPID = 12");
			mDataBase.execSQL("update ZGROUPS set ZPURCHASESID = 'com.dauntlesssoft.aircards.dc10' where ZGROUPID = 13");
		}
	}
	
	public void addCustomizAircraftInTableZVARIABLES(int idZAIRCRAFT, int idZVARIABLES, CharSequence modDate, String variableName, String variableValue) {

		// Z_PK and ZVARID share idZVARIABLES, and ZAIRID and ZAIRCRAFT both hold the aircraft id.
		// ZAIRCRAFT is the column the variable lookups filter on.
		ContentValues values = new ContentValues();
		values.put("Z_PK", idZVARIABLES);
		values.put("Z_ENT", "12");
		values.put("Z_OPT", "1");
		values.put("ZAIRID", idZAIRCRAFT);
		values.put("ZVARID", idZVARIABLES);
		values.put("ZAIRCRAFT", idZAIRCRAFT);
		values.put("ZLASTMOD", modDate.toString());
		values.put("ZVARNAME", variableName);
		values.put("ZVARVALUE", variableValue);

		// SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be written,
		// such as on a duplicate Z_PK, and that result is not checked here.
		mDataBase.insert("ZVARIABLES", null, values);
	}

	public Question[] fetchQuestionsIDAirCards(String searchText) {

		// Same chapter-list rule as fetchQuestionsID: at least one selected chapter is needed, or
		// the IN clause is malformed.
		StringBuilder multiChapterIndex = new StringBuilder();
		
		multiChapterIndex.append("(");

		for (int i = 0; i < RRApplication.mUserTest.mSelectedChapters.size(); i++) {
			
			if (RRApplication.mUserTest.mSelectedChapters.size() - 1 != i) {
				multiChapterIndex.append(RRApplication.mUserTest.mSelectedChapters.get(i).getChapterID());
				multiChapterIndex.append(",");
			} else {
				multiChapterIndex.append(RRApplication.mUserTest.mSelectedChapters.get(i).getChapterID());
				multiChapterIndex.append(")");
			}
		}

		String queryChapterAndQuestion = "SELECT ZQUESTIONSTESTS.ZQUESTIONID, ZQUESTIONSTESTS.ZLINKCHAPTER, ZQUESTIONS.ZISMULTICHOICE FROM ZCHAPTERS "
				+ "INNER JOIN ZQUESTIONSTESTS ON ZCHAPTERS.ZCHAPTERID=ZQUESTIONSTESTS.ZLINKCHAPTER "
				+ "INNER JOIN ZQUESTIONS ON ZQUESTIONS.ZQUESTIONID=ZQUESTIONSTESTS.ZQUESTIONID "
				+ "WHERE ZQUESTIONSTESTS.ZTESTID= " + fetchTests();

		String[] searchArgs = null;
		// Unlike fetchAirCardsChaptersList, the term is trimmed before the empty check, so a
		// whitespace-only search adds no filter. A non-empty term is still matched untrimmed.
		if (!searchText.trim().isEmpty()) {
			queryChapterAndQuestion += " AND ((ZQUESTIONS.ZQUESTIONID IN (SELECT ZQUESTIONID FROM ZANSWERS WHERE ZANSWERTEXT LIKE ?)) OR (ZQUESTIONS.ZQUESTIONTEXT LIKE ? )) ";
			searchArgs = new String[] { "%" + searchText + "%", "%" + searchText + "%" };
		}

		queryChapterAndQuestion += " AND ZQUESTIONSTESTS.ZLINKCHAPTER IN "
				+ multiChapterIndex;

		/**
		 * flagged questions only
		 */	
		if (RRApplication.mUserTest.getShowFlaggedOnly()){
			queryChapterAndQuestion += " AND ZQUESTIONS.ZISFLAGGED = 1 ";
		}
		
		 // getRandomOrder() true adds ORDER BY RANDOM(), and false adds no ORDER BY. Grouping by
		 // ZSORTBY keeps one row per sort position.
		 if (RRApplication.mUserTest.getRandomOrder() == false) {
			queryChapterAndQuestion += " GROUP BY ZQUESTIONSTESTS.ZSORTBY";
		} else {
			queryChapterAndQuestion += " GROUP BY ZQUESTIONSTESTS.ZSORTBY ORDER BY RANDOM() ";
		}

		Cursor current = mDataBase.rawQuery(queryChapterAndQuestion, searchArgs);

		// Each Question carries its id and its ZISMULTICHOICE value, which callers need to choose
		// how to present it.
		Question[] temp = new Question[current.getCount()];
		int num = 0;

		while (current.moveToNext()) {

			temp[num] = new Question();

			temp[num].setQuestionID(current.getInt(current
					.getColumnIndex("ZQUESTIONID")));

			temp[num].setMultichoise(current.getInt(current
					.getColumnIndex("ZISMULTICHOICE")));

			num++;
		}

		current.close();
		
		return temp;
	}

	// demo mode: only 5% (at least one) of the questions of each chapter
	public Question[] LimitationQuestionsInDemoMode() {
		
		List<Question> questionsList = new ArrayList<Question>();
		
		// Runs one query per selected chapter, so each chapter gets its own quota and not a share
		// of the total.
		for (int j = 0; j < RRApplication.mUserTest.mSelectedChapters.size(); j++){

			String queryChapterAndQuestion = "SELECT ZQUESTIONSTESTS.ZQUESTIONID, ZQUESTIONSTESTS.ZLINKCHAPTER, ZQUESTIONS.ZISMULTICHOICE FROM ZCHAPTERS "
					+ "INNER JOIN ZQUESTIONSTESTS ON ZCHAPTERS.ZCHAPTERID=ZQUESTIONSTESTS.ZLINKCHAPTER "
					+ "INNER JOIN ZQUESTIONS ON ZQUESTIONS.ZQUESTIONID=ZQUESTIONSTESTS.ZQUESTIONID "
					+ "WHERE ZQUESTIONSTESTS.ZTESTID= " + fetchTests();

			queryChapterAndQuestion += " AND ZQUESTIONSTESTS.ZLINKCHAPTER = " + RRApplication.mUserTest.mSelectedChapters.get(j).getChapterID();

			/**
			 * flagged questions only
			 */	
			if (RRApplication.mUserTest.getShowFlaggedOnly()){
				queryChapterAndQuestion += " AND ZQUESTIONS.ZISFLAGGED = 1 ";
			}
			
			 if (RRApplication.mUserTest.getRandomOrder() == false) {
				queryChapterAndQuestion += " GROUP BY ZQUESTIONSTESTS.ZSORTBY";
			} else {
				queryChapterAndQuestion += " GROUP BY ZQUESTIONSTESTS.ZSORTBY ORDER BY RANDOM() ";
			}

			Cursor current = mDataBase.rawQuery(queryChapterAndQuestion, null);

			Question[] temp = new Question[current.getCount()];
			int num = 0;

			while (current.moveToNext()) {

				temp[num] = new Question();

				temp[num].setQuestionID(current.getInt(current
						.getColumnIndex("ZQUESTIONID")));

				temp[num].setMultichoise(current.getInt(current
						.getColumnIndex("ZISMULTICHOICE")));

				num++;
			}

			current.close();
			
			double questionsSize =  temp.length;
			double computedPercentQuestions = questionsSize * 0.05;
			
			int cuttedQuestionCount;
			
			// The quota is 5% of the chapter's questions, truncated, with a minimum of 1. For
			// example, 19 questions give 0.95 and a quota of 1, 59 give 2.95 and a quota of 2, and
			// 100 give 5.
			if (computedPercentQuestions < 1) {
				cuttedQuestionCount = 1;
			} else {
				cuttedQuestionCount = (int) computedPercentQuestions;
			}
			

			// Takes the first questions in query order, which is random when random order is on,
			// up to the quota; a chapter with no questions adds none even though its quota is 1.
			for (int i = 0; i < temp.length; i++) {
				if (i < cuttedQuestionCount) {
					questionsList.add(temp[i]);
				}
			}
		}
		
		Question[] questionsArray = new Question[questionsList.size()];
		// here build temp array
		for (int i = 0; i < questionsArray.length; i++) {
			questionsArray[i] = questionsList.get(i);
		}
		
		return questionsArray;
	}

	public void setAircraftIdByProductId(String productID) {
		
		// An empty id or the reserved test purchase id selects aircraft 3. Any other product id
		// must match a ZPURCHASESID, or reading the cursor throws.
		if (!productID.isEmpty() && !productID.equals("android.test.purchased")) {
			// fetch string from data base
			String query = "SELECT ZGROUPID" + " FROM ZGROUPS" + " WHERE ZPURCHASESID"
					+ " = ?";

			Cursor cursor = mDataBase.rawQuery(query, new String[] { productID });

			cursor.moveToFirst();

			int aircraftId = cursor.getInt(cursor.getColumnIndex("ZGROUPID"));

			cursor.close();
			
			//init user pick air craft
			RRApplication.mUserTest.setSelectedAirID(aircraftId);
		} else {
			// empty or test product id: aircraftID set 3
			RRApplication.mUserTest.setSelectedAirID(3);
		}
	}
	
	/**
	 * Collects the purchase id of every available group in query order, including any null
	 * ZPURCHASESID values.
	 */
	public ArrayList<String> fetchAllProductsId() {

		// fetch string from data base
		String query = "SELECT ZPURCHASESID FROM ZGROUPS WHERE ZISAVAILABLE ='1'";

		ArrayList<String> productsId = new ArrayList<String>();
		
		Cursor cursor = mDataBase.rawQuery(query, null);

		while (cursor.moveToNext()) {
		
			String tempproductID = cursor.getString(cursor.getColumnIndex("ZPURCHASESID"));
		
			productsId.add(tempproductID);
		}
		
		cursor.close();

		return productsId;
	}

							/**
							 * Nothing is created here; the tables come with the file opened
							 * directly by openDataBase.
							 */
							@Override
							public void onCreate(SQLiteDatabase db) {
								
							}

		/**
		 * No migration runs here; the helper is built with version 1 and the file is opened
		 * directly, not through the helper.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
}
