// Stand-in for Google Play licensing, which no registry serves. Nothing is stored here, so there
// is nothing to obscure.
package com.google.android.vending.licensing;

public class AESObfuscator {

	/**
	 * Both arguments are ignored; the real class derives a key from them.
	 */
	public AESObfuscator(byte[] salt, String packageName, String deviceId) {
	}
}
