/*
 * Shows a dialog offering three choices for one aircraft: buy its content, buy the bundle of all
 * content, or keep using it in demo mode. The constructor loads the layout, binds the views and
 * fills their texts from the aircraft name, then attaches the click listeners. Both buy listeners
 * dismiss the dialog and hand a product id to the hosting activity's in-app purchase flow. The
 * demo listener sets a flag on the shared application object and brings the main menu to the
 * front.
 */
package com.galsatra.rr.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galsatra.aircards.R;
import com.galsatra.rr.activities.MainMenuActivity;
import com.galsatra.rr.activities.PlaneSelectionActivity;
import com.galsatra.rr.aplication.RRApplication;
import com.galsatra.rr.database.DatabaseHelper;

public class BuyNowDialog extends Dialog {

	private Context mContext;
	private Button mBuyAircardsButton;
	private Button mBuyAllAircardsButton;
	private Button mTryDemoButton;
	private int mAircraftId = 0; 
	private String mAircraftName;
	private PlaneSelectionActivity mPlaneSelectionActivity;
	private DatabaseHelper mDatabaseHelper;
	private TextView mTextView;
	
	public BuyNowDialog(Context context, PlaneSelectionActivity planeSelectionActivity, int aircrtaftId, String aircraftName) {
		super(context);
		
		// The layout must be set first, because the findViewById calls in BindDialogButtonsByID
		// search this content and would otherwise return null.
		setContentView(R.layout.buy_now_dialog);
		mPlaneSelectionActivity = planeSelectionActivity;
		mContext = context;
		mAircraftId = aircrtaftId;
		this.mAircraftName = aircraftName; 
		// Views are bound before listeners are set, since SetDialogButtonsClickListeners
		// dereferences the button fields.
		BindDialogButtonsByID();
		SetDialogButtonsClickListeners();
	}
	
	private void BindDialogButtonsByID() {
		// The helper is kept so that the single-aircraft purchase can look up its product id when
		// clicked.
		mDatabaseHelper = new DatabaseHelper(mContext);
		
		mBuyAircardsButton = (Button)findViewById(R.id.buyAircardsButton);
		mBuyAllAircardsButton = (Button)findViewById(R.id.buyAllAircardsButton);
		mTryDemoButton = (Button)findViewById(R.id.continueInDemoMode);
		mTextView = (TextView)findViewById(R.id.viewTest);
		
		// The text is built by concatenation, so a null aircraft name shows as "null" in each
		// label.
		mBuyAircardsButton.setText("Buy Now - "+this.mAircraftName+
				" Content - $34,99");
		mBuyAllAircardsButton.setText("Buy Now - ALL AIRCARDS AIRCRAFT Content - $99,99"); 
		mTryDemoButton.setText("Continue "+this.mAircraftName+" in DEMO MODE");
		mTextView.setText("You have selected "+this.mAircraftName+
				".  This aircraft is in demo mode, where you have access to only 5% of the total content.  You can get access to 100% of the content instantly!");
	}
	
	private void SetDialogButtonsClickListeners() {
		mBuyAircardsButton.setOnClickListener(buyAircardsButtonClickListener);
		mBuyAllAircardsButton.setOnClickListener(buyAllAircardsButtonClickListener);
		mTryDemoButton.setOnClickListener(tryDemoButtonClickListener);
	}
	
	View.OnClickListener buyAircardsButtonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismiss();
			// The context, not mPlaneSelectionActivity, is cast, so the dialog must be built with
			// a PlaneSelectionActivity context. The product id comes from the database, and
			// purchase errors are only printed after the dialog has already closed.
			try {
				((PlaneSelectionActivity) mContext).startInAppPurchase(mDatabaseHelper.fetchProductId());
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		}
	};
	
	View.OnClickListener buyAllAircardsButtonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismiss();
			// The same purchase path as the single-aircraft button, but with a fixed bundle
			// product id.
			try {
				((PlaneSelectionActivity) mContext).startInAppPurchase("com.dauntlesssoft.aircards.allbundle");
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		}
	};
	
	View.OnClickListener tryDemoButtonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The flag is set before the main menu is started, so it already holds when that
			// activity runs.
			RRApplication.mUserTest.TransitionFromPlaneActivity = true;

			Intent intent = new Intent(mContext, MainMenuActivity.class);
			// REORDER_TO_FRONT brings an existing MainMenuActivity in the task to the front
			// instead of stacking a new copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			mContext.startActivity(intent);
			dismiss();
		}
	};
	
}
