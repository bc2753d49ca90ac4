// Stand-in for the Google Play store's billing service. Nothing can be bought here: a product
// is "not bought" (billing unavailable, which starts no purchase) unless a test's own call to
// own() says otherwise, and then it answers "already owned".
package com.android.vending.billing;

import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class BillingServiceStandIn extends IInAppBillingService.Stub {

	public static final int BILLING_UNAVAILABLE = 3;
	public static final int ITEM_ALREADY_OWNED = 7;

	private final Set<String> mOwned = new HashSet<String>();

	public void own(String productId) {
		mOwned.add(productId);
	}

	/**
	 * Unlike Play's billing service, this never answers OK with a BUY_INTENT.
	 */
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", mOwned.contains(sku) ? ITEM_ALREADY_OWNED : BILLING_UNAVAILABLE);
		return answer;
	}
}
