/*
 * Drives Play's in-app billing service (API version 3) for this app through its AIDL interface.
 * startSetup binds the service and keeps it in mService only when isBillingSupported answers OK,
 * and queries, consumes and purchases all need that service. queryInventoryAsync and consumeAsync
 * each work on a new thread and post their listener call back to the main thread through mHandler.
 * launchPurchaseFlow asks for a buy intent on the caller's thread and starts Play's purchase
 * screen. That screen's answer reaches the listener only when the activity passes it to
 * handleActivityResult. Outcomes are IabResult codes: the service's own 0 to 8, or this class's
 * negative ones.
 */
package com.MiroRia;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The game's side of Google Play's in-app billing service (API version 3): binds it, queries
 * products and owned items, buys through Play's purchase screen and consumes. No signature check
 * is made: the purchase data and signature go to the engine as they came.
 */
public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase, boolean isAlreadyOwned);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	// the service's response codes (0 to 8), then the helper's own, from -1001 down
	private static final String[] RESPONSES = { "OK", "User cancelled", "Service unavailable", "Billing unavailable",
			"Item unavailable", "Developer error", "Error", "Item already owned", "Item not owned" };
	/**
	 * Each helper code's text sits at index REMOTE_EXCEPTION minus the code, so -1004 reads entry
	 * 3; a new code must take -1006 and append its text here.
	 */
	private static final String[] OWN_RESPONSES = { "Remote exception during the call", "Bad response from the service",
			"Not bound to the billing service", "Purchase screen could not be started",
			"Purchase did not go through (cancelled or already owned)" };
	/**
	 * These are the only service codes this class tests by value; any other service code reaches
	 * the listeners unchanged.
	 */
	private static final int OK = 0, USER_CANCELED = 1, ITEM_ALREADY_OWNED = 7;
	static final int REMOTE_EXCEPTION = -1001, BAD_RESPONSE = -1002, NOT_BOUND = -1003,
			SEND_INTENT_FAILED = -1004, PURCHASE_NOT_DONE = -1005;
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";

	Context mContext;
	/**
	 * Listener calls made on worker threads are posted here so that they run on the main thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());
	ServiceConnection mConnection;
	IInAppBillingService mService;
	/**
	 * Together with mPurchaseListener, marks the one purchase waiting for its screen's answer; a
	 * later successful launch overwrites both.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	/** The key is not used: no signature check is made here. */
	public IabHelper(Context pContext, String pBase64PublicKey) {
		mContext = pContext;
	}

	public static String getResponseDesc(int pCode) {
		if (pCode >= 0 && pCode < RESPONSES.length)
			return RESPONSES[pCode];
		// For example, -1003 passes because -1003 <= -1001 and -1003 > -1006, and it reads
		// OWN_RESPONSES[2], "Not bound to the billing service".
		if (pCode <= REMOTE_EXCEPTION && pCode > REMOTE_EXCEPTION - OWN_RESPONSES.length)
			return OWN_RESPONSES[REMOTE_EXCEPTION - pCode];
		return "Unknown response " + pCode;
	}

	/**
	 * The listener hears from onServiceConnected after the support check, or at once when
	 * bindService refuses.
	 */
	public void startSetup(final OnIabSetupFinishedListener pListener) {
		mConnection = new ServiceConnection() {
			public void onServiceConnected(ComponentName pName, IBinder pBinder) {
				IInAppBillingService aService = IInAppBillingService.Stub.asInterface(pBinder);
				// A null interface from the binder leaves NOT_BOUND as the answer.
				int aResponse = NOT_BOUND;
				try {
					if (aService != null)
						aResponse = aService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					aResponse = REMOTE_EXCEPTION;
				}
				// Only an OK answer keeps the service, so service() throws after any other answer.
				// onServiceConnected also runs again on reconnection and checks support again.
				if (aResponse == OK)
					mService = aService;
				pListener.onIabSetupFinished(new IabResult(aResponse, aResponse == OK ? "Setup successful." : "In-app billing not available."));
			}

			public void onServiceDisconnected(ComponentName pName) {
				// Until the service connects again, queries and consumes throw
				// IllegalStateException and purchases report NOT_BOUND.
				mService = null;
			}
		};
		// Naming the Play Store package makes the intent explicit, which bindService requires from
		// Android 5 on.
		Intent aIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		if (!mContext.bindService(aIntent, mConnection, Context.BIND_AUTO_CREATE)) {
			// Dropping the connection keeps dispose from unbinding a service that was never bound.
			mConnection = null;
			pListener.onIabSetupFinished(new IabResult(NOT_BOUND, "Billing service unavailable on device."));
		}
	}

	/** The service to work with; IllegalStateException until setup has succeeded. */
	private IInAppBillingService service() {
		if (mService == null)
			throw new IllegalStateException("IAB helper is not set up.");
		return mService;
	}

	/** Asks off the main thread for the owned items and/or the details of pSkus; the listener hears on the main thread. */
	public void queryInventoryAsync(final boolean pQueryPurchases, final boolean pQueryDetails, final List<String> pSkus, final QueryInventoryFinishedListener pListener) {
		// This is taken on the caller's thread, so without setup the IllegalStateException reaches
		// the caller rather than the listener. A later dispose that nulls mService cannot affect a
		// query that is already running.
		final IInAppBillingService aService = service();
		new Thread(new Runnable() {
			public void run() {
				final Inventory aInventory = new Inventory();
				int aResponse = OK;
				try {
					if (pQueryPurchases)
						aResponse = queryPurchases(aService, aInventory);
					// Details are asked for only when the owned-items step, if it was asked for,
					// answered OK.
					if (aResponse == OK && pQueryDetails)
						aResponse = querySkuDetails(aService, pSkus, aInventory);
				} catch (RemoteException e) {
					aResponse = REMOTE_EXCEPTION;
				} catch (JSONException e) {
					aResponse = BAD_RESPONSE;
				}
				// The listener gets the inventory even on failure, holding whatever was read
				// before the failure.
				final IabResult aResult = new IabResult(aResponse, aResponse == OK ? "Inventory refreshed." : "Error refreshing inventory.");
				mHandler.post(new Runnable() {
					public void run() {
						pListener.onQueryInventoryFinished(aResult, aInventory);
					}
				});
			}
		}).start();
	}

	private int queryPurchases(IInAppBillingService pService, Inventory pInventory) throws RemoteException, JSONException {
		Bundle aOwned = pService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
		ArrayList<String> aData = aOwned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		ArrayList<String> aSignatures = aOwned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		// The service's code is checked before the lists are used, and a code other than OK goes
		// back as it is.
		if (aOwned.getInt(RESPONSE_CODE) != OK)
			return aOwned.getInt(RESPONSE_CODE);
		if (aData == null || aSignatures == null)
			return BAD_RESPONSE;
		for (int i = 0; i < aData.size(); i++) {
			// The data and signature lists are read as parallel, with entry i of each belonging to
			// one purchase.
			Purchase aPurchase = new Purchase(aData.get(i), aSignatures.get(i));
			// Entries are keyed by sku, so a repeated sku keeps its last entry.
			pInventory.mPurchaseMap.put(aPurchase.getSku(), aPurchase);
		}
		return OK;
	}

	private int querySkuDetails(IInAppBillingService pService, List<String> pSkus, Inventory pInventory) throws RemoteException, JSONException {
		Bundle aQuery = new Bundle();
		// The Bundle takes an ArrayList, so the skus are copied into one.
		aQuery.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(pSkus));
		Bundle aDetails = pService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, aQuery);
		ArrayList<String> aList = aDetails.getStringArrayList("DETAILS_LIST");
		if (aDetails.getInt(RESPONSE_CODE) != OK)
			return aDetails.getInt(RESPONSE_CODE);
		// An answer of OK without DETAILS_LIST counts as a bad response; an empty Bundle lands
		// here, because its code reads 0.
		if (aList == null)
			return BAD_RESPONSE;
		for (String aJson : aList) {
			SkuDetails aSku = new SkuDetails(aJson);
			// Only the skus the service describes enter the map, in the order of its answer.
			pInventory.mSkuMap.put(aSku.getSku(), aSku);
		}
		return OK;
	}

	/** Starts Play's purchase screen for pSku; when the service refuses, the listener hears at once. */
	public void launchPurchaseFlow(Activity pActivity, String pSku, int pRequestCode, OnIabPurchaseFinishedListener pListener) {
		int aResponse = NOT_BOUND;
		try {
			if (mService != null) {
				Bundle aBuy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), pSku, ITEM_TYPE_INAPP, "");
				aResponse = aBuy.getInt(RESPONSE_CODE);
				if (aResponse == OK) {
					PendingIntent aScreen = aBuy.getParcelable("BUY_INTENT");
					// The screen's answer comes back to pActivity's onActivityResult under
					// pRequestCode, and it must be passed on to handleActivityResult.
					pActivity.startIntentSenderForResult(aScreen.getIntentSender(), pRequestCode, new Intent(), 0, 0, 0);
					// These are set only once the screen has started, so a failed start leaves no
					// purchase waiting.
					mRequestCode = pRequestCode;
					mPurchaseListener = pListener;
					return;
				}
			}
		} catch (RemoteException e) {
			aResponse = REMOTE_EXCEPTION;
		} catch (IntentSender.SendIntentException e) {
			aResponse = SEND_INTENT_FAILED;
		}
		// For example, a buy-intent answer of 7 reaches the listener as PURCHASE_NOT_DONE with
		// isAlreadyOwned true, while 4 goes through as 4 with false.
		boolean aOwned = aResponse == ITEM_ALREADY_OWNED;
		pListener.onIabPurchaseFinished(new IabResult(aOwned ? PURCHASE_NOT_DONE : aResponse, "Unable to buy item " + pSku), null, aOwned);
	}

	/** Turns the purchase screen's answer to the purchase request into a Purchase or a failure, and tells the listener. */
	public void handleActivityResult(int pRequestCode, int pResultCode, Intent pData) {
		// Results for another request code, or arriving with no purchase waiting, are left alone.
		if (pRequestCode != mRequestCode || mPurchaseListener == null)
			return;
		OnIabPurchaseFinishedListener aListener = mPurchaseListener;
		// Clearing the listener first means a second result for the same request is ignored.
		mPurchaseListener = null;
		// A missing intent and a missing code both read as BAD_RESPONSE.
		int aResponse = pData == null ? BAD_RESPONSE : pData.getIntExtra(RESPONSE_CODE, BAD_RESPONSE);
		boolean aOwned = aResponse == ITEM_ALREADY_OWNED;
		Purchase aPurchase = null;
		// A cancelled result code counts as not done even when the extras say OK.
		if (aOwned || aResponse == USER_CANCELED || pResultCode == Activity.RESULT_CANCELED) {
			aResponse = PURCHASE_NOT_DONE;
		} else if (aResponse == OK) {
			// Any failure to parse the returned data, not only a JSONException, becomes
			// BAD_RESPONSE.
			try {
				aPurchase = new Purchase(pData.getStringExtra("INAPP_PURCHASE_DATA"), pData.getStringExtra("INAPP_DATA_SIGNATURE"));
			} catch (Exception e) {
				aResponse = BAD_RESPONSE;
			}
		}
		// A Purchase is passed only with OK, and other service codes go through unchanged.
		aListener.onIabPurchaseFinished(new IabResult(aResponse, aResponse == OK ? "Success" : "Purchase failed."), aPurchase, aOwned);
	}

	public void consumeAsync(Purchase pPurchase, OnConsumeFinishedListener pListener) {
		// This wraps the purchase in a one-item list, and the single listener later gets its first
		// purchase and first result.
		consumeAsync(Arrays.asList(pPurchase), pListener, null);
	}

	public void consumeAsync(List<Purchase> pPurchases, OnConsumeMultiFinishedListener pListener) {
		consumeAsync(pPurchases, null, pListener);
	}

	/** Consumes off the main thread; one of the listeners hears on the main thread. */
	private void consumeAsync(final List<Purchase> pPurchases, final OnConsumeFinishedListener pSingle, final OnConsumeMultiFinishedListener pMulti) {
		final IInAppBillingService aService = service();
		new Thread(new Runnable() {
			public void run() {
				final List<IabResult> aResults = new ArrayList<IabResult>();
				for (Purchase aPurchase : pPurchases) {
					int aResponse;
					try {
						// mToken is the purchaseToken read from the purchase JSON.
						aResponse = aService.consumePurchase(API_VERSION, mContext.getPackageName(), aPurchase.mToken);
					} catch (RemoteException e) {
						aResponse = REMOTE_EXCEPTION;
					}
					// Results are added in purchase order, so result i belongs to purchase i.
					aResults.add(new IabResult(aResponse, (aResponse == OK ? "Consumed " : "Error consuming ") + aPurchase.getSku()));
				}
				mHandler.post(new Runnable() {
					public void run() {
						// The public overloads each pass exactly one listener, so whichever is not
						// null gets the call.
						if (pSingle != null)
							pSingle.onConsumeFinished(pPurchases.get(0), aResults.get(0));
						else
							pMulti.onConsumeMultiFinished(pPurchases, aResults);
					}
				});
			}
		}).start();
	}

	public void dispose() {
		// mConnection is null when setup never ran or binding failed, so only a real binding is
		// undone.
		if (mConnection != null)
			mContext.unbindService(mConnection);
		mConnection = null;
		mService = null;
		// With the listener dropped, a late purchase answer does nothing in handleActivityResult.
		mPurchaseListener = null;
	}
}
