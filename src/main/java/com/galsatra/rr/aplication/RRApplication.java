/*
 * Sets up crash reporting when the process starts and holds process-wide static state: the shared
 * CurrentTest session, lock flags, the application context and the database path that
 * DatabaseCreator publishes. getAppContext and mUserTest stay null until onCreate has run.
 * Breadcrumbs become custom report data, so they appear in the CUSTOM_DATA field of crash reports.
 */
package com.galsatra.rr.aplication;

import android.app.Application;
import android.content.Context;

import com.galsatra.aircards.R;
import com.galsatra.rr.control.CurrentTest;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * Reports are mailed, the user is shown a toast, and a report carries only the fields listed here.
 */
@ReportsCrashes(
        mailTo = "crashes@vendor.example",
        mode = ReportingInteractionMode.TOAST,
        resToastText = R.string.crash_toast_text, customReportContent = {
        ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME,
        ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL,
        ReportField.CUSTOM_DATA, ReportField.STACK_TRACE, ReportField.LOGCAT})
public class RRApplication extends Application {
    public static CurrentTest mUserTest;
    public static boolean isAppLocked = true;
    public static boolean isAppAirCards = true;
    private static Context context;
    public static String mDatabasePath;

    // Add breadcrumb
    public static void trackBreadcrumb(String breadcrumb) {
        // The key includes the current time in milliseconds, so breadcrumbs logged at different
        // moments are kept as separate entries.
        ACRA.getErrorReporter().putCustomData("Event at " + System.currentTimeMillis(), breadcrumb);

    }

    @Override
    public void onCreate() {
        // ACRA is initialised before super.onCreate so that crash reporting covers the rest of
        // start-up.
        ACRA.init(this);
        super.onCreate();
        trackBreadcrumb("MyActivity.onCreate()");
        context = getApplicationContext();
        mUserTest = new CurrentTest();
}

    public static Context getAppContext() {
        return RRApplication.context;
    }
}
