/*
 * Starts the game activity once there is enough free disk space, creates the social, push,
 * purchase, advertising and tracking modules, and runs a Google Play license check whose failure
 * is reported to native code. canRunApp measures free space in the cache directory only on its
 * first call, caches the verdict and builds the message that getReason returns. Each lifecycle
 * override checks that verdict first and only then forwards the event to the modules, since they
 * are never created when the app cannot run. License results come back through
 * MyLicenseCheckerCallback, and only a refusal or a missing Google account reaches the native
 * side.
 */
package com.daldaren;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.MiroRia.InAppPurchase;
import com.Oblara.AdWords;
import com.Oblara.AppsFlyerSystem;
import com.Oblara.ChartboostSystem;
import com.Oblara.fyber.FyberHandler;
import com.GalvoVio.PushNotifications;
import com.drarivia.AndroidInfo;
import com.drarivia.GameActivity;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.daldaren.gp.cakestory.R;
import com.torletor.FacebookDaldaren;

public class CakeStoryActivity extends GameActivity {

	/**
	 * Public key handed to LicenseChecker, which uses it to verify the signed license responses.
	 */
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	// Generate your own 20 random bytes, and put them here.
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Casting to long before multiplying keeps the product in long arithmetic; the result is
	 * 10485760 bytes.
	 */
	private static  final long kMinDiskSpaceToRunApp = (long)1024 * 1024 * 10; //Mb
	private PushNotifications mPushNotifications;
	private FacebookDaldaren mFacebookInterface;
	private InAppPurchase mPurchaseModule;
    private AdWords mAdWordsModule;
    private AppsFlyerSystem mAppsFlyerModule;
    private FyberHandler mFyberHandler;
    private ChartboostSystem mChartboostModule;
    
    private Handler mHandler;
    private LicenseCheckerCallback mLicenseCheckerCallback;
    private LicenseChecker mChecker;
    /**
     * Starts true and only canRunApp can clear it, at most once, on the first check.
     */
    private boolean mCanBeStarted = true;
    /**
     * Set on the first canRunApp call so later calls return the cached verdict without measuring
     * disk space again.
     */
    private boolean mDiskSpaceChecked = false;
    /**
     * Stays null until canRunApp has run once; after that it is either empty or the out-of-space
     * message.
     */
    private String mErrorString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the check fails, none of the module fields below are assigned, so every other
		// override must repeat this check before it touches them.
		if(!canRunApp())
			return;
		mFacebookInterface=new FacebookDaldaren(this);
		mFacebookInterface.onCreate(savedInstanceState);		

		mPushNotifications=new PushNotifications(this);
		mPushNotifications.onCreate(savedInstanceState);
		 
		mPurchaseModule = new InAppPurchase(this);
		mPurchaseModule.onCreate( savedInstanceState );

        mAdWordsModule = new AdWords(this);
        mAdWordsModule.onCreate(savedInstanceState);

        mAppsFlyerModule = new AppsFlyerSystem(this);
        mAppsFlyerModule.onCreate(savedInstanceState);
        
        mFyberHandler = new FyberHandler(this);
        mFyberHandler.onCreate(savedInstanceState);

        mChartboostModule = new ChartboostSystem(this);
        mChartboostModule.onCreate(savedInstanceState);
        
        mHandler = new Handler();
        
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		
		mLicenseCheckerCallback = new MyLicenseCheckerCallback();
		mChecker =
		new LicenseChecker(
			this, new ServerManagedPolicy(this,
				new AESObfuscator(SALT, getPackageName(), deviceId)),
				BASE64_PUBLIC_KEY 
				);
		
		AccountManager accountManager = AccountManager.get(this);
		
		Account[] accounts = accountManager.getAccountsByType("com.google");
		
