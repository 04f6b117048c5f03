/*
 * Checks AndroidInfo, the device data object passed to the engine. The tests cover the Android id
 * and its hash, the advertising id, network reachability by type, time zone, model, MAC and
 * storage sizes, and tablet detection by screen qualifiers. A shadow records receivedAdvId so its
 * value and thread can be checked.
 */
package com.drarivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidInfoTest.ShadowAndroidInfo.class)
public class AndroidInfoTest {

	/**
	 * receivedAdvId is recorded instead of run, keeping its value and the thread it was called on.
	 */
	@Implements(AndroidInfo.class)
	public static class ShadowAndroidInfo {
		@Implementation
		protected void receivedAdvId(String id) {
			Engine.record("receivedAdvId", id);
		}
	}

	private Context mApp;

	@Before
	public void setUp() {
		Engine.reset();
		mApp = RuntimeEnvironment.getApplication();
	}

	@Test
	public void engineGetsTheAndroidIdAndOdinIsItsSha1() {
		Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
		Engine.start();
		// Argument 1 of nativeOnCreate is the AndroidInfo the activity built.
		AndroidInfo aInfo = (AndroidInfo) Engine.await("nativeOnCreate").arg(1);
		assertEquals("abc", aInfo.getAndroidId());
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", aInfo.getODIN());
	}

	@Test
	public void advertisingIdReachesTheEngineOnTheGlThread() {
		// The advertising id is expected only when the Play services package is installed.
		Engine.installPlayServices();
		AndroidInfo aInfo = new AndroidInfo(Engine.start());
		aInfo.getAdvertisingId();
		Engine.Call aFirst = Engine.await("receivedAdvId");
		assertTrue(aFirst.thread.startsWith("GLThread"));
		// 36 characters is the length of a UUID in text form.
		assertEquals(36, ((String) aFirst.arg(0)).length());
		aInfo.getAdvertisingId();
		// A second request must give the same id.
		assertEquals(aFirst.arg(0), Engine.await("receivedAdvId", 2).get(1).arg(0));
	}

	@Test
	public void noAdvertisingIdWithoutPlayServices() {
		new AndroidInfo(Engine.start()).getAdvertisingId();
		assertEquals("", Engine.await("receivedAdvId").arg(0));
	}

	@Test
	public void networkReachabilityByType() {
		AndroidInfo aInfo = new AndroidInfo(Engine.start());
		ConnectivityManager aConnectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager aTelephony = (TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE);
		// The expected codes: no active network is 0 and Wi-Fi is 1. Mobile depends on the
		// telephony type, as the table below gives: EDGE 2, HSPA 3, LTE 0.
		shadowOf(aConnectivity).setActiveNetworkInfo(null);
		assertEquals(0, aInfo.getNetworkReachability());
		shadowOf(aConnectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(1, aInfo.getNetworkReachability());
		shadowOf(aConnectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		int[][] aMobile = {{TelephonyManager.NETWORK_TYPE_EDGE, 2}, {TelephonyManager.NETWORK_TYPE_HSPA, 3}, {TelephonyManager.NETWORK_TYPE_LTE, 0}};
		for (int[] aCase : aMobile) {
			shadowOf(aTelephony).setNetworkType(aCase[0]);
			assertEquals(aCase[1], aInfo.getNetworkReachability());
		}
	}

	@Test
	public void timeZoneModelMacAndStorage() {
		AndroidInfo aInfo = new AndroidInfo(Engine.start());
		TimeZone aDefault = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
			// GMT+03:00 is 3 * 3600 = 10800 seconds.
			assertEquals(10800, aInfo.getTimeZoneInSeconds());
		} finally {
			// The default time zone belongs to the whole JVM, so it is restored even if the check
			// fails.
			TimeZone.setDefault(aDefault);
		}
		ShadowBuild.setManufacturer("Acme");
		ShadowBuild.setModel("Oven 2");
		// Manufacturer, a space, then model.
		assertEquals("Acme Oven 2", aInfo.getDeviceModel());

		String aMac = aInfo.getMac();
		// Expected as upper-case hex byte pairs split by colons; the no-colon form must be the
		// same text without them.
		assertTrue(aMac, aMac.matches("[0-9A-F]{2}(:[0-9A-F]{2})*"));
		assertEquals(aMac.replace(":", ""), aInfo.getMacNoColon());

		// 100 blocks in all, 30 free and 20 available to apps. With 4096-byte blocks, available is
		// 20 * 4096 = 81920 bytes and total is 100 * 4096 = 409600.
		ShadowStatFs.registerStats("/sdcard/cake", 100, 30, 20);
		assertEquals(20L * 4096, AndroidInfo.getAvailableMemorySize("/sdcard/cake"));
		assertEquals(100L * 4096, AndroidInfo.getTotalMemorySize("/sdcard/cake"));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void phoneIsNotTablet() {
		assertFalse(new AndroidInfo(Engine.start()).isTablet());
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp-mdpi")
	public void tenInchIsTablet() {
		assertTrue(new AndroidInfo(Engine.start()).isTablet());
	}
}
