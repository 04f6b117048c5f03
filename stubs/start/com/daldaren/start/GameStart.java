// The phone's part of a start (see README). Robolectric stands in for Android, and, since it makes
// the project's native methods no-ops, for the native engine. This launcher gives the device what a
// phone has and the start needs, then takes CakeStoryActivity through its life as Android does, with
// the launcher intent, or with a VIEW intent on the URL given, as a browser opens a link.
package com.daldaren.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.android.vending.billing.BillingService;
import com.daldaren.CakeStoryActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class GameStart {

	public static void main(String[] args) {
		if (args.length > 0)
			System.setProperty("game.url", args[0]);
		Result aResult = JUnitCore.runClasses(GameStart.class);
		for (Failure aFailure : aResult.getFailures())
			System.out.println(aFailure.getTrace());
		System.exit(aResult.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws InterruptedException {
		Application aApp = RuntimeEnvironment.getApplication();
		// 100 MB free in the cache folder (4096-byte blocks): Robolectric's StatFs answers 0.
		ShadowStatFs.registerStats(aApp.getCacheDir(), 51200, 25600, 25600);
		// The device's id (64 bits in hex, as a phone has): Robolectric's device has none.
		Settings.Secure.putString(aApp.getContentResolver(), Settings.Secure.ANDROID_ID, String.format("%016x", new Random().nextLong()));
		PackageInfo aPlayServices = new PackageInfo();
		aPlayServices.packageName = "com.google.android.gms";
		shadowOf(aApp.getPackageManager()).installPackage(aPlayServices);
		// The Play Store's billing service, with one product on sale.
		BillingService aPlay = new BillingService(aApp);
		aPlay.addProduct("gems_100", "100 gems", "A bag of 100 gems", "$0.99", "USD");
		shadowOf(aApp).setComponentNameAndServiceForBindServiceForIntent(BillingService.bindIntent(),
				new ComponentName("com.android.vending", BillingService.class.getName()), aPlay);

		Intent aIntent;
		String aUrl = System.getProperty("game.url", "");
		if (aUrl.isEmpty()) {
			aIntent = new Intent(Intent.ACTION_MAIN);
			aIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		} else {
			aIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(aUrl));
			aIntent.addCategory(Intent.CATEGORY_BROWSABLE);
			aIntent.putExtra("com.android.browser.application_id", "com.android.browser");
		}
		ActivityController<CakeStoryActivity> aGame = Robolectric.buildActivity(CakeStoryActivity.class, aIntent);
		aGame.create().start().resume().visible();
		run(2000);
		aGame.pause().stop().destroy();
		run(500);
	}

	/** Lets the main looper and the GL thread run for about ms milliseconds. */
	private static void run(long ms) throws InterruptedException {
		for (long i = 0; i < ms; i += 20) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
