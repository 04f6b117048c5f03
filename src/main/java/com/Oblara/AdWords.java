/*
 * Sends AdWords conversion reports through the activity's application context and keeps the latest
 * instance in the static mSelf, which onCreate sets.
 */
package com.Oblara;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.daldaren.CakeStoryActivity;

public class AdWords {
	
	public static AdWords getInstance() {
		return mSelf;
	}
	
	public AdWords(CakeStoryActivity pActivity)
	{
		mActivity = pActivity;
		Log.d(TAG, "AdWords inited");
	}
	
	 public void reportWithConversionID(String pProductID, String pLableID, String pMonetVal, boolean pEmptyVal)
	{
		 Log.d(TAG, "Send conversion " + pProductID);
		 // pProductID is passed as the conversion ID and also logged; the other arguments go
		 // through unchanged.
		 AdWordsConversionReporter.reportWithConversionId(mActivity.getApplicationContext(), pProductID, pLableID, pMonetVal, pEmptyVal);
	}
	
	public void onCreate(Bundle savedInstanceState) {
		boolean aIsFirstTime = true;
		if(mSelf != null)
			aIsFirstTime = false;
			
		mSelf = this;
		
		// A second onCreate in the same process calls native recreate, because mSelf already held
		// an instance.
		if(!aIsFirstTime)
		{
			recreate();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	/** Called after the activity has been stopped, just prior to it being destroyed */
	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	
	public static AdWords mSelf = null;
	CakeStoryActivity mActivity = null;
	
	private static final String TAG = "AdWords";
	
	protected native void recreate();
}
