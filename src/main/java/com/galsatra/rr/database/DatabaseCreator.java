/*
 * Places a prebuilt SQLite database file in a folder named after the package on external storage,
 * and checks it. The constructor prepares that folder and, while the "FirstStart" preference flag
 * is unset, first deletes older copies. checkDataBase reports whether the file opens and its
 * ZTBLSETTINGS table has rows. createDataBase copies the file from the APK expansion file, and
 * copyDataBaseFromAssetsToCDCard copies it from a bundled asset; both compare sizes in whole
 * megabytes against free space first. mContext and mDatabasePath are static, so the most recently
 * constructed instance decides the paths used by every method.
 */
package com.galsatra.rr.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.galsatra.rr.aplication.RRApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * <b>File:</b> DatabaseCreator.java<br>
 */

public class DatabaseCreator extends SQLiteOpenHelper {

    /**
     * Static, so each new instance replaces the context used by every static and instance method.
     */
    private static Context mContext;
    private static final String EXP_PATH = "/Android/obb/";
    /**
     * 1048576 is 1024 × 1024, so dividing a byte count by it gives megabytes; for example, 5242880
     * bytes gives 5.0.
     */
    public static  final float BYTE_IN_MB = 1048576;
    private static String mDatabaseName = "rideReadyDatabase.db";
    /**
     * Ends with a separator, so the file name can be appended directly.
     */
    private static String mDatabasePath;
    private SharedPreferences mFirstStart;
    private SharedPreferences.Editor editor;

    public DatabaseCreator(Context context) {
        // The helper's own database is version 1 and lives in the app's internal database folder,
        // not at mDatabasePath.
        super(context, mDatabaseName, null, 1);
        mContext = context;
        createDatabaseDirectory();
    }

    private void createDatabaseDirectory(){
        mDatabasePath = Environment.getExternalStorageDirectory()+"/"+mContext.getPackageName()+"/";
        File fdir = new File(Environment.getExternalStorageDirectory()+"/"+mContext.getPackageName());
        mFirstStart = mContext.getSharedPreferences("FirstStart",Context.MODE_PRIVATE);
        editor = mFirstStart.edit();
        // The first run finds the flag false, stores true and then deletes old copies, so the
        // cleanup runs once for each set of app preferences.
        if(!(mFirstStart.getBoolean("aircraftName",false))){
            editor.putBoolean("aircraftName", true);
            editor.commit();
            // This must come after the mDatabasePath assignment above, because deleteDBfromSDcard
            // deletes that folder.
            deleteDBfromSDcard();
        }
        if(!fdir.exists()) {
            // mkdir creates only the last path element; when it fails, the method returns before
            // publishing the path, so RRApplication.mDatabasePath keeps its earlier value.
            if (!fdir.mkdir()) {
                Log.d("DatabaseCreator","No SDCard");
                return;
            }
        }
        RRApplication.mDatabasePath = mDatabasePath;
    }
    public void CheckDateBaseDirectory(){
        //Get the package Name
        String packageName = mContext.getPackageName();
        //Get the storage directory
        File mStorageDir = Environment.getExternalStorageDirectory();
        //Construct the path to the expansion files directory
        File mDirFileXpansion = new File(mStorageDir.toString() + EXP_PATH
                + packageName);
        // The file is passed to deleteDirectory, which deletes a plain file directly because
        // listFiles returns null for it.
        File f = new File(mDatabasePath + mDatabaseName);
        if (mDirFileXpansion.exists()) {
            deleteDirectory(mDirFileXpansion);

        }
        if(f.exists()){
            deleteDirectory(f);
        }

    }
    /**
     * Deletes recursively. A missing path skips the loop and returns the result of delete. The
     * return value covers only the top path, so a child that is left behind makes the final delete
     * return false.
     */
    public static boolean deleteDirectory(File path) {
        if( path.exists() ) {
            File[] files = path.listFiles();
            if (files == null) {
                return path.delete();
            }
            for(int i=0; i<files.length; i++) {
                if(files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                }
                else {
                    files[i].delete();
                }
            }
        }
        return( path.delete() );
    }

