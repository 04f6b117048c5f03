// Stand-in for Fyber's rewarded video requester (see README). The ad network is not here: a request
// is answered on the main thread, as by the network, with an error before Fyber is started and with
// a video, played by the stand-in's video screen, after.
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fyber.Fyber;
import com.fyber.ads.videos.RewardedVideoActivity;

public class RewardedVideoRequester {
	private final RequestCallback mCallback;

	private RewardedVideoRequester(RequestCallback callback) {
		mCallback = callback;
	}

	public static RewardedVideoRequester create(RequestCallback callback) {
		return new RewardedVideoRequester(callback);
	}

	public void request(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!Fyber.isStarted(context))
					mCallback.onRequestError(new RequestError("SDK not started"));
				else
					mCallback.onAdAvailable(new Intent(context, RewardedVideoActivity.class));
			}
		});
	}
}