		// Without a Google account the checker cannot query the server, so the missing account is
		// reported to native code as a license failure.
		if(accounts.length == 0) {
			Log.e("GameActivity", "No Google account found on device. License checking not available");
			nativeOnLicenseCheckFailed();
		} else {
			doCheck();
		}
	}
	
	private void doCheck() {
		if(!canRunApp())
			return;
		mChecker.checkAccess(mLicenseCheckerCallback);
	}
	
	private void displayResult(final String result) {
		if(!canRunApp())
			return;
		mHandler.post(new Runnable() {
			public void run() {
			}
		});
	}
	
	@Override
	public void onResume(){
		super.onResume();
		if(!canRunApp())
			return;
		mFacebookInterface.onResume();
		mPushNotifications.onResume();
		mPurchaseModule.onResume();
		 mAdWordsModule.onResume();
		 mChartboostModule.onResume();
		 mAppsFlyerModule.onResume();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(!canRunApp())
			return;
		mFacebookInterface.onActivityResult(requestCode, resultCode, data);
		mPushNotifications.onActivityResult(requestCode, resultCode, data);
		mPurchaseModule.onActivityResult( requestCode, resultCode, data );
		mAdWordsModule.onActivityResult(requestCode, resultCode, data);
		mChartboostModule.onActivityResult(requestCode, resultCode, data);
		mAppsFlyerModule.onActivityResult(requestCode, resultCode, data);
		mFyberHandler.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		if(!canRunApp())
			return;
		mFacebookInterface.onPause();
		mPushNotifications.onPause();
		mPurchaseModule.onPause();
		 mAdWordsModule.onPause();
		 mChartboostModule.onPause();
		 mAppsFlyerModule.onPause();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		if(!canRunApp())
			return;
		mFacebookInterface.onDestroy();
		mPushNotifications.onDestroy();
		mPurchaseModule.onDestroy();
		 mAdWordsModule.onDestroy();
		 mChartboostModule.onDestroy();
		 mAppsFlyerModule.onDestroy();
		 
		 // The license checker is released after the modules have handled their own teardown.
		 mChecker.onDestroy();
	}
	
	@Override
	public void onStart(){
		super.onStart();
		if(!canRunApp())
			return;
		mChartboostModule.onStart();
		mAppsFlyerModule.onStart();
	}

	@Override
	public void onStop(){
		super.onStop();
		if(!canRunApp())
			return;
		mChartboostModule.onStop();
		mAppsFlyerModule.onStop();
	}

	@Override
	public void onBackPressed() {
		// When the app cannot run, back falls straight through to the default behaviour because no
		// module exists.
		if(!canRunApp()) {
			super.onBackPressed();
			return;
		}
		// Chartboost gets the first chance at the back key; a true result means it consumed the
		// press and the default handling is skipped.
		if(!mChartboostModule.onBackPressed()) {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if(!canRunApp())
			return;
		mFacebookInterface.onSaveInstanceState(outState);
		mPushNotifications.onSaveInstanceState(outState);
		mPurchaseModule.onSaveInstanceState(outState);
        mAdWordsModule.onSaveInstanceState(outState);
        mChartboostModule.onSaveInstanceState(outState);
        mAppsFlyerModule.onSaveInstanceState(outState);
	}

	@Override
	public boolean canRunApp() {
        if (!mDiskSpaceChecked) {
        	// The flag is set before anything else so that the nested canRunApp call below returns
        	// at once instead of recursing.
        	mDiskSpaceChecked = true;
        	String cacheDir = getCacheDir().getAbsolutePath();
        	new AndroidInfo(this);
        	// The AndroidInfo instance is created before the static size query and then dropped.
        	long availableDiskSpace = AndroidInfo.getAvailableMemorySize(cacheDir);
        	Log.i("CakeStoryActivity", "Free disk space size = "+availableDiskSpace + "; Min space req = "+kMinDiskSpaceToRunApp);
        	if (availableDiskSpace < kMinDiskSpaceToRunApp) {
        		mCanBeStarted = false;
        	}
        	// Long.MAX_VALUE means the size could not be read; it passes the minimum test above,
        	// so the app still runs.
        	if (availableDiskSpace == Long.MAX_VALUE) {
        		Log.wtf("CakeStoryActivity", "Couldn't get free disk space. " +
        				"Trying to run app without checking disk space. " +
        				"Weird things (including app crash or freezing) possible " +
        				"in case of insufficient disk space");
        	}
        	// This nested call only returns mCanBeStarted, because the flag is already set.
        	if (canRunApp() == false) {
        		String errorMessage = getResources().getString(R.string.no_disk_space);
        		// Example: with 3145728 bytes free, (10485760 - 3145728) / 1048576 = 7, so %num
        		// becomes "7Mb".
        		long mbytesToFree = (kMinDiskSpaceToRunApp - availableDiskSpace) / (1024 * 1024);
        		// A shortfall under one MiB divides to 0, so at least 1 is reported; for example,
        		// 760 bytes short gives "1Mb".
        		mbytesToFree = mbytesToFree != 0 ? mbytesToFree : 1;
        		mErrorString = errorMessage.replaceAll("%num", String.valueOf(mbytesToFree)+"Mb");
        	} else {
        		mErrorString = "";
        	}
        }
        return mCanBeStarted;
    }

    @Override
    public String getReason() {
        // Returns null if canRunApp has not been called yet.
        return mErrorString;
    }
    
    private static native void nativeOnLicenseCheckFailed();
    
    /**
     * Every callback returns at once while the activity is finishing, so no work is done for an
     * activity that is going away.
     */
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
        public void allow(int reason) {
        	if (isFinishing()) {
        		return;
        	}
        	Log.i("GameActivity", "LicenseCheck access allowed");
        }

        public void dontAllow(int reason) {
            if (isFinishing()) {
                return;
            }
            Log.i("GameActivity", "LicenseCheck access not allowed");
            // Only a refusal reaches native code; an allowed result and an application error are
            // only logged.
            nativeOnLicenseCheckFailed();
        }

        public void applicationError(int errorCode) {
        	if (isFinishing()) {
        		return;
        	}
        	Log.i("GameActivity", "LicenseCheck application error: " + errorCode);
        }
    }
}
