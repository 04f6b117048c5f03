/*
 * Checks FyberHandler's rewarded-video flow. A shadow records each OnVideoLoaded and OnVideoPlayed
 * callback, and play() drives the video screen the handler starts. Loading fails before StartSDK
 * and succeeds after it. A full play reports success and, with auto-load on, loads again. Leaving,
 * cancelling or a screen that cannot start reports a failed play. Leaving or cancelling also drops
 * the loaded video, so a later PlayVideo starts nothing.
 */
package com.Oblara.fyber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.daldaren.CakeStoryActivity;
import com.drarivia.Engine;
import com.fyber.ads.videos.RewardedVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FyberHandlerTest.ShadowFyberHandler.class)
public class FyberHandlerTest {

	/**
	 * Callbacks are recorded instead of run, so tests can wait for them and check their arguments.
	 */
	@Implements(FyberHandler.class)
	public static class ShadowFyberHandler {
		@Implementation
		protected void OnVideoLoaded(boolean isSuccess, String error) {
			Engine.record("OnVideoLoaded", isSuccess, error);
		}

		@Implementation
		protected void OnVideoPlayed(boolean isSuccess, String error) {
			Engine.record("OnVideoPlayed", isSuccess, error);
		}
	}

	private CakeStoryActivity mActivity;
	private FyberHandler mFyber;

	@Before
	public void setUp() {
		Engine.reset();
		mActivity = Engine.start();
		mFyber = FyberHandler.getInstance();
	}

	/**
	 * Takes the count-th call of name, so earlier calls do not hide a later one.
	 */
	private static void assertCall(String name, int count, boolean success, String error) {
		Engine.Call aCall = Engine.await(name, count).get(count - 1);
		assertEquals(Arrays.<Object>asList(success, error), Arrays.asList(aCall.args));
	}

	/** PlayVideo, then the video screen it started, shown to the player until the end or, with back, left. */
	private void play(boolean back) {
		mFyber.PlayVideo();
		// PlayVideo must start RewardedVideoActivity for a result; that intent is then reused to
		// build the screen and return its result.
		ShadowActivity.IntentForResult aStarted = shadowOf(mActivity).getNextStartedActivityForResult();
		assertEquals(RewardedVideoActivity.class.getName(), aStarted.intent.getComponent().getClassName());
		// setup() takes the video activity through create, start and resume, as Android would show
		// it.
		Activity aVideo = Robolectric.buildActivity(RewardedVideoActivity.class, aStarted.intent).setup().get();
		if (back)
			aVideo.onBackPressed();
		else
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(aVideo.isFinishing());
		// Hands the video screen's result code and data back to the game activity, as Android does
		// after it finishes.
		shadowOf(mActivity).receiveResult(aStarted.intent, shadowOf(aVideo).getResultCode(), shadowOf(aVideo).getResultIntent());
	}

	@Test
	public void videoLoadsAfterStartAndPlaysToTheEndThenAutoLoads() {
		// Loading before StartSDK must fail and leave no video ready.
		mFyber.LoadVideo();
		Engine.Call aCall = Engine.await("OnVideoLoaded");
		assertEquals(false, aCall.arg(0));
		assertFalse(mFyber.IsVideoEnable());

		mFyber.StartSDK("appId", "securityToken");
		mFyber.LoadVideo();
		assertCall("OnVideoLoaded", 2, true, "");
		assertTrue(mFyber.IsVideoEnable());

		// With auto-load on, the third OnVideoLoaded below comes with no LoadVideo call.
		mFyber.SetAutoLoad(true);
		play(false);
		assertCall("OnVideoPlayed", 1, true, "");
		assertCall("OnVideoLoaded", 3, true, "");
		assertTrue(mFyber.IsVideoEnable());
	}

	@Test
	public void videoLeftOrCancelledFailsAndIsDropped() {
		mFyber.StartSDK("appId", "securityToken");
		mFyber.LoadVideo();
		assertCall("OnVideoLoaded", 1, true, "");
		// Back leaves the video early: the play fails with an empty error.
		play(true);
		assertCall("OnVideoPlayed", 1, false, "");
		assertFalse(mFyber.IsVideoEnable());

		mFyber.LoadVideo();
		assertCall("OnVideoLoaded", 2, true, "");
		mFyber.PlayVideo();
		ShadowActivity.IntentForResult aStarted = shadowOf(mActivity).getNextStartedActivityForResult();
		// A cancelled result with no data gives the error text checked just below.
		shadowOf(mActivity).receiveResult(aStarted.intent, Activity.RESULT_CANCELED, null);
		assertCall("OnVideoPlayed", 2, false, "activity result is not ok");
		assertFalse(mFyber.IsVideoEnable());
		// Once a play has failed the video is gone, so nothing is started.
		mFyber.PlayVideo();
		assertNull(shadowOf(mActivity).getNextStartedActivityForResult());
	}

	@Test
	public void videoScreenThatCannotStartFailsThePlayAndAPlayAfterItStartsIt() {
		mFyber.StartSDK("appId", "securityToken");
		mFyber.LoadVideo();
		assertCall("OnVideoLoaded", 1, true, "");
		ComponentName aVideo = new ComponentName(mActivity, RewardedVideoActivity.class);
		// Makes Robolectric refuse to start activities that cannot be resolved, so disabling the
		// video screen makes its start fail.
		shadowOf(mActivity.getApplication()).checkActivities(true);
		mActivity.getPackageManager().setComponentEnabledSetting(aVideo, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		mFyber.PlayVideo();
		assertEquals(false, Engine.await("OnVideoPlayed").arg(0));
		mActivity.getPackageManager().setComponentEnabledSetting(aVideo, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
		// After a start that failed the video is still loaded, so a later play works.
		play(false);
		assertCall("OnVideoPlayed", 2, true, "");
	}
}
