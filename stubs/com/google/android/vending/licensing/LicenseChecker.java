// Stand-in for Google Play licensing, which no registry serves. It stands for the licence server
// too, and that always refuses: every check ends in dontAllow, delivered on the main thread as
// the real client delivers its answers. No key, setting or date changes that.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

	// The reason given with every refusal
	public static final int NOT_LICENSED = 0x0231;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDestroyed;

	/**
	 * A bad key does not throw here, unlike in the real class.
	 */
	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
	}

	public void checkAccess(final LicenseCheckerCallback callback) {
		mHandler.post(new Runnable() {
			public void run() {
				if (!mDestroyed) {
					callback.dontAllow(NOT_LICENSED);
				}
			}
		});
	}

	public void onDestroy() {
		mDestroyed = true;
		mHandler.removeCallbacksAndMessages(null);
	}
}
