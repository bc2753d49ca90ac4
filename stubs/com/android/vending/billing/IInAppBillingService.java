// Stand-in for Google Play in-app billing's service interface (its AIDL), which no registry
// serves. BillingServiceStandIn is the service that answers.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) throws RemoteException;

	public static abstract class Stub extends Binder implements IInAppBillingService {

		/**
		 * The service a bound binder stands for, or null when there is none.
		 */
		public static IInAppBillingService asInterface(IBinder binder) {
			// Unlike AIDL stubs, remote binders give null, not proxies.
			if (binder instanceof IInAppBillingService) {
				return (IInAppBillingService) binder;
			}
			return null;
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
