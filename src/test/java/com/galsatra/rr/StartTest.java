/*
 * Drives the app from its splash screen into the licence check, which the licence server refuses
 * here, and then through both buttons of the refusal dialog. The first test follows the intent the
 * splash starts into LicenseChecking and presses Buy, which opens the store page and finishes the
 * check. The second builds the check directly and presses the negative button, which finishes it
 * and starts nothing. Idling the main looper after setup and after each click lets the dialog
 * appear and lets its handlers run.
 */
package com.galsatra.rr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.galsatra.rr.activities.LicenseChecking;
import com.galsatra.rr.activities.SplashActivity;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: the splash opens the licence check, which the licence server refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashLeadsToTheRefusedLicenceCheckAndItsDialog() throws Exception {
		// The app's crash reporter is already set up before any screen opens.
		assertTrue(ACRA.getErrorReporter() != null);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

		// The splash starts the next screen from its own timing, so the test polls for it.
		Intent next = Screens.waitForNextStarted();
		assertEquals(LicenseChecking.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// Built from the splash's own intent, so it carries whatever extras the splash added.
		ActivityController<LicenseChecking> check = Robolectric.buildActivity(LicenseChecking.class, next).setup();
		shadowOf(Looper.getMainLooper()).idle();

		// Read only after idling, because the refusal and its dialog arrive asynchronously.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Application not licensed", shadowOf(dialog).getTitle().toString());
		assertEquals("Buy", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(check.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// Buy opens the app's store listing with ACTION_VIEW on a web URL.
		assertEquals("http://market.android.com/details?id=com.galsatra.aircards", store.getDataString());
		assertTrue(check.get().isFinishing());
	}

	@Test
	public void quitClosesTheLicenceCheck() {
		LicenseChecking check = Robolectric.buildActivity(LicenseChecking.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(check.isFinishing());
		assertEquals(null, shadowOf(check).getNextStartedActivity());
	}
}
