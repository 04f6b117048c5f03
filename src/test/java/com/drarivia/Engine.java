package com.drarivia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.daldaren.CakeStoryActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test support. The native engine is not here: Robolectric makes the project's native methods
 * no-ops, and the shadows below (and the tests' own) record each call that reaches the engine.
 * start() does the device's part of a launch: free cache space, as a phone has.
 */
public final class Engine {

	public static final class Call {
		public final String name;
		public final Object[] args;
		public final String thread;

		Call(String name, Object[] args) {
			this.name = name;
			this.args = args;
			this.thread = Thread.currentThread().getName();
		}

		public Object arg(int i) {
			return args[i];
		}
	}

	private static final List<Call> sCalls = new ArrayList<Call>();

	public static void record(String name, Object... args) {
		synchronized (sCalls) {
			sCalls.add(new Call(name, args));
		}
	}

	public static List<Call> calls(String name) {
		List<Call> aResult = new ArrayList<Call>();
		synchronized (sCalls) {
			for (Call aCall : sCalls)
				if (aCall.name.equals(name))
					aResult.add(aCall);
		}
		return aResult;
	}

	/**
	 * Runs the main looper, letting the GL thread and background threads go on, until done (10 s
	 * at most), and tells whether it came. Rounds, not the clock: this package is instrumented, so
	 * its clock is Robolectric's paused one.
	 */
	public static boolean until(BooleanSupplier done) {
		for (int aRounds = 2000; !done.getAsBoolean(); aRounds--) {
			if (aRounds == 0)
				return false;
			idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}

	/** Waits until the engine got name count times (10 s at most), and returns those calls. */
	public static List<Call> await(final String name, final int count) {
		if (!until(() -> calls(name).size() >= count))
			throw new AssertionError(name + " reached the engine " + calls(name).size() + " times, expected " + count);
		return calls(name);
	}

	public static Call await(String name) {
		return await(name, 1).get(0);
	}

	/** Lets the GL thread and the main looper run what is queued, then tells whether name reached the engine. */
	public static boolean settled(String name) {
		for (int i = 0; i < 20; i++) {
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
		return !calls(name).isEmpty();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A new process: no calls yet, no activity created before, no local receivers of an earlier game. */
	public static void reset() {
		synchronized (sCalls) {
			sCalls.clear();
		}
		GameActivity.gInstance = null;
		try {
			Field aLocalBroadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
			aLocalBroadcasts.setAccessible(true);
			aLocalBroadcasts.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Gives the device Play services (its package), as a phone has. */
	public static void installPlayServices() {
		PackageInfo aPlayServices = new PackageInfo();
		aPlayServices.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(aPlayServices);
	}

	/** The game, not yet created, on a device with freeBytes free in its cache folder. */
	public static ActivityController<CakeStoryActivity> build(Intent intent, long freeBytes) {
		int aBlocks = (int) (freeBytes / 4096);
		ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getCacheDir(), aBlocks * 2, aBlocks, aBlocks);
		return Robolectric.buildActivity(CakeStoryActivity.class, intent);
	}

	/** Starts the game with freeBytes free in its cache folder, as Android starts it for intent. */
	public static ActivityController<CakeStoryActivity> start(Intent intent, long freeBytes) {
		return build(intent, freeBytes).setup();
	}

	/** The launcher's start on a phone with 100 MB free. */
	public static CakeStoryActivity start() {
		Intent aIntent = new Intent(Intent.ACTION_MAIN);
		aIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		return start(aIntent, 100L * 1024 * 1024).get();
	}

	@Implements(NativeContext.class)
	public static class ShadowNativeContext {
		@Implementation
		protected static void nativeOnCreate(Object assetMgr, Object info, int vmVersion, String libZipPath, String chachePath, String extrnalCachePath, String pathLocalStorage, int defOrient, boolean iscreated) {
			record("nativeOnCreate", assetMgr, info, vmVersion, libZipPath, chachePath, extrnalCachePath, pathLocalStorage, defOrient, iscreated);
		}
		@Implementation protected static void nativeSurfaceCreated() { record("nativeSurfaceCreated"); }
		@Implementation protected static void nativeSurfaceChanged(int w, int h) { record("nativeSurfaceChanged", w, h); }
		@Implementation protected static void nativeStep() { record("nativeStep"); }
		@Implementation protected static void nativeOnStart() { record("nativeOnStart"); }
		@Implementation protected static void nativeOnResume() { record("nativeOnResume"); }
		@Implementation protected static void nativeOnPause() { record("nativeOnPause"); }
		@Implementation protected static void nativeOnStop() { record("nativeOnStop"); }
		@Implementation protected static void nativeOnDestroy() { record("nativeOnDestroy"); }
		@Implementation protected static void nativeOnOrientationChanged(int o) { record("nativeOnOrientationChanged", o); }
		@Implementation protected static void nativeTouchesBegin(int id, float x, float y) { record("nativeTouchesBegin", id, x, y); }
		@Implementation protected static void nativeTouchesMove(int[] ids, float[] xs, float[] ys) { record("nativeTouchesMove", ids, xs, ys); }
		@Implementation protected static void nativeTouchesCancel(int[] ids, float[] xs, float[] ys) { record("nativeTouchesCancel", ids, xs, ys); }
		@Implementation protected static void nativeTouchesEnd(int id, float x, float y) { record("nativeTouchesEnd", id, x, y); }
		@Implementation protected static void nativeOnOpenUrl(String url, String source) { record("nativeOnOpenUrl", url, source); }
		@Implementation protected static void nativeOnBackPressed() { record("nativeOnBackPressed"); }
		@Implementation protected static void nativeOnMemoryWarning() { record("nativeOnMemoryWarning"); }
		@Implementation protected static void nativeInputResult(String s) { record("nativeInputResult", s); }
	}

	@Implements(GameActivity.class)
	public static class ShadowGameActivity extends ShadowActivity {
		@Implementation protected void setUpBreakpad(String dir) { record("setUpBreakpad", dir); }
		@Implementation protected static void sendCrashInfoData() { record("sendCrashInfoData"); }
	}

	@Implements(CakeStoryActivity.class)
	public static class ShadowCakeStoryActivity extends ShadowGameActivity {
		@Implementation protected static void nativeOnLicenseCheckFailed() { record("nativeOnLicenseCheckFailed"); }
	}
}
