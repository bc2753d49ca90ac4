/*
 * Lists aircraft from the local database and, in the AirCards build, binds to the in-app billing
 * service so items can be bought and recorded. Each resume or configuration change inflates the
 * layout again and reruns one setup chain: orientation, database helper, button lookup, listeners,
 * list data and header image. A purchase starts in startInAppPurchase, comes back through
 * onActivityResult under request code 1001, and is stored by savePurchasedAircrafts in the
 * PURCHASED_PREFERNCES preferences, which isPurchased reads before asking the service.
 * RRApplication.isAppAirCards decides between listing purchasable groups and listing one group's
 * aircraft with an image.
 */
package com.galsatra.rr.activities;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.vending.billing.IInAppBillingService;
import com.galsatra.aircards.R;
import com.galsatra.rr.adapters.SelectPlaneAdapter;
import com.galsatra.rr.aplication.RRApplication;
import com.galsatra.rr.database.DatabaseHelper;
import com.galsatra.rr.models.Aircraft;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaneSelectionActivity extends Activity{
	// Debug tag, for logging
	protected static final String TAG = "PurchaseObserver";
	
	/**
	 * Both buttons are looked up again on each setup run and are hidden in the AirCards build.
	 */
	private Button mPlaneSelectionDoneButton;
	private Button mPlaneSelectionCustomizeButton;
	
	/**
	 * Created again on each resume and configuration change; it supplies the list rows, the group
	 * id read in setAirplaneImage and the product ids used for the bundle.
	 */
	private DatabaseHelper mDatabaseHelper;
	private ListView mAircraftList;
	/**
	 * Rows shown by the list: groups in the AirCards build, otherwise the aircraft of the user's
	 * current group.
	 */
	private Aircraft[] mAircraftsArray;
	
	/**
	 * Billing service proxy; it is null until onServiceConnected runs and again after a
	 * disconnect, which is why isPurchased tests it before use.
	 */
	IInAppBillingService mService;
	
	/**
	 * Preferences file and editor used by the customize button listener; both are reassigned on
	 * every click.
	 */
	private SharedPreferences customiseDataOwerwrite;
	private SharedPreferences.Editor editor;
	/** Defines callbacks for service binding, passed to bindService() */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, 
            IBinder service) {
            // asInterface wraps the raw binder in the generated AIDL proxy so calls go through the
            // billing interface.
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // the billing service is only bound in the AirCards build
        if (RRApplication.isAppAirCards && mServiceConn != null) {
            unbindService(mServiceConn);
        }
    }
	
	private ImageView mAirImage;
	private ImageView mAirImageBg;
	
	/**
	 * Message panel that the AirCards build shows in place of the image and the buttons.
	 */
	private RelativeLayout mRelativeLayoutMassage;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onResume sets this layout again and replaces this view tree before any view is looked
		// up.
		setContentView(R.layout.plane_selection_activity);
		//in app
		if(RRApplication.isAppAirCards)
		{
			// in-app billing service
			Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			// setPackage makes the intent explicit so it reaches only the store package that hosts
			// the billing service; BIND_AUTO_CREATE starts the service if it is not running.
			serviceIntent.setPackage("com.android.vending");
			bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Inflating the layout again yields new view objects, so every view field below is looked
		// up again; the order matters because initActivityData changes the buttons found by
		// initPlaneSelectionButton, and setAirplaneImage needs the database helper and the image
		// view set before it.
		setContentView(R.layout.plane_selection_activity);
		setScreenOrientation();
		initDatabaseHelper();
		initPlaneSelectionButton();
		setListenersForPlaneSelectionButton();
		initActivityData();
		setAirplaneImage();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Runs the same chain as onResume so a change the activity handles itself gets the layout
	    // for the new configuration.
	    setContentView(R.layout.plane_selection_activity);
	    setScreenOrientation();
		initDatabaseHelper();
		initPlaneSelectionButton();
		setListenersForPlaneSelectionButton();
		initActivityData();
		setAirplaneImage();
	}
	
    @Override
    public void onBackPressed() {
    	
    	// AirCards build: go back to the main menu only when the user flag asks for it, otherwise
    	// send the whole task to the background instead of finishing; the other build always opens
    	// the primary options screen.
    	if(RRApplication.isAppAirCards)
    	{
	    	if(RRApplication.mUserTest.getFlagBackToMainActivity()==true){
	    		Intent mainActivityToPlane = new Intent(getApplicationContext(), MainMenuActivity.class);
	    		startActivity(mainActivityToPlane);	
	    	}else{
	    		moveTaskToBack(true);			
	    	}
    	}else{
    		Intent mainActivityToOptions = new Intent(getApplicationContext(), PrimaryOptionsActivity.class);
			startActivity(mainActivityToOptions);
    	}
    }
    
	OnClickListener planeSelectionDoneButtonListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// Set before the menu starts so the menu can see that it was reached from this screen.
			RRApplication.mUserTest.TransitionFromPlaneActivity=true;
			Intent mainActivityToPlane = new Intent(getApplicationContext(), MainMenuActivity.class);
			startActivity(mainActivityToPlane);	
		}
	};
	
	
	OnClickListener planeSelectionCustomizeButtonListener = new OnClickListener(){
		@Override
		public void onClick(View v) {

			// Removes the four overwrite keys and then writes each with the same marker, all in
			// one commit, so the customize screen finds every key set.
			customiseDataOwerwrite =  getSharedPreferences("customiseDataOwerwrite", MODE_PRIVATE);
			editor = customiseDataOwerwrite.edit();
			editor.remove("customiseDataOwerwrite");
			editor.remove("customiseDataOwerwrite1");
			editor.remove("customiseDataOwerwrite2");
			editor.remove("customiseDataOwerwrite3");
			
			editor.putString("customiseDataOwerwrite", "Owerwrite");
			editor.putString("customiseDataOwerwrite1", "Owerwrite");
			editor.putString("customiseDataOwerwrite2", "Owerwrite");
			editor.putString("customiseDataOwerwrite3", "Owerwrite");
			
			editor.commit();
			
			Intent mainActivityToCustomiseView = new Intent(getApplicationContext(), CustomizePlaneTabActivity.class);
			// REORDER_TO_FRONT brings an existing customize activity forward instead of stacking a
			// new copy.
			mainActivityToCustomiseView.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(mainActivityToCustomiseView);	
		}
	};


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// 1001 matches the request code passed to startIntentSenderForResult in
		// startInAppPurchase.
		if (requestCode == 1001) {           

			// The response code falls back to 0 when the extra is absent; the three values are
			// logged here.
			int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			Log.i(TAG,"--INFORM--responseCode =  " +responseCode);
			Log.i(TAG,"--INFORM--purchaseData =  " +purchaseData);
			Log.i(TAG,"--INFORM--dataSignature =  " +dataSignature);
			

			// Only a successful result is handled: the productId field of the purchase JSON
			// becomes the saved key, and then the main menu is brought forward; a JSON error is
			// printed, and nothing is saved and no screen opens.
			if (resultCode == RESULT_OK) {
				try {
					JSONObject jo = new JSONObject(purchaseData);
					String productId = jo.getString("productId");
					
					savePurchasedAircrafts(productId);
	            
					Intent mainActivityToCustomiseView = new Intent(PlaneSelectionActivity.this, MainMenuActivity.class);
					mainActivityToCustomiseView.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(mainActivityToCustomiseView);
					Log.i(TAG,"--INFORM--productId =  " + productId);
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Marks a product as owned by storing "1" under its id; the all-bundle id instead marks every
	 * product id from the database, so later isPurchased calls for any single item are answered
	 * locally. Example: buying the bundle with three products in the database writes three keys,
	 * each "1".
	 */
	public void savePurchasedAircrafts(String productId){

	      SharedPreferences sharedPreferences = getSharedPreferences("PURCHASED_PREFERNCES", MODE_PRIVATE);
	      Editor editor = sharedPreferences.edit();

	      
	         if(productId.equals("com.dauntlesssoft.aircards.allbundle")){
	          // commit runs once per item, so each key is written synchronously inside the loop.
	          for(String item : mDatabaseHelper.fetchAllProductsId()){
	                  editor.putString(item, "1");
	                  editor.commit();
	           }
	         }else{
	      editor.putString(productId, "1");
	                  editor.commit();
	         } 
	      
	   }
	
	/**
	 * Asks the service for a buy intent with API version 3 and item type "inapp"; only response
	 * code 0 opens the purchase screen, whose result returns to onActivityResult under request
	 * code 1001, and any other code returns without action.
	 */
	public void startInAppPurchase(String productId) throws RemoteException, SendIntentException{
		Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), productId, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
		
		if (buyIntentBundle.getInt("RESPONSE_CODE") == 0) {
        // Start purchase flow (this brings up the Google Play UI)
		PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
	    // The empty Intent and the three zeros mean no fill-in data and no flag changes.
	    startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
	    }
	}
	
	
	/**
	 * In the AirCards build this hides the image and the buttons, shows the message panel and
	 * lists groups; otherwise it lists the aircraft of the current group id held by
	 * RRApplication.mUserTest. Each call builds a new adapter that replaces the previous one.
	 */
	private void initActivityData() {
		mRelativeLayoutMassage = (RelativeLayout) findViewById(R.id.rlMassage);
		mAirImage = (ImageView) findViewById(R.id.airImage);
		mAirImageBg = (ImageView) findViewById(R.id.airImageBackground);
		if(RRApplication.isAppAirCards)
		{
		mAirImage.setVisibility(View.INVISIBLE);
		mAirImageBg.setVisibility(View.INVISIBLE);
		mPlaneSelectionCustomizeButton.setVisibility(View.INVISIBLE);
		mPlaneSelectionDoneButton.setVisibility(View.INVISIBLE); 
		mRelativeLayoutMassage.setVisibility(View.VISIBLE);
		mAircraftsArray = mDatabaseHelper.fetchGroupList();
		}else{
			mAircraftsArray = mDatabaseHelper.fetchAircraftWithGroupID(RRApplication.mUserTest.getCurrentGroupID());			
		}
		 mAircraftList = (ListView) findViewById(R.id.LvPlaneSelection);
		 SelectPlaneAdapter adapter = new SelectPlaneAdapter(this, mAircraftsArray);
		 mAircraftList.setAdapter(adapter);		
	}

	private void initDatabaseHelper() {
		mDatabaseHelper = new DatabaseHelper(this);
	}
	
	private void initPlaneSelectionButton() {
		mPlaneSelectionDoneButton = (Button) findViewById(R.id.btnPlaneSelectionDone);
		mPlaneSelectionCustomizeButton = (Button) findViewById(R.id.btnPlaneSelectionCustomize);
	}
	
	/**
	 * Masking screenLayout keeps only the size bits, so the test is true for extra-large and any
	 * larger size constant.
	 */
	boolean isXLarge() {
	    return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
	            >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}
	
	/**
	 * Only the non-AirCards build sets an image, and only when the database group id is 1 to 6;
	 * any other group leaves the image as the layout set it. Extra-large screens use the 340
	 * drawables and other screens the 180 ones, chosen by the selected aircraft id.
	 */
	public void setAirplaneImage() {

		int airGroupID = mDatabaseHelper.fetchGroupID();
		
		if(!RRApplication.isAppAirCards)
		{
		int airID = RRApplication.mUserTest.getSelectedAirID();
			
		
		if(airGroupID==1 || airGroupID==2 || airGroupID==3 || airGroupID==4 ||airGroupID==5 || airGroupID==6)
		{
						
			if (isXLarge()) {
			// -1 means no aircraft is selected and shows the custom single image; an id missing
			// from the switch, such as 14, leaves the image unchanged.
			if(airID!=-1){
				switch (airID) {
				case 1:
					mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_340_piper_warrior_2_pa_28_161_big));
					break;
				case 2:
					mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_340_cessna_150_big));
					break;
				case 3:
					mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_340_cessna_152_big));
					break;
				case 4:
					mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_340_cessna_172n_big));
					break;
				case 5:
					mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_340_cessna_172sp_big));
					break;
				case 6:
					mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_340_cessna_172rg_big));
					break;
				case 7:
					mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_340_piper_arrow_2_pa_28r_200_big));
					break;
				case 8:
					mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_340_diamond_katana_da20_a1_big));
					break;
				case 9:
					mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_340_piper_seminole_big));
					break;
				case 10:
					mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_340_piper_twin_comanche_big));
					break;
				case 11:
					mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_340_piper_seneca_big));
					break;
				case 12:
					mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_340_cessna_310_big));
					break;
				case 13:
					mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_340_beech_duchess_big));
					break;
				case 20:
					mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_340_piper_archer_2_pa_28_180_big));
					break;
				case 21:
					mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_340_piper_archer_2_pa_28_181_big));
					break;
				case 22:
					mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_340_diamond_star_da40_big));
					break;
				case 23:
					mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_340_diamond_da42_twin_star_big));
					break;
				case 24:
					mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_340_cirrus_sr20_big));
					break;
				case 25:
					mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_340_cirrus_sr22_big));
					break;
				case 26:
					mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_340_cessna_162_big));
					break;
				case 27:
					mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_340_cessna_182q_big));
					break;
				}																			
			}else{
				mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_340_custom_single));
			}
			// An id above 10000 replaces whatever the switch chose with the custom image; for
			// example 10001 matches no case, then this test sets the custom image.
			if (airID>10000) {
				mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_340_custom_single));
			}
			}else{
				// Same choice as the extra-large branch, using the 180 drawables.
				if(airID!=-1){
					switch (airID) {
					case 1:
						mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_180_piper_warrior_2_pa_28_161_big));
						break;
					case 2:
						mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_180_cessna_150_big));
						break;
					case 3:
						mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_180_cessna_152_big));
						break;
					case 4:
						mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_180_cessna_172n_big));
						break;
					case 5:
						mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_180_cessna_172sp_big));
						break;
					case 6:
						mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_180_cessna_172rg_big));
						break;
					case 7:
						mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_180_piper_arrow_2_pa_28r_200_big));
						break;
					case 8:
						mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_180_diamond_katana_da20_a1_big));
						break;
					case 9:
						mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_180_piper_seminole_big));
						break;
					case 10:
						mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_180_piper_twin_comanche_big));
						break;
					case 11:
						mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_180_piper_seneca_big));
						break;
					case 12:
						mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_180_cessna_310_big));
						break;
					case 13:
						mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_180_beech_duchess_big));
						break;
					case 20:
						mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_180_piper_archer_2_pa_28_180_big));
						break;
					case 21:
						mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_180_piper_archer_2_pa_28_181_big));
						break;
					case 22:
						mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_180_diamond_star_da40_big));
						break;
					case 23:
						mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_180_diamond_da42_twin_star_big));
						break;
					case 24:
						mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_180_cirrus_sr20_big));
						break;
					case 25:
						mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_180_cirrus_sr22_big));
						break;
					case 26:
						mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_180_cessna_162_big));
						break;
					case 27:
						mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_180_cessna_182q_big));
						break;
					}																			
				}else{
					mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_180_custom_single));
				}
				// As above, an id above 10000 ends with the custom single image.
				if (airID>10000) {
					mAirImage.setImageDrawable(getResources().getDrawable(R.drawable.a_180_custom_single));
				}				
			}
		}	
		}
	}

	/**
	 * Forces portrait on small, normal and large screens; extra-large screens keep the orientation
	 * requested before, so they may rotate.
	 */
	private void setScreenOrientation() {
 		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
	                == Configuration.SCREENLAYOUT_SIZE_SMALL 
				 || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
	                == Configuration.SCREENLAYOUT_SIZE_NORMAL
				 || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
	                == Configuration.SCREENLAYOUT_SIZE_LARGE)	{
 				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }	
	}

	/**
	 * The buttons must already be looked up, so this runs after initPlaneSelectionButton.
	 */
	private void setListenersForPlaneSelectionButton() {
		mPlaneSelectionDoneButton.setOnClickListener(planeSelectionDoneButtonListener);
		mPlaneSelectionCustomizeButton.setOnClickListener(planeSelectionCustomizeButtonListener);
	}
	
	/**
	 * The local value wins: any stored value other than "0" returns true without asking the
	 * service. Otherwise, with no bound service the answer is false; with one, a buy-intent
	 * request that answers 7 counts as already owned, is cached as "1" and gives true, and any
	 * other code gives false. Example: an unstored id with a connected service answering 0 gives
	 * false and stores nothing.
	 */
	public boolean isPurchased(String productId) throws RemoteException, SendIntentException{
		
		boolean isPurchasedStatus = true;
		SharedPreferences sharedPreferences = getSharedPreferences("PURCHASED_PREFERNCES", MODE_PRIVATE);
		 Editor editor = sharedPreferences.edit();
	     
	        if(sharedPreferences.getString(productId, "0").equals("0")){
	             if (mService == null) {
	                    return false;
	              }else{
	                 Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), productId, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
	                    if (buyIntentBundle.getInt("RESPONSE_CODE") == 7) {
	                    //InAppItems are already purchased
	                    editor.putString(productId, "1");
	                    editor.commit();
	                    isPurchasedStatus = true;                        
	                    }else{
	                    isPurchasedStatus = false;            
	                    }      
	                 }
	            }
	    
	    return  isPurchasedStatus;
	}
}
