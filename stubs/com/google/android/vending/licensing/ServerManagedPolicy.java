// Stand-in for Google Play licensing, which no registry serves. There is no licence server here,
// so the policy keeps no server answer.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {

	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
