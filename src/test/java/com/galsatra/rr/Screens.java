package com.galsatra.rr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import android.webkit.WebView;

import com.android.vending.billing.BillingServiceStandIn;
import com.galsatra.rr.database.DatabaseCreator;
import com.galsatra.rr.models.Question;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.util.function.BooleanSupplier;

/**
 * What the phone does around the app: its storage, its Play store, and the screens the app
 * opens from its own threads, waited for as a user would.
 */
public class Screens {

	/**
	 * Package name of the product that bought() marks as purchased; the tests use it to lift demo
	 * mode.
	 */
	public static final String SAAB = "com.dauntlesssoft.aircards.saab340";

	/**
	 * Where the app stands once the licence check allows, which the licence server here never
	 * does: free space on external storage, the database copied from the asset as
	 * LicenseChecking.startMainActivity() copies it, and the Play store's billing service bound.
	 */
	public static BillingServiceStandIn behindLicenceCheck() {
		Application app = RuntimeEnvironment.getApplication();
		// Registered before the copy below, so external storage reports room when the copy runs.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1024, 1024, 1024);
		// Asserted here so a failed copy stops the test at its cause rather than on a later
		// screen.
		assertTrue(new DatabaseCreator(app).copyDataBaseFromAssetsToCDCard());
		BillingServiceStandIn billing = new BillingServiceStandIn();
		// Only an intent with this action and package resolves to the returned binder; bind calls
		// with any other intent are not answered by it.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "InAppBillingService"), billing);
		return billing;
	}

	/**
	 * As a completed purchase of the product leaves it.
	 */
	public static void bought(String productId) {
		// commit() writes synchronously, so the next screen opened already reads the product as
		// bought.
		RuntimeEnvironment.getApplication().getSharedPreferences("PURCHASED_PREFERNCES", Context.MODE_PRIVATE)
				.edit().putString(productId, "1").commit();
	}

	public static void idle() {
		// Runs everything posted to the main looper so far; clicks and starts posted by the app
		// take effect only after this.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The next activity the app starts, waiting up to ten seconds for it; null when none.
	 */
	public static Intent waitForNextStarted() throws InterruptedException {
		// 100 tries, 100 ms apart: about ten seconds in all.
		for (int i = 0; i < 100; i++) {
			// Idle before each look, so a start posted from the app's thread reaches the main
			// looper first.
			idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(100);
		}
		return null;
	}

	/**
	 * The dialog the app shows next, waiting up to ten seconds for it.
	 */
	public static AlertDialog waitForDialog() throws InterruptedException {
		// Needs both a showing dialog and an AlertDialog, so a dismissed dialog left over from an
		// earlier step is not taken. Ends after 100 tries of 100 ms.
		for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing()); i++) {
			Thread.sleep(100);
			idle();
		}
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Opens the screen an intent names, as the system would.
	 */
	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	public static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	public static String started(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Null when nothing was started, so callers can assertNull it.
		return next == null ? null : next.getComponent().getClassName();
	}

	public static void click(Activity screen, int id) {
		View view = screen.findViewById(id);
		// performClick() is false when the view has no click listener, so an unwired button fails
		// here.
		assertTrue(view.performClick());
		idle();
	}

	public static void clickButton(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	/**
	 * Waits up to ten seconds for what the app's own threads bring about.
	 */
	public static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// 200 tries of 50 ms: ten seconds. Returns quietly on timeout; callers assert afterwards.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
	}

	/**
	 * The page a web view of the screen shows.
	 */
	public static String page(Activity screen, int webView) {
		// Only content loaded with loadDataWithBaseURL is seen here.
		return shadowOf((WebView) screen.findViewById(webView)).getLastLoadDataWithBaseURL().data;
	}

	public static int[] ids(Question[] questions) {
		int[] ids = new int[questions.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = questions[i].getQuestionID();
		}
		return ids;
	}
}
