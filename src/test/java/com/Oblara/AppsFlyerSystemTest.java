/*
 * Checks how AppsFlyerSystem hands conversion data to the engine. A shadow records each
 * conversionDataUpdate call, and the tests advance the paused main-looper clock to fire timeouts.
 * A non-organic install is expected to be reported, then reported again from a cache when the key
 * is empty or a timeout fires. With no campaign, the timeout reports organic with empty source and
 * campaign.
 */
package com.Oblara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.daldaren.CakeStoryActivity;
import com.drarivia.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppsFlyerSystemTest.ShadowAppsFlyerSystem.class)
public class AppsFlyerSystemTest {

	/**
	 * Replaces conversionDataUpdate so each update is recorded in Engine with its arguments, not
	 * run.
	 */
	@Implements(AppsFlyerSystem.class)
	public static class ShadowAppsFlyerSystem {
		@Implementation
		protected void conversionDataUpdate(boolean pIsOrganic, String pMediaSource, String pCampaign) {
			Engine.record("conversionDataUpdate", pIsOrganic, pMediaSource, pCampaign);
		}
	}

	private CakeStoryActivity mActivity;
	private AppsFlyerSystem mAppsFlyer;

	@Before
	public void setUp() {
		Engine.reset();
		mActivity = Engine.start();
		mAppsFlyer = AppsFlyerSystem.getInstance();
	}

	private static void assertUpdate(int count, boolean organic, String source, String campaign) {
		// Waits until at least count updates arrived and takes the count-th, so update 2 is
		// checked at index 1.
		Engine.Call aCall = Engine.await("conversionDataUpdate", count).get(count - 1);
		assertEquals(Arrays.<Object>asList(organic, source, campaign), Arrays.asList(aCall.args));
	}

	private static void waitSeconds(int seconds) {
		// Robolectric's main-looper clock is paused, so delayed tasks such as the conversion
		// timeout run only when the clock is moved on here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void nonOrganicInstallIsCachedForAFailureAndATimeout() {
		AppsFlyerLib.setInstallCampaign(mActivity, "adnetwork", "spring");
		mAppsFlyer.setInitParams("devKey");
		mAppsFlyer.activateEvent();
		assertUpdate(1, false, "adnetwork", "spring");
		// Once the data has come, the later timeout must add no second update.
		waitSeconds(15);
		assertEquals(1, Engine.calls("conversionDataUpdate").size());

		// An empty dev key is expected to still give the cached non-organic values.
		mAppsFlyer.setInitParams("");
		mAppsFlyer.activateEvent();
		assertUpdate(2, false, "adnetwork", "spring");

		mAppsFlyer.setInitParams("devKey");
		// This time the 15 s timeout is what delivers the cached values as the third update.
		waitSeconds(15);
		assertUpdate(3, false, "adnetwork", "spring");
	}

	@Test
	public void organicInstallAndTimeoutWithoutCacheGiveOrganic() {
		mAppsFlyer.setInitParams("devKey");
		// After 14 s nothing yet and after 15 s an update: the timeout falls between these marks.
		waitSeconds(14);
		assertFalse(Engine.settled("conversionDataUpdate"));
		waitSeconds(1);
		assertUpdate(1, true, "", "");

		mAppsFlyer.setInitParams("devKey");
		mAppsFlyer.activateEvent();
		assertUpdate(2, true, "", "");
	}
}
