/*
 * Gates app start-up behind a licence check. onCreate builds a server-managed policy whose stored
 * responses are protected with the salt, package name and device id, then starts the check using
 * the variant's public key. The callback then does one of three things: routes to the next screen,
 * offers a buy-or-quit dialog, or shows an error that closes the activity. Routing needs the local
 * database; if the database is missing in the AirCards variant, it is copied from assets on a
 * worker thread and routing is retried.
 */
package com.galsatra.rr.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Window;

import com.galsatra.aircards.R;
import com.galsatra.rr.aplication.RRApplication;
import com.galsatra.rr.database.DatabaseCreator;
import com.galsatra.rr.database.DatabaseHelper;
import com.galsatra.rr.utils.PurchaseHelper;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

public class LicenseChecking extends Activity {

	public static final boolean IS_TO_AMAZON_MARKET = false;

	// Placeholder; supply the app's own 20-byte obfuscation salt
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0 };

	private Handler mHandler;
	private LicenseChecker mChecker;
	private LicenseCheckerCallback mLicenseCheckerCallback;
	private DatabaseCreator mDatabaseCreator;
	private DatabaseHelper mDatabaseHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before any content is set. doCheck then turns on this
		// title-bar spinner while the check runs.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// Created on the main thread, so runnables that displayResult posts to it run on that
		// thread.
		mHandler = new Handler();
		setScreenOrientation();

		// The device id is fed into the policy's AES store, which binds the cached licence data to
		// this device.
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		mLicenseCheckerCallback = new MyLicenseCheckerCallback();

		ServerManagedPolicy policy = new ServerManagedPolicy(
				getApplicationContext(), new AESObfuscator(SALT, getPackageName(),
						deviceId));
		mChecker = new LicenseChecker(getApplicationContext(), policy, getBase64PublicKey());
		doCheck();
	}

	private String getBase64PublicKey() {

		// AirCards and the other variant read different key resources.
		if (RRApplication.isAppAirCards) {
			return getResources().getString(R.string.AC_BASE64_PUBLIC_KEY);
		} else {
			return getResources().getString(R.string.RR_BASE64_PUBLIC_KEY);
		}
	}

	/**
	 * Called from allow() and again after a successful copy. When the database exists, it opens
	 * MainMenuActivity, or WelcomeActivity when AirCards has no purchase, and then finishes so
	 * that Back does not return here. Before the main menu opens, purchased AirCards users first
	 * have their aircraft set from the product to open.
	 */
	private void startMainActivity() {

		mDatabaseHelper = new DatabaseHelper(this);
		mDatabaseCreator = new DatabaseCreator(this);

		if (mDatabaseCreator.checkDataBase()) {
			if (RRApplication.isAppAirCards) {
				if (PurchaseHelper.isAnyProductPurchased(this)) {
					String productIdToOpen = PurchaseHelper
							.getProductIdToOpen(this);
					mDatabaseHelper.setAircraftIdByProductId(productIdToOpen);
					startActivity(new Intent(getApplicationContext(), MainMenuActivity.class));
				} else {
					startActivity(new Intent(getApplicationContext(), WelcomeActivity.class));
				}
			} else {
				startActivity(new Intent(getApplicationContext(), MainMenuActivity.class));
			}

			finish();
		} else {
			if (RRApplication.isAppAirCards) {
				// The dialog is non-cancelable so the user cannot leave while the copy runs; the
				// copy itself runs on a separate thread, not the main one.
				ProgressDialog progressDailog = new ProgressDialog(this);
				progressDailog.setMessage("Loading...");
				progressDailog.setCancelable(false);
				progressDailog.show();

				new Thread() {
					public void run() {
						boolean isDbCreated = mDatabaseCreator
								.copyDataBaseFromAssetsToCDCard();
						if (!isDbCreated) {
							// A failed copy deletes whatever was written, so no partial database
							// is left behind.
							mDatabaseCreator.deleteDBfromSDcard();
							// Dialogs must be touched from the UI thread, so the result is handed
							// to runOnUiThread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progressDailog.dismiss();
									AlertDialog.Builder builder = new AlertDialog.Builder(
											LicenseChecking.this);
									builder.setMessage(
											"No free space on SD-card")
											.setCancelable(false)
											.setPositiveButton(
													"Ok",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															finish();
														}
													});
									AlertDialog alert = builder.create();
									alert.show();
								}
							});
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									progressDailog.dismiss();
									// With the copy done, this second call takes the checkDataBase
									// branch and opens the next screen.
									startMainActivity();
									LicenseChecking.this.finish();
								}
							});
						}
					};
				}.start();
			}
		}
	}

	protected void onDestroy() {
		// Lets the checker release its connection to the licensing service before the activity is
		// torn down.
		mChecker.onDestroy();
		super.onDestroy();
	}

	/**
	 * Returns the same unlicensed dialog for any id; dontAllow requests it with id 0. The buy
	 * button opens this package's store page, and both buttons finish the activity.
	 */
	protected Dialog onCreateDialog(int id) {
		return new AlertDialog.Builder(this)
				.setTitle(R.string.unlicensed_dialog_title)
				.setMessage(R.string.unlicensed_dialog_body)
				.setPositiveButton(R.string.buy_button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent marketIntent = new Intent("android.intent.action.VIEW", Uri
										.parse("http://market.android.com/details?id="
														+ getPackageName()));
								startActivity(marketIntent);
								finish();
							}
						})
				.setNegativeButton(R.string.quit_button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).create();
	}

	private void doCheck() {
		setProgressBarIndeterminateVisibility(true);
		mChecker.checkAccess(mLicenseCheckerCallback);
	}

	/**
	 * Posts the dialog through mHandler so it is built on the main thread, whichever thread the
	 * callback uses. Closing the dialog finishes the activity.
	 */
	private void displayResult(final String result) {
		mHandler.post(new Runnable() {
			public void run() {
				setProgressBarIndeterminateVisibility(false);
				AlertDialog dialog = new AlertDialog.Builder(LicenseChecking.this).create();
				dialog.setTitle("");
				dialog.setMessage(result);
				dialog.setButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();

					}
				});
				dialog.show();

			}
		});
	}

	private void setScreenOrientation() {

		 if (((getResources().getConfiguration().screenLayout &
		 Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)||
		 ((getResources().getConfiguration().screenLayout &
		 Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)||
		 ((getResources().getConfiguration().screenLayout &
		 Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)) {
		 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		 }
	}

	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
		public void allow(int policyReason) {
			// A callback can arrive after the activity has begun finishing, so each callback
			// returns early in that case instead of starting screens or dialogs.
			if (isFinishing()) {
				return;
			}
			startMainActivity();
		}

		public void dontAllow(int policyReason) {
			if (isFinishing()) {
				return;
			}
			showDialog(0);
		}

		public void applicationError(int errorCode) {
			if (isFinishing()) {
				return;
			}
			// Substitutes the numeric error code into the resource's format pattern.
			String result = String.format(getString(R.string.application_error), errorCode);
			displayResult(result);
		}
	}
}