    /**
     * Empty because the database arrives as a copied file, not from a schema.
     */
    @Override
    public void onCreate(SQLiteDatabase arg0) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
    }
    /**
     * @return Returns true on success else returns false.
     * @throws Error If copying the database fails.
     */
    public boolean createDataBase() throws IOException {
        // Opens the helper's internal database, creating it if absent, before the copy.
        getReadableDatabase();
        try {
            return copyDataBase();
        } catch (IOException e) {
            // Any copy failure becomes an unchecked Error, so this method never throws the
            // IOException it declares.
            throw new Error("Error copying database");
        }
    }

    public boolean checkDataBase() {
        SQLiteDatabase databaseDefault = null;
        int count = 0;
        // The path is recomputed here, so the check works even when the constructor could not
        // publish it.
        mDatabasePath = Environment.getExternalStorageDirectory()+"/"+mContext.getPackageName()+"/";
        try {
            databaseDefault = SQLiteDatabase.openDatabase(
                    mDatabasePath + mDatabaseName, null,
                    SQLiteDatabase.OPEN_READONLY
                            | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            // Check if Database is really working. If not, return 0 records
            // and re-extract db again
            Cursor cursor = databaseDefault
                    .rawQuery("SELECT COUNT(*) as cnt FROM ZTBLSETTINGS",null);
            cursor.moveToFirst();
            count = cursor.getInt(cursor.getColumnIndex("cnt"));
            cursor.close();
        } catch (SQLiteException sqle) {
            // Database does not exist yet or cannot be read.
            Log.i("DataBase creator", sqle.getMessage());
        }
        // Returns true only if the file opened and the count is above zero; a missing file or
        // table, or an empty table, gives false, and an opened database is closed in every case.
        if (databaseDefault != null) {
            databaseDefault.close();
            if (count > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the database from the main APK expansion file to the database
     * path on external storage, if there is enough free space.
     * */
    private boolean copyDataBase() throws IOException {
        PackageInfo packageInf = null;
        try {
            packageInf = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0);
        } catch (Exception e) {
        }
        // The main expansion file is looked up under the app's version code, and the patch file
        // under version 1.
        String[] expansionFiles = getAPKExpansionFiles(mContext, packageInf.versionCode,
                1);
        if (expansionFiles.length == 0) {
            return false;
        }
        // Index 0 is the main file when it exists, otherwise the patch file.
        String strExp = expansionFiles[0];
        File fs = new File(strExp);
        //Calculate size of DataBase file
        if (fs.exists()) {
            // The size is cut to whole megabytes, so a 3.9 MB file counts as 3 and a 900 KB file
            // as 0.
            int mDatabaseSize = (int) ((int) fs.length() / BYTE_IN_MB);
            //Check if free space on external storage is enough to
            //copy database to SDcard
            if (getExternalFreeSpace() > mDatabaseSize) {
                InputStream mFileDataBase = new FileInputStream(strExp);
                String mOutputFileName = mDatabasePath + mDatabaseName;
                OutputStream mOutputDataBase = new FileOutputStream(mOutputFileName);
                 // copyStream closes both streams itself.
                 copyStream(mFileDataBase, mOutputDataBase);
                return true;
            }
                     }

        return false;
    }


    /**
     * Copies the bundled asset to mDatabasePath, then runs DatabaseHelper.correctDataBase on the
     * copy. Any exception is logged and gives false.
     */
    public boolean copyDataBaseFromAssetsToCDCard() {
        AssetManager mAssetManager = mContext.getAssets();
        try {
            InputStream in = mAssetManager.open("rideReadyDatabase.mp3");
            OutputStream out = new FileOutputStream(mDatabasePath+mDatabaseName);
            // The size comes from in.available(), in whole megabytes.
            int mDatabaseSize = (int)(in.available()/BYTE_IN_MB);
            if (getExternalFreeSpace() > mDatabaseSize){
                copyStream(in, out);
                new DatabaseHelper(mContext).correctDataBase();
            } else {
                // Both streams are closed here because copyStream, which would close them, was not
                // called.
                in.close();
                out.close();
                return false;
            }
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
            return false;
        }
        return true;
    }
    public static void copyFile(String in, String out) throws FileNotFoundException, IOException  {
        InputStream fin = new FileInputStream(new File(in));
        OutputStream fout = new FileOutputStream(new File(out));
        copyStream(fin, fout);
    }
    /**
     * Copies in 1 KB chunks until read returns 0 or -1. The finally block closes the output and
     * then the input even when the copy throws, so callers must not reuse either stream.
     */
    public static void copyStream(InputStream is, OutputStream os) throws FileNotFoundException, IOException{
        int b = 0;
        byte[] buffer = new byte[1024];

        try {
            while ((b = is.read(buffer)) > 0) {
                os.write(buffer, 0, b);
            }
            os.flush();
        } finally {
            os.close();
            is.close();
        }
    }
    /**
     * Returns free space on the external storage root in whole megabytes.
     */
    public static long getExternalFreeSpace(){
        return getSpaceForFile(Environment.getExternalStorageDirectory().getPath());
    }
    public void deleteDBfromSDcard(){
        //Get the package Name
        String packageName = mContext.getPackageName();

        //Get the storage directory
        File mStorageDir = Environment.getExternalStorageDirectory();

        //Construct the path to the expansion files directory
        File mDirFileXpansion = new File(mStorageDir.toString() + EXP_PATH
                + packageName);

        if (mDirFileXpansion.exists()) {
            deleteDirectory(mDirFileXpansion);
        }

        // Deletes the whole folder at mDatabasePath, not only the database file, so mDatabasePath
        // must already be set.
        File mDirDataBaseFileXpansion = new File(mDatabasePath);

        if (mDirDataBaseFileXpansion.exists()) {
            deleteDirectory(mDirDataBaseFileXpansion);
        }
    }
    private static long getSpaceForFile(String path){
            StatFs mStatFs = new StatFs(path);
            //Get free blocks count
            long mFreeBlocks = mStatFs.getAvailableBlocks();
            long mBlockSize = mStatFs.getBlockSize();
        // The free bytes are cut to whole megabytes; for example, 2560 blocks × 4096 bytes =
        // 10485760 bytes, which gives 10.
        return (long)((mFreeBlocks * mBlockSize) / BYTE_IN_MB);
    }

    /**
     * Helper which is used to get the filename and path expansion files
     *
     * @return String [] with up to two paths to expansion files, the main
     *         expansion file first if it exists, then the patch expansion file
     * @param c Context of the application
     * @param mainVersion The version of the mainExpansion file
     * @param patchVersion The version of the patchExpansion file
     */
    static String[] getAPKExpansionFiles(Context c, int mainVersion,
                                         int patchVersion) {
        // Returns an empty array when storage is not mounted or the expansion folder is missing. A
        // version of 0 or less skips that file; for version 12, the main file is named
        // main.12.<package>.obb.
        String packageName = c.getPackageName();
        Vector<String> ret = new Vector<String>();
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // Build the full path to the app's expansion files
            File root = Environment.getExternalStorageDirectory();
            File expPath = new File(root.toString() + EXP_PATH + packageName);

            // Check that expansion file path exists
            if (expPath.exists()) {
                if ( mainVersion > 0 ) {
                    String strMainPath = expPath + File.separator + "main" + "."
                            + mainVersion + "." + packageName + ".obb";
                    if ( new File(strMainPath).isFile() ) {
                        ret.add(strMainPath);
                    }
                }
                if ( patchVersion > 0 ) {
                    String strPatchPath = expPath + File.separator + "patch"
                            + "." + patchVersion + "." + packageName + ".obb";
                    if ( new File(strPatchPath).isFile() ) {
                        ret.add(strPatchPath);
                    }
                }
            }
        }
        String[] retArray = new String[ret.size()];
        ret.toArray(retArray);
        return retArray;
    }
}
