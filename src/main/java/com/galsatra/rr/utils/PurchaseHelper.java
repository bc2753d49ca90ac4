/*
 * Reads purchase state from the "PURCHASED_PREFERNCES" shared preferences, keyed by product ID.
 * getProductIdToOpen also reads the selected plane ID, looks up its product ID through
 * DatabaseHelper, and picks that product if it is stored there.
 */
package com.galsatra.rr.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsatra.rr.database.DatabaseHelper;

import java.util.Map;

public class PurchaseHelper {
	public static boolean isPurchased(Context context, String productId) {
		SharedPreferences productIDs = context.getSharedPreferences(
				"PURCHASED_PREFERNCES", Context.MODE_PRIVATE);
		// A missing key defaults to "0", so an unknown product reads as not purchased.
		return !productIDs.getString(productId, "0").equals("0");
	}

	public static boolean isAnyProductPurchased(Context context) {
		SharedPreferences productIDs = context.getSharedPreferences(
				"PURCHASED_PREFERNCES", Context.MODE_PRIVATE);
		// Counts any stored key, even one whose value is "0".
		return !productIDs.getAll().isEmpty();
	}

	public static String getProductIdToOpen(Context context) {
		SharedPreferences planeHash1 = context.getSharedPreferences(
				"planeId", Context.MODE_PRIVATE);
		// Uses plane ID 5 when nothing is stored under "planeId".
		int key = planeHash1.getInt("planeId", 5);
		DatabaseHelper mDbHelper = new DatabaseHelper(context);
		String productID = mDbHelper.fetchProductId(key);
		String result = "";
		SharedPreferences productIds = context.getSharedPreferences(
				"PURCHASED_PREFERNCES", Context.MODE_PRIVATE);
		Map<String, ?> purchased = productIds.getAll();
		if (!purchased.isEmpty()) {
			for (Map.Entry<String, ?> entry : purchased.entrySet()) {

				if (entry.getKey().equals(productID)) {
					result = entry.getKey();
				}
			}
			// Fall back to the first purchased product when the selected plane's product isn't owned
			if (result == "") {
				for (Map.Entry<String, ?> entry : purchased.entrySet()) {
					result = entry.getKey();
					break;
				}
			}

		}
		// Stays "" when no products are stored at all.
		return result;

	}
}
