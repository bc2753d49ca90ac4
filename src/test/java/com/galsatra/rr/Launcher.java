package com.galsatra.rr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: what a phone's launcher does. Starts the manifest's launcher activity, lets the
 * splash run its course, follows each screen it opens and prints the dialog the user then sees.
 * Run with: mvn test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		// The manifest's launcher intent is used, so changing the launcher activity needs no
		// change here.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		System.out.println("Started " + screen.getClass().getSimpleName());

		Intent next;
		// Each started intent is built as a new screen. The loop stops when nothing more is
		// started or as soon as a dialog appears.
		while ((next = Screens.waitForNextStarted()) != null) {
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
			System.out.println("Opened " + screen.getClass().getSimpleName());
			// Running the main looper lets the new screen's posted work show its dialog before the
			// check.
			shadowOf(Looper.getMainLooper()).idle();
			if (ShadowDialog.getLatestDialog() != null) {
				break;
			}
		}

		// The final dialog is read as an AlertDialog with a title, a message and two buttons.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		System.out.println("Dialog: " + shadowOf(dialog).getTitle());
		System.out.println("  " + shadowOf(dialog).getMessage());
		for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
			Button button = dialog.getButton(which);
			System.out.println("  [" + button.getText() + "]");
		}
	}
}
