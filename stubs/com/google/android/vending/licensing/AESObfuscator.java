// Stand-in for Google Play licensing, which no registry serves. Nothing is stored, so there is
// nothing to obscure: it only keeps what LicenseChecking hands it.
package com.google.android.vending.licensing;

public class AESObfuscator {

	private final byte[] mSalt;
	private final String mPackageName;
	private final String mDeviceId;

	public AESObfuscator(byte[] salt, String packageName, String deviceId) {
		mSalt = salt;
		mPackageName = packageName;
		mDeviceId = deviceId;
	}
}
