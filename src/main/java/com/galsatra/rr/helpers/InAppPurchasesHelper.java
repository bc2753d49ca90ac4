/*
 * Declares an empty class with only a no-argument constructor and no state.
 */
package com.galsatra.rr.helpers;

public class InAppPurchasesHelper {

	public InAppPurchasesHelper() {
	}
}
