// Stands in for Google Play's in-app billing service (the Play Store's side of IInAppBillingService).
// It knows the products and owned items that the start or a test gives it, and it answers unpaid:
// its purchase screen (PurchaseActivity) says "user cancelled" unless a test's own call to
// setPays(true) told it to pay. It has no key, so its signatures are empty.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingService extends IInAppBillingService.Stub {
	static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4,
			ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

	final Context mContext;
	final Map<String, String> mProducts = new LinkedHashMap<String, String>();
	/** sku to { purchase token, purchase data JSON } */
	final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();
	boolean mPays;
	int mOrders;

	/** pContext: the app's, to make the purchase screen's intent with. */
	public BillingService(Context pContext) {
		mContext = pContext;
	}

	/** The intent Play's billing service is bound with: a host registers this binder for it. */
	public static Intent bindIntent() {
		return new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
	}

	public synchronized void addProduct(String pSku, String pTitle, String pDescription, String pPrice, String pCurrency) {
		mProducts.put(pSku, json("productId", pSku, "type", "inapp", "title", pTitle, "description", pDescription,
				"price", pPrice, "price_currency_code", pCurrency));
	}

	/** An item the player bought before and has not consumed. */
	public void addOwned(String pSku) {
		own(pSku, mContext.getPackageName());
	}

	/** Whether the purchase screen pays: only a test sets it. */
	public synchronized void setPays(boolean pPays) {
		mPays = pPays;
	}

	synchronized String own(String pSku, String pPackageName) {
		mOrders++;
		String aToken = "token-" + mOrders;
		String aJson = json("orderId", "order-" + mOrders, "packageName", pPackageName, "productId", pSku,
				"purchaseTime", System.currentTimeMillis(), "purchaseToken", aToken);
		mOwned.put(pSku, new String[] { aToken, aJson });
		return aJson;
	}

	/** The purchase screen's answer for pSku. */
	synchronized Intent answer(String pSku, String pPackageName) {
		if (!mPays)
			return new Intent().putExtra("RESPONSE_CODE", USER_CANCELED);
		return new Intent().putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", own(pSku, pPackageName))
				.putExtra("INAPP_DATA_SIGNATURE", "");
	}

	public int isBillingSupported(int pApiVersion, String pPackageName, String pType) {
		return pApiVersion >= 3 && "inapp".equals(pType) ? OK : BILLING_UNAVAILABLE;
	}

	public synchronized Bundle getSkuDetails(int pApiVersion, String pPackageName, String pType, Bundle pSkus) {
		ArrayList<String> aDetails = new ArrayList<String>();
		for (String aSku : pSkus.getStringArrayList("ITEM_ID_LIST"))
			if (mProducts.containsKey(aSku))
				aDetails.add(mProducts.get(aSku));
		Bundle aAnswer = response(OK);
		aAnswer.putStringArrayList("DETAILS_LIST", aDetails);
		return aAnswer;
	}

	public synchronized Bundle getBuyIntent(int pApiVersion, String pPackageName, String pSku, String pType, String pPayload) {
		int aResponse = !mProducts.containsKey(pSku) ? ITEM_UNAVAILABLE : mOwned.containsKey(pSku) ? ITEM_ALREADY_OWNED : OK;
		Bundle aAnswer = response(aResponse);
		if (aResponse == OK) {
			Bundle aService = new Bundle();
			aService.putBinder("service", this);
			Intent aScreen = new Intent(mContext, PurchaseActivity.class).putExtra("sku", pSku)
					.putExtra("packageName", pPackageName).putExtras(aService);
			aAnswer.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, aScreen, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		return aAnswer;
	}

	public synchronized Bundle getPurchases(int pApiVersion, String pPackageName, String pType, String pContinuationToken) {
		ArrayList<String> aData = new ArrayList<String>(), aSignatures = new ArrayList<String>();
		for (String[] aItem : mOwned.values()) {
			aData.add(aItem[1]);
			aSignatures.add("");
		}
		Bundle aAnswer = response(OK);
		aAnswer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", aData);
		aAnswer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", aSignatures);
		return aAnswer;
	}

	public synchronized int consumePurchase(int pApiVersion, String pPackageName, String pToken) {
		for (Iterator<String[]> i = mOwned.values().iterator(); i.hasNext();) {
			if (i.next()[0].equals(pToken)) {
				i.remove();
				return OK;
			}
		}
		return ITEM_NOT_OWNED;
	}

	static Bundle response(int pCode) {
		Bundle aAnswer = new Bundle();
		aAnswer.putInt("RESPONSE_CODE", pCode);
		return aAnswer;
	}

	static String json(Object... pPairs) {
		Map<String, Object> aMap = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pPairs.length; i += 2)
			aMap.put((String) pPairs[i], pPairs[i + 1]);
		return new JSONObject(aMap).toString();
	}
}
