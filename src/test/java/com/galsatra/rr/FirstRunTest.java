/*
 * Robolectric tests that build state through the Screens helpers. They call behindLicenceCheck
 * before most cases, use bought to record a product as purchased, and use the billing object that
 * behindLicenceCheck returns to make the store report a product as owned. Results are read back
 * through PurchaseHelper, DatabaseCreator's checks, the planeId and PURCHASED_PREFERNCES
 * preferences, and the class name Screens.started reports.
 */
package com.galsatra.rr;

import static com.galsatra.rr.Screens.SAAB;
import static com.galsatra.rr.Screens.behindLicenceCheck;
import static com.galsatra.rr.Screens.bought;
import static com.galsatra.rr.Screens.click;
import static com.galsatra.rr.Screens.idle;
import static com.galsatra.rr.Screens.open;
import static com.galsatra.rr.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.galsatra.aircards.R;
import com.galsatra.rr.activities.InfoActivity;
import com.galsatra.rr.activities.MainMenuActivity;
import com.galsatra.rr.activities.PlaneSelectionActivity;
import com.galsatra.rr.activities.PrimaryOptionsActivity;
import com.galsatra.rr.activities.UpdatesActivity;
import com.galsatra.rr.activities.WelcomeActivity;
import com.galsatra.rr.adapters.SelectPlaneAdapter;
import com.galsatra.rr.aplication.RRApplication;
import com.galsatra.rr.database.DatabaseCreator;
import com.galsatra.rr.database.DatabaseHelper;
import com.galsatra.rr.utils.PurchaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The first run behind the licence check, Welcome, the aircraft list with its purchases, the main
 * menu and Help.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void firstRunCopiesTheDatabaseAndOpensWithTheBoughtAircraft() {
		behindLicenceCheck();
		DatabaseCreator creator = new DatabaseCreator(app);
		// Behind the licence check the database is already in place, while no product has yet been
		// recorded as bought.
		assertTrue(creator.checkDataBase());
		assertFalse(PurchaseHelper.isAnyProductPurchased(app));

		bought("com.dauntlesssoft.aircards.crj");
		assertTrue(PurchaseHelper.isAnyProductPurchased(app));
		// With one product bought, that product is the one to open. Mapping it to its aircraft
		// sets the selected aircraft id to 3.
		String product = PurchaseHelper.getProductIdToOpen(app);
		assertEquals("com.dauntlesssoft.aircards.crj", product);
		new DatabaseHelper(app).setAircraftIdByProductId(product);
		assertEquals(3, RRApplication.mUserTest.getSelectedAirID());
	}

	@Test
	public void theSavedAircraftWinsWhenItsProductIsBought() {
		behindLicenceCheck();
		bought("com.dauntlesssoft.aircards.crj");
		bought("com.dauntlesssoft.aircards.lear35");
		app.getSharedPreferences("planeId", Context.MODE_PRIVATE).edit().putInt("planeId", 2).commit();
		// With two products bought, the one whose aircraft matches the saved planeId, 2, is chosen
		// over the other.
		assertEquals("com.dauntlesssoft.aircards.lear35", PurchaseHelper.getProductIdToOpen(app));
	}

	@Test
	public void withNoFreeSpaceTheCopyFails() {
		DatabaseCreator creator = new DatabaseCreator(app);
		// No free space is registered for external storage in this test, so the copy returns
		// false. Deleting then leaves checkDataBase false.
		assertFalse(creator.copyDataBaseFromAssetsToCDCard());
		creator.deleteDBfromSDcard();
		assertFalse(creator.checkDataBase());

		// With space but no folder to write in, the copy fails too
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1024, 1024, 1024);
		assertFalse(creator.copyDataBaseFromAssetsToCDCard());
	}

	@Test
	public void withNoExpansionFileNothingIsCopiedAndTheCheckDeletesTheDatabase() throws Exception {
		behindLicenceCheck();
		DatabaseCreator creator = new DatabaseCreator(app);
		// Without the expansion file createDataBase copies nothing and returns false.
		// CheckDateBaseDirectory then leaves no database for checkDataBase to find.
		assertFalse(creator.createDataBase());
		creator.CheckDateBaseDirectory();
		assertFalse(creator.checkDataBase());
	}

	@Test
	public void welcomeStartOpensTheAircraftList() {
		behindLicenceCheck();
		WelcomeActivity welcome = open(WelcomeActivity.class);
		click(welcome, R.id.btnStartButton);
		assertEquals(PlaneSelectionActivity.class.getName(), started(welcome));
		// Start clears the back-to-main flag. Opening the main menu sets it again, as
		// mainMenuShowsItsPicturesAndOpensItsScreens checks.
		assertFalse(RRApplication.mUserTest.getFlagBackToMainActivity());
	}

	private Button selectButton(PlaneSelectionActivity list, int row) {
		ListView rows = (ListView) list.findViewById(R.id.LvPlaneSelection);
		// No convertView is passed, so the adapter builds a new row view on each call and the
		// button is read from that row's ViewHolder tag.
		return ((SelectPlaneAdapter.ViewHolder) rows.getAdapter().getView(row, null, rows).getTag()).SelectButton;
	}

	private String name(PlaneSelectionActivity list, int row) {
		ListView rows = (ListView) list.findViewById(R.id.LvPlaneSelection);
		return ((TextView) rows.getAdapter().getView(row, null, rows).findViewById(R.id.planeName)).getText().toString();
	}

	@Test
	public void aircraftListOffersTheBuyDialogForContentNotBought() {
		behindLicenceCheck();
		PlaneSelectionActivity list = open(PlaneSelectionActivity.class);
		idle();
		ListView rows = (ListView) list.findViewById(R.id.LvPlaneSelection);
		// Four aircraft are listed. Row 3, the last, is the one not yet bought below.
		assertEquals(4, rows.getAdapter().getCount());
		assertEquals("CRJ 200", name(list, 0));
		assertEquals("Saab 340", name(list, 3));

		selectButton(list, 3).performClick();
		Dialog buy = ShadowDialog.getLatestDialog();
		assertTrue(buy.isShowing());
		assertTrue(((TextView) buy.findViewById(R.id.viewTest)).getText().toString().startsWith("You have selected Saab 340."));
		// Opening the buy dialog already saves the row's aircraft id, 5, as planeId, before
		// anything is bought.
		assertEquals(5, app.getSharedPreferences("planeId", Context.MODE_PRIVATE).getInt("planeId", -1));

		// The store answers "not bought": no purchase starts and nothing is saved
		buy.findViewById(R.id.buyAircardsButton).performClick();
		assertFalse(buy.isShowing());
		assertNull(shadowOf(list).getNextStartedActivityForResult());
		assertFalse(PurchaseHelper.isAnyProductPurchased(app));

		selectButton(list, 3).performClick();
		// Continuing in demo mode goes to the main menu with nothing bought.
		ShadowDialog.getLatestDialog().findViewById(R.id.continueInDemoMode).performClick();
		assertEquals(MainMenuActivity.class.getName(), started(list));
	}

	@Test
	public void contentTheStoreOwnsOpensTheMainMenuAndIsSaved() {
		BillingServiceStandIn billing = behindLicenceCheck();
		// The billing object now reports this product as owned. Selecting it skips the buy dialog,
		// goes straight to the main menu and records the purchase locally, so isPurchased holds
		// afterwards.
		billing.own(SAAB);
		PlaneSelectionActivity list = open(PlaneSelectionActivity.class);
		idle();

		selectButton(list, 3).performClick();
		assertEquals(MainMenuActivity.class.getName(), started(list));
		assertTrue(PurchaseHelper.isPurchased(app, SAAB));
	}

	@Test
	public void aCompletedPurchaseIsSaved() {
		behindLicenceCheck();
		PlaneSelectionActivity list = open(PlaneSelectionActivity.class);
		// Request code 1001 with RESULT_OK and INAPP_PURCHASE_DATA JSON naming a product is the
		// purchase reply the list handles. Only the named product is recorded, and the main menu
		// opens.
		shadowOf(list).callOnActivityResult(1001, Activity.RESULT_OK,
				new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + SAAB + "\"}"));
		assertTrue(PurchaseHelper.isPurchased(app, SAAB));
		assertFalse(PurchaseHelper.isPurchased(app, "com.dauntlesssoft.aircards.crj"));
		assertEquals(MainMenuActivity.class.getName(), started(list));

		shadowOf(list).callOnActivityResult(1001, Activity.RESULT_OK,
				new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"com.dauntlesssoft.aircards.allbundle\"}"));
		SharedPreferences saved = app.getSharedPreferences("PURCHASED_PREFERNCES", Context.MODE_PRIVATE);
		// The bundle records more than its own id: the file holds four entries in all, counting
		// the earlier purchase, and another covered product now reports as purchased.
		assertEquals(4, saved.getAll().size());
		assertTrue(PurchaseHelper.isPurchased(app, "com.dauntlesssoft.aircards.lear25"));
	}

	@Test
	public void mainMenuShowsItsPicturesAndOpensItsScreens() {
		behindLicenceCheck();
		MainMenuActivity menu = open(MainMenuActivity.class);
		// The sample pictures are 16 by 8 pixels; the layout's placeholders are larger
		assertEquals(16, ((BitmapDrawable) ((ImageView) menu.findViewById(R.id.yearImage)).getDrawable()).getBitmap().getWidth());
		assertEquals(16, ((BitmapDrawable) ((ImageView) menu.findViewById(R.id.airImage)).getDrawable()).getBitmap().getWidth());
		// Opening the main menu sets the back-to-main flag that Welcome's start clears.
		assertTrue(RRApplication.mUserTest.getFlagBackToMainActivity());

		click(menu, R.id.btnGo);
		assertEquals(PrimaryOptionsActivity.class.getName(), started(menu));
		click(menu, R.id.btnCheckForUpdate);
		assertEquals(UpdatesActivity.class.getName(), started(menu));
		click(menu, R.id.btnHelp);
		assertEquals(InfoActivity.class.getName(), started(menu));
		assertEquals("mainMenuInfo", app.getSharedPreferences("info", 0).getString("info", ""));
		click(menu, R.id.btnSelectAircraft);
		assertEquals(PlaneSelectionActivity.class.getName(), started(menu));

		// Back moves the task to the background and leaves the menu running.
		menu.onBackPressed();
		assertTrue(shadowOf(menu).isTaskMovedToBack());
		assertFalse(menu.isFinishing());
	}

	@Test
	public void helpShowsTheHelpTextFromTheDatabase() {
		behindLicenceCheck();
		InfoActivity help = open(InfoActivity.class);
		// The help page is the HTML last loaded into the WebView with a base URL, and no __LOGO__
		// marker may remain in it.
		String page = shadowOf((android.webkit.WebView) help.findViewById(R.id.aboutInfo)).getLastLoadDataWithBaseURL().data;
		assertTrue(page.startsWith("<h2>AirCards help</h2>"));
		assertFalse(page.contains("__LOGO__"));

		click(help, R.id.btnInfoDone);
		assertTrue(help.isFinishing());
	}
}
