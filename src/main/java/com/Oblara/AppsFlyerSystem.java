/*
 * Sets up AppsFlyer tracking and delivers install attribution to native code through
 * conversionDataUpdate. setInitParams sets the dev key, registers a conversion listener and starts
 * a 15-second timer on the UI thread. Received data cancels the timer, is reduced to an organic
 * flag, media source and campaign, cached in shared preferences and passed to native code. A
 * reported failure or the timer's expiry passes the cached values instead, or organic with empty
 * strings if nothing was cached. The remaining public methods forward events and settings to
 * AppsFlyerLib.
 */
package com.Oblara;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.daldaren.CakeStoryActivity;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerSystem  {

	public static AppsFlyerSystem getInstance() {
		return mSelf;
	}
	
	public AppsFlyerSystem(CakeStoryActivity pActivity)
	{
		mActivity = pActivity;
		Log.d(TAG, "AppsFlyerSystem java inited");
	}
	
	/**
	 * A second onCreate in this process calls native recreate, because mSelf already held an
	 * instance.
	 */
	public void onCreate(Bundle savedInstanceState) {
		boolean aIsFirstTime = true;
		if(mSelf != null)
			aIsFirstTime = false;
			
		mSelf = this;
		
		if(!aIsFirstTime)
		{
			recreate();
		}
	}
	
	public void setInitParams(String pDevKey)
	{
		AppsFlyerLib.setAppsFlyerKey(pDevKey);
		AppsFlyerLib.registerConversionListener(mActivity, new AppsFlyerConversionListener() {
			@Override
			public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
				mTimeoutTimer.cancel();
				
				String af_status = "";
			     if (conversionData.get("af_status") != null)
			     {
			         af_status = conversionData.get("af_status"); 
			     }

			     String media_source = "";
			     if (conversionData.get("media_source") != null)
			     {
			         media_source = conversionData.get("media_source"); 
			     }
			     String campaign = "";
			     if (conversionData.get("campaign") != null)
			     {
			         campaign = conversionData.get("campaign"); 
			     }
			     
				// Only an af_status of exactly "Non-organic" counts as non-organic; a missing
				// status or "Organic" gives organic, and then source and campaign are cleared.
				// Missing keys have already become empty strings.
				boolean aIsOrganic = af_status.equals("Non-organic")?false:true;
				if(aIsOrganic)
				{
					media_source = "";
					campaign = "";
				}
				
				// Cached before the native call so that a later failure or timeout, even in a
				// later launch, can replay it.
				cacheConversionData(aIsOrganic, media_source, campaign);
				conversionDataUpdate(aIsOrganic, media_source, campaign);
		    }

			@Override
			public void onInstallConversionFailure(String errorMessage) {
				mTimeoutTimer.cancel();
				
				// Falls back to the last cached attribution, or to organic with empty fields if
				// none was ever stored.
				if(isCacheConversionData())
				{
					conversionDataUpdate(getCachedIsOrganic(), getCachedMediaSource(), getCachedCampaign());
				}
				else
				{
					conversionDataUpdate(true, "", "");
				}
			}

			@Override
			public void onAppOpenAttribution(Map<String, String> attributionData) {
				
			}

			@Override
			public void onAttributionFailure(String errorMessage) {
				
			}
		});

		// CountDownTimer needs a thread with a Looper, which the UI thread provides; mTimeoutTimer
		// is assigned only when this Runnable runs.
		mActivity.runOnUiThread(new Runnable(){
			  @Override
			  public void run(){
				  mTimeoutTimer = new TimeoutTimer(TimeoutConversioDelayMS);
				  mTimeoutTimer.start(); 
			  } 
			});
	}
	
	public void activateEvent()
	{
		AppsFlyerLib.sendTracking(mActivity.getApplicationContext());
	}
	
	public void purchaseEvent(String pPieceID)
	{
		AppsFlyerLib.sendTrackingWithEvent(mActivity.getApplicationContext(), "purchase", pPieceID);
	}
	
	public void customEvent(String pEventName, String pDigitCode)
	{
		AppsFlyerLib.sendTrackingWithEvent(mActivity.getApplicationContext(), pEventName, pDigitCode);
	}
	
	/**
	 * pMonetVal is boxed as a Float under af_price, next to the af_currency code.
	 */
	public void customEventWithMonetary(String pEventName, String pCurrencyCodeISO4217, float pMonetVal)
	{
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_price", pMonetVal);
		eventValue.put("af_currency", pCurrencyCodeISO4217);
		AppsFlyerLib.trackEvent(mActivity.getApplicationContext(), pEventName, eventValue);
	}
	
	public void setCurrency(String pCurrencyCodeISO4217)
	{
		AppsFlyerLib.setCurrencyCode(pCurrencyCodeISO4217);
	}
	
	public String getAppsFlyerId()
	{
		return AppsFlyerLib.getAppsFlyerUID(mActivity.getApplicationContext());
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onPause() {
	}

	public void onResume() {
	}
	
	public void onStart( )
	{
		
	}

	public void onStop( )
	{
		
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * cache data logic
	 */
	
	private boolean isCacheConversionData()
	{
		// The organic flag is written together with the other two keys, so its presence marks a
		// complete cache.
		return (getGCMPreferences().contains(CONVERSION_ISORGANIC_TAG));
	}
	
	private boolean getCachedIsOrganic()
	{
		return getGCMPreferences().getBoolean(CONVERSION_ISORGANIC_TAG, false);
	}
	
	private String getCachedMediaSource()
	{
		return getGCMPreferences().getString(CONVERSION_SOURCE_TAG, "");
	}
	
	private String getCachedCampaign()
	{
		return getGCMPreferences().getString(CONVERSION_CAMPAIGN_TAG, "");
	}
	
	private void cacheConversionData(boolean pIsOrganic, String pMediaSource, String pCampaign)
	{
		SharedPreferences prefs = getGCMPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(CONVERSION_ISORGANIC_TAG, pIsOrganic);
		editor.putString(CONVERSION_SOURCE_TAG, pMediaSource);
		editor.putString(CONVERSION_CAMPAIGN_TAG, pCampaign);
		// commit writes the three values synchronously before returning.
		editor.commit();
	}
	
	/**
	 * The file is named after the activity class's simple name and is private to the app.
	 */
	private SharedPreferences getGCMPreferences() {
	       return mActivity.getSharedPreferences(CakeStoryActivity.class.getSimpleName(),
	               Context.MODE_PRIVATE);
	   }
	
	public static AppsFlyerSystem mSelf = null;
	CakeStoryActivity mActivity = null;
	
	private static final String TAG = "AppsFlyerSystem";
	private static final String CONVERSION_ISORGANIC_TAG = "ConversionIsOrganic";
	private static final String CONVERSION_CAMPAIGN_TAG = "ConversionCampaign";
	private static final String CONVERSION_SOURCE_TAG = "ConversionSource";
	/**
	 * 15 * 1000 = 15000 ms before the timeout fallback runs.
	 */
	private static final int TimeoutConversioDelayMS = 15 * 1000;
	
	TimeoutTimer mTimeoutTimer = null;
	
	protected native void conversionDataUpdate(boolean pIsOrganic, String pMediaSource, String pCampaign);
	protected native void recreate();
	
	// ====Internal timer class for filtered all response from AppsFlyer
	private class TimeoutTimer extends CountDownTimer 
	{
		public TimeoutTimer(long startTime) 
		{
			// The interval equals the duration and onTick is empty, so only onFinish does work,
			// once, when the time runs out.
			super(startTime, startTime);
	    }

	    @Override
	    public void onTick(long millisUntilFinished) 
	    {
	    }

	    @Override
	    public void onFinish() 
	    {
	    	// Registers null in place of the listener, then delivers the cached or default
	    	// attribution just as a conversion failure would.
	    	AppsFlyerLib.registerConversionListener(mActivity, null);
	    	Log.w(TAG, "Timeout timer is finish! Try conversion data from cache...");
	    	if(isCacheConversionData())
			{
	    		Log.w(TAG, "Cache is exist! Native call...");
				conversionDataUpdate(getCachedIsOrganic(), getCachedMediaSource(), getCachedCampaign());
			}
			else
			{
				Log.w(TAG, "Cache is not exist! Native call...");
				conversionDataUpdate(true, "", "");
			}
	    }
	}
	
}
