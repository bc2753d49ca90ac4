package com.galsatra.rr;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

/**
 * Waits as a user would for the screens the app opens from its own threads.
 */
public class Screens {

	/**
	 * The next activity the app starts, waiting up to ten seconds for it; null when none.
	 */
	public static Intent waitForNextStarted() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(100);
		}
		return null;
	}
}
