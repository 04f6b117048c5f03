package com.MiroRia;

import org.json.JSONException;
import org.json.JSONObject;

/** An owned item: the billing service's purchase data JSON and its signature, as they came. */
public class Purchase {
	String mOriginalJson, mSignature, mSku, mToken;

	Purchase(String pJson, String pSignature) throws JSONException {
		JSONObject aJson = new JSONObject(pJson);
		mOriginalJson = pJson;
		mSignature = pSignature;
		mSku = aJson.getString("productId");
		mToken = aJson.getString("purchaseToken");
	}

	public String getSku() {
		return mSku;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}
}
