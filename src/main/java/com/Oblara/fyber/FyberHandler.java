/*
 * Bridges native game code to the Fyber rewarded video SDK for CakeStoryActivity. The newest
 * instance is kept in the static mInstance. StartSDK starts the SDK, and LoadVideo requests an ad
 * whose listener stores the returned intent. PlayVideo launches that intent for a result, and
 * onActivityResult turns that result into the reported outcome. Results go back to native code
 * through OnVideoLoaded and OnVideoPlayed. The flags mIsVideoRequested and mIsVideoPlayed keep at
 * most one load and one play pending at a time, and SDK calls are posted to the UI thread.
 */
package com.Oblara.fyber;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.daldaren.CakeStoryActivity;

public class FyberHandler
{
	private CakeStoryActivity mActivity = null;
    /**
     * This request code marks results of the video activity, and onActivityResult ignores results
     * that carry any other code.
     */
    private static final int VIDEO_REQUEST_CODE = 29475;
    /**
     * The request listener sets this when an ad is available, and it is cleared after each play
     * result. IsVideoEnable reports a video as ready only while it is non-null.
     */
    private Intent mBrandEngageOffersActivityIntent = null;
    private boolean mIsVideoRequested = false;
    private boolean mIsVideoPlayed = false;
    private boolean mAutoLoad = false;

	//errors
    private static final String kActivityResultError = "activity result is not ok";
    private static final String kEngagementResultError = "engagementResult is null";
    private static final String kBrandIntentError = "the mBrandEngageOffersActivityIntent is null";
    private static final String kVideoNoAvalable = "the video is not enable";

	public static FyberHandler mInstance = null;
    private static final String TAG = "FyberHandler";

    public static FyberHandler getInstance()
    {
        return mInstance;
    }

    /**
     * The first call only records this instance. On any later call mInstance is already set, so
     * this instance replaces it and then calls the native recreate.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        boolean aIsFirstTime = (mInstance == null);
        mInstance = this;

        if (!aIsFirstTime)
        {
            recreate();
        }
    }

    //SDK Part

    public FyberHandler(CakeStoryActivity activity)
    {
        mActivity = activity;
        Log.d(TAG, "FyberHandler java inited");
    }

    public void StartSDK(final String appId, final String token)
    {
        Log.d(TAG,"Fyber start sdk " + appId);
        // The SDK is started on the UI thread. A failure there is only logged, and the caller is
        // not told.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    Fyber.with(appId, mActivity).withSecurityToken(token).start().notifyUserOnCompletion(false);
                }
                catch (Throwable e)
                {
                    Log.e(getClass().getSimpleName(), "Fyber failed to register");
                    e.printStackTrace();
                }
            }
        });
    }


//Video part

    protected native void recreate();
    /**
     * These methods are declared native, so their bodies come from a native library bound through
     * JNI. The Java side only calls them to report results.
     */
    protected native void OnVideoLoaded(boolean isSuccess, String error);
    protected native void OnVideoPlayed(boolean isSuccess, String error);

    //If there is a video it is ready to play
    public boolean IsVideoEnable()
    {
        return (mBrandEngageOffersActivityIntent != null);
    }

    public void SetAutoLoad(boolean enable)
    {
        mAutoLoad = enable;
    }

