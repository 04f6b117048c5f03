/*
 * Parses one JSON entry of the service's details list. A missing productId throws JSONException,
 * while a missing title, description, price or currency code becomes an empty string through
 * optString.
 */
package com.MiroRia;

import org.json.JSONException;
import org.json.JSONObject;

/** A product as the billing service describes it (one JSON of its details list). */
public class SkuDetails {
	String mSku, mTitle, mDescription, mPrice, mCurrency;

	SkuDetails(String pJson) throws JSONException {
		JSONObject aJson = new JSONObject(pJson);
		mSku = aJson.getString("productId");
		mTitle = aJson.optString("title");
		mDescription = aJson.optString("description");
		mPrice = aJson.optString("price");
		mCurrency = aJson.optString("price_currency_code");
	}

	public String getSku() {
		return mSku;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getPrice() {
		return mPrice;
	}

	public String getCurrency() {
		return mCurrency;
	}
}
