// Stands in for the interface of Google Play's in-app billing service (API version 3): the calls
// com.MiroRia.IabHelper makes, and the binder Stub a service implements and a client gets back.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IInAppBillingService {
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService {
		/** The service behind a bound binder; null when the binder is none or not a billing service. */
		public static IInAppBillingService asInterface(IBinder pBinder) {
			return pBinder instanceof IInAppBillingService ? (IInAppBillingService) pBinder : null;
		}
	}
}
