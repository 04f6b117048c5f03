/*
 * Drives in-app billing through an IabHelper and hands every outcome to native methods. onCreate
 * stores the instance in the static mSelf, builds the helper and starts its asynchronous setup;
 * only a successful setup sets mIsBillingActivated. Inventory queries save the result in store and
 * pass the SKU details to native code. buyProduct launches a purchase that is consumed at once,
 * and the consume result reaches purchaseFinish or purchaseError through runOnGLThread.
 * queryPurchases consumes every owned purchase and reports those that consumed; onDestroy disposes
 * and clears the helper, which turns later calls into no-ops.
 */
package com.MiroRia;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.chartboost.sdk.Tracking.CBAnalytics;
import com.daldaren.CakeStoryActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

//make it singleton instance
public class InAppPurchase {


	/**
	 * Returns the instance whose onCreate ran last; it is null until some instance's onCreate has
	 * run, because the constructor does not set mSelf.
	 */
	public static InAppPurchase getInstance() {
		return mSelf;
	}
	
	public InAppPurchase(CakeStoryActivity pActivity)
	{
		mActivity = pActivity;
	}
	
	/**
	 * A non-null mSelf means an earlier instance ran onCreate in this process, so native code is
	 * told to recreate after the new helper's setup has been started.
	 */
	public void onCreate(Bundle savedInstanceState) {
		boolean aIsFirstTime = true;
		if(mSelf != null)
			aIsFirstTime = false;
			
		mSelf = this;
		
        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(mActivity, "");

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        //
        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d(TAG, "Error on setup in app billing service - " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) 
                {
                	return;
                }

                // IAB is fully set up.
                Log.d(TAG, "Setup successful.");
                // Only set here, so isBillingActivated stays false while setup is pending or after
                // it failed.
                mIsBillingActivated = true;
            }
        });
		
		if(!aIsFirstTime)
		{
			recreate();
		}
	}
	
	public boolean isBillingActivated()
	{
		return mIsBillingActivated;
	}
	
	public String getCountryCode()
	{
		return mActivity.getResources().getConfiguration().locale.getCountry(); 
	}
	
	public String getLanguageCode()
	{
		return mActivity.getResources().getConfiguration().locale.getLanguage();
	}
	
	/**
	 * Formats pAmount with the default locale's currency pattern, blanks the symbol and appends
	 * the ISO code; e.g. "EUR" and 3.5 in a US locale give "3.50 EUR". An unknown code makes
	 * Currency.getInstance throw IllegalArgumentException.
	 */
	public String formatMoney (String pCurrencyCode, float pAmount)
	{
		// iso 4217 code to currency object
		Currency aCurrency = Currency.getInstance(pCurrencyCode);
		
		// simple formatter
		DecimalFormat aFormatter = (DecimalFormat)NumberFormat.getCurrencyInstance();
		
		// apply format.
		aFormatter.setCurrency(aCurrency);
		
		// remove $ sign
		DecimalFormatSymbols aSymbols = aFormatter.getDecimalFormatSymbols();
		// setCurrency must run first because it writes the currency's symbol into the format's
		// symbols; getDecimalFormatSymbols returns a copy, so the blanked copy has to be set back.
		aSymbols.setCurrencySymbol("");
		aFormatter.setDecimalFormatSymbols(aSymbols);
		
		return aFormatter.format(pAmount) +" "+pCurrencyCode;
	}
	
	public void queryInventory(String[] pProducts)
	{
		if(mHelper != null)
		{
			Log.d(TAG, "queryInventory request: count of products: " + Integer.toString(pProducts.length));
			
			try
			{
				mHelper.queryInventoryAsync(false, true, new ArrayList<String>(Arrays.asList(pProducts)), mGotInventoryListener);
			}
			catch(IllegalStateException err)
			{
				// In this case native code receives neither inventoryUpdate nor
				// inventoryUpdateWithError; the failure only reaches the log.
				Log.d(TAG, "queryInventory request failed: " + err.getMessage());
			}
		}
	}
	
	public void queryPurchases()
	{
		if(mHelper != null)
		{
			Log.d(TAG, "queryPurchase request");
		
			try
			{
				// Passes an empty SKU list; the result goes to mGotPurchaseListener, which
				// consumes whatever is owned.
				mHelper.queryInventoryAsync(true, false, new ArrayList<String>(), mGotPurchaseListener);
			}
			catch(IllegalStateException err)
			{
				Log.d(TAG, "queryPurchase request failed: " + err.getMessage());
				// Unlike queryInventory, a refused request is reported to native code as a failed
				// restore.
				restorePurchaseFinish(false, null);
			}
		}
	}

	public void buyProduct(String pProductID)
	{
		if(mHelper != null)
		{
			// 2 is the request code; the purchase result reaches the helper through
			// onActivityResult.
			mHelper.launchPurchaseFlow(mActivity, pProductID, 2, mPurchaseFinishedListener);
		}
	}
	
	public void consumeAllProducts() {
	}
	
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (mHelper != null) {
			mHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}

	public void onPause() {
	}

	public void onResume() {
	}

	/** Called after the activity has been stopped, just prior to it being destroyed */
	public void onDestroy() {
		// A null mHelper makes queries, purchases and forwarded activity results no-ops and makes
		// a still-pending setup callback return before activating billing.
		if (mHelper != null) mHelper.dispose();
		mHelper = null;
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	
	public static InAppPurchase mSelf = null;
	CakeStoryActivity mActivity = null;
	IabHelper mHelper;
	boolean mIsBillingActivated = false;
	
	/**
	 * Inventory from the last successful queryInventory; the consume listener reads it for
	 * analytics, and it stays null until such a query succeeds.
	 */
	Inventory store;
	
	String TAG = "InAppPurchase";
	
	/**
	 * Implemented in native code; the listeners below call them to report billing results.
	 */
	protected native void recreate();
	protected native void inventoryUpdate(SkuDetails[] pProducts);
	protected native void inventoryUpdateWithError();
	protected native void purchaseFinish(String pData, String pSignature);
	protected native void purchaseError(boolean pNeedRestorePurchase);
	protected native void restorePurchaseFinish(boolean pIsSuccess, Purchase[] pProducts);
	
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			// Is it a failure?
			if (result.isFailure()) {
				Log.d(TAG, "Failed to query inventory: " + result);
				inventoryUpdateWithError();
				return;
			}
			
			SkuDetails[] aSkuMap = inventory.getAllSku().toArray(new SkuDetails[inventory.getAllSku().size()]);
			
			Log.d(TAG, "Query inventory was successful. Count of inventory items: " + Integer.toString(aSkuMap.length));
			
			for(SkuDetails aEntry: aSkuMap)
			{
				Log.d(TAG, "Sku key: " + aEntry.getSku() + "; Title: " + aEntry.getTitle() + "; Price: " + aEntry.getPrice());
			}
			
			// store is updated before native code sees the new SKU list, so a purchase consumed
			// afterwards can find its details.
			store = inventory;
			inventoryUpdate(aSkuMap);
		}
	};
	
	IabHelper.QueryInventoryFinishedListener mGotPurchaseListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			// Is it a failure?
			if (result.isFailure()) {
				Log.d(TAG, "Failed to query purchases: " + result);
				restorePurchaseFinish(false, null);
				return;
			}
			
			// Every owned purchase is consumed; zero owned purchases are reported as a failed
			// restore, the same as a query failure.
			int aSize = inventory.getAllPurchases().size();
			if(aSize > 0)
			{
				Log.d(TAG, "Found owned and not consume purchases. Try consume..");
				mHelper.consumeAsync(inventory.getAllPurchases(), mMultiConsumeFinishedListener);
			}
			else
			{
				restorePurchaseFinish(false, null);
			}
		}
	};
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase, boolean pIsAlreadyOwned) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			if (result.isFailure()) 
			{
				// PURCHASE_NOT_DONE asks native code for a restore through purchaseError(true),
				// and the already-owned flag is only logged; every other failure gives
				// purchaseError(false).
				if (result.getResponse() == IabHelper.PURCHASE_NOT_DONE)
				{
					mActivity.runOnGLThread( new Runnable() {
						public void run() {
							purchaseError(true);
						}
					} );
					
					if(pIsAlreadyOwned)
						Log.e(TAG, "Item already owned!");
				}
				else
				{
					mActivity.runOnGLThread( new Runnable() {
						public void run() {
							purchaseError(false);
						}
					} );
				}
				
				return;
			}
			
			// A successful purchase is not reported yet: native code hears of it only after
			// consumption, in mConsumeFinishedListener.
			mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		}
	};
	
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, final IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
			
			final Purchase localPurchase = purchase;
			
			if (result.isSuccess()) 
			{
				// Analytics needs both store and the SKU's details; when either is missing it is
				// skipped, but purchaseFinish still runs.
				if(store != null)
				{
					SkuDetails details=store.getSkuDetails(localPurchase.getSku());
					if(details != null)
					{
						CBAnalytics.trackInAppGooglePlayPurchaseEvent(details.getTitle(), details.getDescription(), details.getPrice(), details.getCurrency(), localPurchase.getSku(), localPurchase.getOriginalJson(), localPurchase.getSignature());
					}
					else
					{
						Log.i(TAG, "Check for CBAnalytics. details is null!");
					}
				}
				else
				{
					Log.i(TAG, "Check for CBAnalytics. store is null!");
				}
					
				
				mActivity.runOnGLThread( new Runnable() {
					public void run() {
						purchaseFinish(localPurchase.getOriginalJson(), localPurchase.getSignature());
					}
				} );
			}
			else
			{
				// Failed consumption is reported as purchaseError(false), without a restore
				// request.
				mActivity.runOnGLThread( new Runnable() {
					public void run() {
						purchaseError(false);
					}
				} );
			}
		}
	};
	
	IabHelper.OnConsumeMultiFinishedListener mMultiConsumeFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
		public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
			Log.i(TAG, "Multi consume finished! Purchases size: " + Integer.toString(purchases.size()));
			
			List<Purchase> aSuccessPurchases = new ArrayList<Purchase>();
			
			// results and purchases are matched by index; e.g. three purchases with the second
			// failing yield [first, third], and restorePurchaseFinish gets true even when the
			// array is empty.
			for(int i = 0; i<results.size(); i++)
			{
				IabResult aResult = results.get(i);
				Purchase aPurchase = purchases.get(i);
				
				if(aResult.isSuccess())
				{
					Log.i(TAG, "Deffer owned item is consume success! Sku: " + aPurchase.getSku());
					
					aSuccessPurchases.add(aPurchase);
				}
				else
				{
					Log.w(TAG, "Deffer owned item is not consume! Sku: " + aPurchase.getSku() + ". Error: " + aResult.getMessage());
				}
			}
			
			Purchase[] aPurchases = aSuccessPurchases.toArray(new Purchase[aSuccessPurchases.size()]);
			
			restorePurchaseFinish(true, aPurchases);
		}
	};
	
}
