package com.galsatra.rr.helpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galsatra.rr.activities.UpdatesActivity;
import com.galsatra.rr.aplication.RRApplication;
import com.galsatra.rr.database.DatabaseHelper;
import com.galsatra.rr.utils.UpdateStatus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an update database and merges it into the main database, reporting every step to the
 * UpdatesActivity.
 */
public class UpdateHelper {

    // This String is name Update database in DatabasePath
    private String mUpdateDBName = "update.db";
    // This String is name Main database in DatabasePath
    private String mMainDBName = "rideReadyDatabase.db";
    /**
     * Each step in start runs only while this is not Failed, so a failure skips all later steps.
     */
    private UpdateStatus currentUpdateStatus = UpdateStatus.Working;
    // Context is the UpdatesActivity, all the methods work on the current activity.
    private UpdatesActivity mContext;
    // mDatabaseHelper supplies the update URL parameters
    private DatabaseHelper mDatabaseHelper;
    // mRideReadyDB is the main database, with the update database attached
    private SQLiteDatabase mRideReadyDB;

    public UpdateHelper(UpdatesActivity context) {
        mContext = context;
        mDatabaseHelper = new DatabaseHelper(mContext);
    }

    // Main function for update
    public void start() {
        // Set all text view to "Checking of updates ..."
        mContext.setStatus(UpdateStatus.Working, "Checking for updates ...", 0);
        // Remove old update database for the main database
        if(currentUpdateStatus != UpdateStatus.Failed) removeUpdateDB();
        // Download new update databse versions from supplied url
        if(currentUpdateStatus != UpdateStatus.Failed) downloadUpdateDatabase();
        // Connect to main and update database versions
        if(currentUpdateStatus != UpdateStatus.Failed) connectToDatabases();
        // Delete from main database
        if(currentUpdateStatus != UpdateStatus.Failed) cleanupDatabase();
        // Update content from update database to main
        if(currentUpdateStatus != UpdateStatus.Failed) updateDatabase();
        // correctDataBase runs even when an earlier step failed.
        mDatabaseHelper.correctDataBase();
    }

    /* Remove update.db, this method first check if this file exist,
   if exist delete */
    private void removeUpdateDB() {
        // Also runs first in start, so the download always begins with no leftover file and
        // requests bytes=0-.
        File updateFile = new File(RRApplication.mDatabasePath + mUpdateDBName);
        if (updateFile.exists()) {
            updateFile.delete();
        }
    }

    // Download update database from URL.
    private void downloadUpdateDatabase() {
        String urlString;
        if (RRApplication.isAppAirCards)
            urlString = "http://updates.example/orel2/getupdates.asp?lu=1/1/2001&sqlite=1";
        else
            urlString = mDatabaseHelper.fetchUpdateUrl() + "?gid=" + mDatabaseHelper.fetchGroupId()
                    + "&gcode=" + mDatabaseHelper.fetchAppVersionName() + "&lu=" + mDatabaseHelper.fetchDateOfRelease() + "&sqlite=1";
        // Call method by URL
        loadDatabaseByUrl(urlString);
    }