    //Try to load video resources
    public void LoadVideo()
    {
        // mIsVideoRequested blocks a second request while one is pending. The listener callbacks,
        // or a failed request, clear it after reporting through OnVideoLoaded.
        if (!mIsVideoRequested)
        {
            mIsVideoRequested = true;
            if (mActivity == null)
            {
                return;
            }
            else
            {
                mIsVideoRequested = true;
                mActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            RewardedVideoRequester.create(new SPHelperBrandEngageRequestListener()).request(mActivity);
                        } catch (Throwable e)
                        {
                            Log.e(TAG, "Fyber failed to load video");
                            e.printStackTrace();
                            // A request that throws is reported as a failed load with the
                            // exception's message. The flag is then cleared so LoadVideo can try
                            // again.
                            OnVideoLoaded(false, e.getMessage());
                            mIsVideoRequested = false;
                        }
                    }
                });

            }
        }
    }

    public void PlayVideo()
    {
        Log.d(TAG,"Fyber play video: " );
        // Playing needs a stored intent and no play already pending. Otherwise the call does
        // nothing and reports nothing.
        if (!mIsVideoPlayed && IsVideoEnable() && mActivity != null)
        {
            mIsVideoPlayed = true;
            mActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        mActivity.startActivityForResult(mBrandEngageOffersActivityIntent, VIDEO_REQUEST_CODE);
                    } catch (Throwable e)
                    {
                        Log.e(TAG, "Fyber failed to play video");
                        e.printStackTrace();
                        // If the activity cannot be started, the failure is reported and
                        // mIsVideoPlayed is cleared, while the stored intent is kept for another
                        // try.
                        OnVideoPlayed(false, e.getMessage());
                        mIsVideoPlayed = false;
                    }
                }
            });
        }
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled or failed video activity drops the stored intent, so a new LoadVideo is
        // needed before the next play. Auto load is not triggered on this path.
        if (resultCode != Activity.RESULT_OK)
        {
            if (requestCode == VIDEO_REQUEST_CODE)
            {
                mBrandEngageOffersActivityIntent = null;
                mIsVideoPlayed = false;
                OnVideoPlayed(false, kActivityResultError);
            }
            return;
        }
        if (requestCode == VIDEO_REQUEST_CODE)
        {
            String engagementResult = null;
            if (data != null)
            {
                engagementResult = data.getStringExtra("ENGAGEMENT_STATUS");
            }
            boolean success = false;
            String errorDescription = "";
            if (engagementResult != null)
            {
                // Only the status CLOSE_FINISHED counts as success. Any other status gives false
                // with an empty error text, and no status at all gives kEngagementResultError.
                success = engagementResult.equals("CLOSE_FINISHED");
            }
            else
            {
                errorDescription = kEngagementResultError;
            }
            OnVideoPlayed(success, errorDescription);
            //auto caching of the next video
            if (mAutoLoad)
            {
                // LoadVideo runs before the stored intent is cleared at the end of this branch,
                // and it only starts a request when none is pending.
                LoadVideo();
            }
            mIsVideoPlayed = false;
            mBrandEngageOffersActivityIntent = null;
        }
    }

    /**
     * Each of the three callbacks reports through OnVideoLoaded and then clears mIsVideoRequested,
     * so a new LoadVideo is accepted only after the answer has been reported.
     */
    private class SPHelperBrandEngageRequestListener implements RequestCallback {

        @Override
        public void onAdAvailable(Intent fyberBrandEngageActivityIntent) {

            // keep the intent so the video can be started later from PlayVideo
            mBrandEngageOffersActivityIntent = fyberBrandEngageActivityIntent;
            // A null intent counts as a failed load with kBrandIntentError, even though the SDK
            // called the available callback.
            boolean success = false;
            String errorDescription = "";
            if (mBrandEngageOffersActivityIntent != null)
            {
                success = true;
            }
            else
            {
                errorDescription = kBrandIntentError;
            }
            OnVideoLoaded(success, errorDescription);
            mIsVideoRequested = false;
        }

        @Override
        public void onAdNotAvailable(AdFormat adFormat) {
            Log.w(TAG, "Fyber Brand Engage Offers Not Available");
            OnVideoLoaded(false, kVideoNoAvalable);
            mIsVideoRequested = false;
        }

        @Override
        public void onRequestError(RequestError requestError) {
            Log.w(TAG, "Fyber Brand Engage error: " + requestError.getDescription());
            OnVideoLoaded(false, requestError.getDescription());
            mIsVideoRequested = false;
        }
    }

}
