// Stand-in for Google Play licensing, which no registry serves: the callback LicenseChecking gets.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

	void allow(int policyReason);

	void dontAllow(int policyReason);

	void applicationError(int errorCode);
}