    // Downloads the update database from urlString, appending to a partial file if one exists
    private void loadDatabaseByUrl(String urlString) {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            URL url = new URL(urlString);
            File file = new File(RRApplication.mDatabasePath + mUpdateDBName);
            // This property turns off HTTP keep-alive for every later connection in the process,
            // not only this one.
            System.setProperty("http.keepAlive", "false");

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            // An existing file is resumed: the request uses Range from the file's length and the
            // output appends. Otherwise the file is overwritten from byte 0.
            int downloadedSize = 0;
            if (file.exists()) {
                downloadedSize = (int) file.length();
                connection.setRequestProperty("Range", "bytes=" + file.length() + "-");
            } else {
                connection.setRequestProperty("Range", "bytes=" + 0 + "-");
            }

            connection.setDoInput(true);
            connection.setDoOutput(true);

            int size = -1;
            // An unknown Content-Length (-1) fails the update, because size is the divisor for the
            // progress percentage.
            if (connection.getContentLength() < 0) {
                mContext.setStatus(UpdateStatus.Failed, "Failed", 0);
                currentUpdateStatus = UpdateStatus.Failed;
                return;
            } else {
                size = connection.getContentLength();
            }

            bis = new BufferedInputStream(connection.getInputStream());
            FileOutputStream fos = null;

            if (downloadedSize == 0)
                fos = new FileOutputStream(RRApplication.mDatabasePath + mUpdateDBName);
            else
                fos = new FileOutputStream(RRApplication.mDatabasePath + mUpdateDBName, true);

            bos = new BufferedOutputStream(fos, 1024);

            int i = 0;
            byte[] buff = new byte[1024];
            while (((i = bis.read(buff, 0, 1024)) >= 0)) {
                mContext.setStatus(UpdateStatus.Working, "Downloading updates ...",
                        (int) (downloadedSize * 100L / size));
                currentUpdateStatus = UpdateStatus.Working;
                downloadedSize += i;
                bos.write(buff, 0, i);
            }
            bis.close();
            bos.close();
        } catch (Exception e) {
            try {
                bis.close();
                bos.close();
            } catch (Exception ex) {
            }

            mContext.setStatus(UpdateStatus.Failed, "Failed", 0);
            currentUpdateStatus = UpdateStatus.Failed;
        }
    }

    // Opens the main database and attaches the update database
    public void connectToDatabases() {
        // NO_LOCALIZED_COLLATORS opens the database read-write without localized collator support.
        mRideReadyDB = SQLiteDatabase.openDatabase(RRApplication.mDatabasePath + mMainDBName, null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        // The update file is attached as updateDB, so later statements can address both databases
        // with main. and updateDB. prefixes. This method has no try, so an exception here leaves
        // start.
        mRideReadyDB.execSQL("ATTACH DATABASE '" + RRApplication.mDatabasePath + mUpdateDBName + "' AS updateDB");
    }

    // This method delete from main database
    private void cleanupDatabase() {
        // Each ZTBLDELETED row names a table and a primary key to delete. The table gets a Z
        // prefix and upper case, so "plane" becomes ZPLANE, and the key is bound as a parameter.
        try {
            // This field is contain name table and delete id row
            Cursor tblDeletedCursor = mRideReadyDB.rawQuery("SELECT * FROM updateDB.ZTBLDELETED", null);
            // Progress delete
            float progressDeleting = 0;
            // Step progress
            float itemStepProgress = 100.0F / tblDeletedCursor.getCount();

            while (tblDeletedCursor.moveToNext()) {
                // Increment progress
                progressDeleting += itemStepProgress;
                // Set text view to "Cleanup ..."
                mContext.setStatus(UpdateStatus.Working, "Cleanup ...", (int) progressDeleting);
                currentUpdateStatus = UpdateStatus.Working;
                // Create sql request
                String tableIdentifier = "Z" + tblDeletedCursor.getString(
                        tblDeletedCursor.getColumnIndex("ZTABLENAME")).toUpperCase();
                String deletedPk = tblDeletedCursor.getString(tblDeletedCursor.getColumnIndex("ZDELID"));
                Log.i("Update", "DELETE FROM " + tableIdentifier + "  WHERE Z_PK ="
                        + deletedPk);
                mRideReadyDB.execSQL("DELETE FROM " + quoteIdentifier(tableIdentifier)
                        + "  WHERE Z_PK = ?", new Object[]{deletedPk});
            }
            tblDeletedCursor.close();

        } catch (Exception e) {
            Log.e("Update", "tblDeleted error", e);
        }
    }

    // Update MainDatabase
    private void updateDatabase() {
        // create All Table name array
        String[] tableNames = allTablesInUpdateDB();
        // An update database without tables brings no update, so the update has failed
        if (tableNames.length == 0) {
            mRideReadyDB.close();
            mContext.setStatus(UpdateStatus.Failed, "Failed", 0);
            currentUpdateStatus = UpdateStatus.Failed;
            return;
        }
        // Step progress
        int progressStep = 100 / tableNames.length + 1;
        // Index Progress
        int indexProgress = 0;
        for (int i = 0; i < tableNames.length; i++) {
            // ZTBLDELETED is consumed by cleanupDatabase, and ZTBLSETTINGS is never copied into
            // main.
            if (!tableNames[i].equals("ZTBLDELETED") && !tableNames[i].equals("ZTBLSETTINGS")) {
                indexProgress += progressStep;
                mContext.setStatus(UpdateStatus.Working, "Update " + tableNames[i] + " table ...",
                        indexProgress);
                currentUpdateStatus = UpdateStatus.Working;
                // SELECT * requires each update table to match the main table's columns in order.
                // Rows with an existing key are replaced.
                mRideReadyDB.execSQL("INSERT OR REPLACE INTO main." + quoteIdentifier(tableNames[i])
                        + " SELECT * FROM updateDB." + quoteIdentifier(tableNames[i]) + ";");
            }
        }

        // The database is closed, and so the update file detached, before completion is reported
        // and the file is deleted.
        mRideReadyDB.close();
        mContext.setStatus(UpdateStatus.Complete, "", -1);
        currentUpdateStatus = UpdateStatus.Complete;
        // After all operations, delete Update.db
        removeUpdateDB();
    }

    // Quotes a table name for use as an SQLite identifier
    private static String quoteIdentifier(String name) {
        // Embedded quotes are doubled, so a"b becomes "a""b".
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    // This method returned array name of update database
    private String[] allTablesInUpdateDB() {
        try {
            // Reads table names from the attached database's schema, including ZTBLDELETED and
            // ZTBLSETTINGS.
            Cursor c = mRideReadyDB.rawQuery("select tbl_name from updateDB.sqlite_master where type='table'", null);
            String[] array = new String[c.getCount()];
            int i = 0;
            while (c.moveToNext()) {
                array[i++] = c.getString(c.getColumnIndex("tbl_name"));
            }
            c.close();
            return array;
        } catch (Exception e) {
            return new String[]{};
        }
    }
}
