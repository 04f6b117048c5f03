// Stand-in for Fyber's rewarded video screen (see README). The video is a plain view that plays for
// VIDEO_LENGTH_MS; the screen then closes with ENGAGEMENT_STATUS CLOSE_FINISHED, or CLOSE_ABORTED
// when the player leaves it with back before the end.
package com.fyber.ads.videos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

public class RewardedVideoActivity extends Activity {
	private static final String ENGAGEMENT_STATUS = "ENGAGEMENT_STATUS";
	private static final long VIDEO_LENGTH_MS = 30 * 1000;
	private final Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView aVideo = new TextView(this);
		aVideo.setText("Rewarded video");
		aVideo.setGravity(Gravity.CENTER);
		setContentView(aVideo);
		mHandler.postDelayed(new Runnable() {
			public void run() {
				close("CLOSE_FINISHED");
			}
		}, VIDEO_LENGTH_MS);
	}

	@Override
	public void onBackPressed() {
		close("CLOSE_ABORTED");
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void close(String status) {
		mHandler.removeCallbacksAndMessages(null);
		setResult(RESULT_OK, new Intent().putExtra(ENGAGEMENT_STATUS, status));
		finish();
	}
}
