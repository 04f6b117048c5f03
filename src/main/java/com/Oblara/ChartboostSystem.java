/*
 * Starts Chartboost when the activity is created and forwards lifecycle and back-press events to
 * it only after that start succeeded. Each forwarded call catches and logs any exception, so
 * errors from these calls go only to the log. As in the other systems, the latest instance is kept
 * in the static mSelf.
 */
package com.Oblara;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;
import com.daldaren.CakeStoryActivity;

public class ChartboostSystem {

	public static ChartboostSystem getInstance() {
		return mSelf;
	}
	
	public ChartboostSystem(CakeStoryActivity pActivity)
	{
		mActivity = pActivity;
		Log.d(TAG, "ChartboostSystem java inited");
	}
	
	/**
	 * recreate runs before Chartboost is started again, when mSelf already held an instance.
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
		
		try
		{
			// Configure Chartboost
			Chartboost.startWithAppId(mActivity, kAppId, kAppSignature);
			Chartboost.setLoggingLevel(CBLogging.Level.ALL);
			Chartboost.setImpressionsUseActivities(true);
	
			Chartboost.onCreate(mActivity);
			// Reached only if every preceding call succeeds; an exception leaves mInited false,
			// which turns the lifecycle forwards into no-ops.
			mInited = true;
		}
		catch(Exception err)
		{
			Log.d(TAG, "ChartboostSystem is not initialized! Error: " + err.getMessage());
		}
	}
	
	/**
	 * Caches and at once shows an interstitial at the "Default" location; unlike the other calls
	 * it checks neither mInited nor exceptions.
	 */
	public void showTestWindow()
	{
		Chartboost.cacheInterstitial("Default");
		Chartboost.showInterstitial("Default");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	public void onPause() {
		if(mInited)
		{
			try
			{
				Chartboost.onPause(mActivity);
			}
			catch(Exception err)
			{
				Log.d(TAG, "ChartboostSystem error in onPause: " + err.getMessage());
			}
		}
	}

	public void onResume() {
		if(mInited)
		{	
			try
			{
				Chartboost.onResume(mActivity);
			}
			catch(Exception err)
			{
				Log.d(TAG, "ChartboostSystem error in onResume: " + err.getMessage());
			}
		}
	}
	
	public void onStart(  )
	{
		if(mInited)
		{
			try
			{
				Chartboost.onStart(mActivity);
			}
			catch(Exception err)
			{
				Log.d(TAG, "ChartboostSystem error in onStart: " + err.getMessage());
			}
		}
	}

	public void onStop(  )
	{
		if(mInited)
		{
			try
			{
				Chartboost.onStop(mActivity);
			}
			catch(Exception err)
			{
				Log.d(TAG, "ChartboostSystem error in onStop: " + err.getMessage());
			}
		}
	}
	
	/**
	 * Forwards the back press to Chartboost.
	 * @return Chartboost.onBackPressed() return value, or false when
	 * Chartboost is not initialized or the call failed.
	 */
	public boolean onBackPressed() {
		boolean aResult = false;
		if(mInited)
		{
			try
			{
				aResult = Chartboost.onBackPressed();
			}
			catch(Exception err)
			{
				Log.d(TAG, "ChartboostSystem error in onBackPressed: " + err.getMessage());
			}
		}
		
		return aResult;
	}
	
	/**
	 * Call this method at the end of your Activity class's onDestroy() method.
	 */
	public void onDestroy() {
		if(mInited)
		{
			try
			{
				Chartboost.onDestroy(mActivity);
			}
			catch(Exception err)
			{
				Log.d(TAG, "ChartboostSystem error in onDestroy: " + err.getMessage());
			}
		}
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Latest instance whose onCreate ran; getInstance returns it.
	 */
	public static ChartboostSystem mSelf = null;
	CakeStoryActivity mActivity = null;
	
	private static final String TAG = "ChartboostSystem";
	protected native void recreate();
	
	// KEEP YOUR APP ID AND SIGNATURE HERE!
	boolean mInited = false;
	/**
	 * Passed to Chartboost.startWithAppId together with kAppSignature in onCreate.
	 */
	private static final String kAppId = "YOUR_CHARTBOOST_APP_ID";
	private static final String kAppSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";

	
}
