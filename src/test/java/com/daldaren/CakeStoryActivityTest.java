/*
 * Checks how CakeStoryActivity starts and talks to the engine, whose native calls Engine records.
 * The tests cover the splash views and nativeOnCreate's paths, the low-disk dialog, and link
 * launches. They also cover the back key, the licence check and crash-dump handling.
 * Engine.reset() before each test stands for a new process. A second Engine.start() without it
 * stands for a relaunch in the same process.
 */
package com.daldaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldaren.gp.cakestory.R;
import com.drarivia.Engine;
import com.drarivia.gl.GLView;

import net.hockeyapp.android.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CakeStoryActivityTest {

	@Before
	public void setUp() {
		Engine.reset();
	}

	/**
	 * Walks the view tree depth first and collects root and every descendant of type, in tree
	 * order; get(0) is the first match found.
	 */
	static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> aFound = new ArrayList<T>();
		if (type.isInstance(root))
			aFound.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				aFound.addAll(views(((ViewGroup) root).getChildAt(i), type));
		return aFound;
	}

	@Test
	public void startShowsSplashAndGivesTheEngineItsPaths() {
		CakeStoryActivity aGame = Engine.start();
		View aRoot = aGame.getWindow().getDecorView();
		// After start there must be one GL view plus the splash image and text.
		assertEquals(1, views(aRoot, GLView.class).size());
		assertEquals(1, views(aRoot, ImageView.class).size());
		assertEquals(aGame.getString(R.string.splash_text), views(aRoot, TextView.class).get(0).getText().toString());

		// Argument indices follow nativeOnCreate's parameters: 3 code path, 4 cache dir, 6 files
		// dir, 7 orientation, 8 the first-creation flag.
		Engine.Call aCreate = Engine.await("nativeOnCreate");
		assertEquals(aGame.getPackageCodePath(), aCreate.arg(3));
		assertEquals(aGame.getCacheDir().getAbsolutePath(), aCreate.arg(4));
		assertEquals(aGame.getFilesDir().getAbsolutePath(), aCreate.arg(6));
		assertEquals(1, aCreate.arg(7));
		assertEquals(true, aCreate.arg(8));
		// The engine must be created on the GL thread, not the main thread.
		assertTrue(aCreate.thread.startsWith("GLThread"));

		// No reset in between, so this second start counts as a relaunch and the flag must be
		// false.
		Engine.start();
		assertEquals(false, Engine.await("nativeOnCreate", 2).get(1).arg(8));
	}

	@Test
	public void tooLittleDiskSpaceAsksToFreeItAndOkCloses() {
		// Engine.build registers the cache dir with 3 MB free, 3 * 1024 * 1024 / 4096 = 768 free
		// blocks of 1536. The game must then show a dialog instead of a GL view.
		ActivityController<CakeStoryActivity> aController = Engine.start(new Intent(Intent.ACTION_MAIN), 3L * 1024 * 1024);
		CakeStoryActivity aGame = aController.get();
		assertTrue(views(aGame.getWindow().getDecorView(), GLView.class).isEmpty());
		AlertDialog aDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(shadowOf(aDialog).getMessage().toString().contains("7Mb"));
		// The message must carry a real figure, 7Mb, with its placeholder replaced.
		assertFalse(shadowOf(aDialog).getMessage().toString().contains("%num"));
		aDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the main looper run the finish queued by the button.
		Engine.idle();
		assertTrue(aGame.isFinishing());
		assertFalse(Engine.settled("nativeOnCreate"));
	}

	@Test
	public void linkLaunchGivesTheEngineUrlAndBrowser() {
		// A VIEW link plus the browser's application id extra; both reach the engine as URL and
		// source.
		Intent aLink = new Intent(Intent.ACTION_VIEW, Uri.parse("cakestory://gift/42"));
		aLink.putExtra("com.android.browser.application_id", "com.android.chrome");
		Engine.start(aLink, 100L * 1024 * 1024);
		Engine.Call aOpen = Engine.await("nativeOnOpenUrl");
		assertEquals("cakestory://gift/42", aOpen.arg(0));
		assertEquals("com.android.chrome", aOpen.arg(1));

		// With no browser extra the source must be "undefined".
		Engine.start(new Intent(Intent.ACTION_VIEW, Uri.parse("cakestory://gift/43")), 100L * 1024 * 1024);
		assertEquals("undefined", Engine.await("nativeOnOpenUrl", 2).get(1).arg(1));
	}

	@Test
	public void backKeyReachesTheEngine() {
		CakeStoryActivity aGame = Engine.start();
		aGame.onBackPressed();
		Engine.await("nativeOnBackPressed");
	}

	@Test
	public void licenceCheckFailsWithoutGoogleAccountOrWhenRefused() {
		Engine.start();
		Engine.await("nativeOnLicenseCheckFailed");

		// Clears recorded calls and the earlier activity so the second launch counts as a new
		// process with an account added.
		Engine.reset();
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("player@example.com", "com.google"));
		Engine.start();
		Engine.await("nativeOnLicenseCheckFailed");
	}

	@Test
	public void refusalIgnoredOnceFinishing() {
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("player@example.com", "com.google"));
		ActivityController<CakeStoryActivity> aController = Engine.build(new Intent(Intent.ACTION_MAIN), 100L * 1024 * 1024);
		// Finishing right after create must make the licence refusal be dropped, not passed to the
		// engine.
		aController.create().get().finish();
		assertFalse(Engine.settled("nativeOnLicenseCheckFailed"));
	}

	@Test
	public void crashDumpsHandedOverAndCrashManagerRegisteredOnResume() throws Exception {
		Context aApp = RuntimeEnvironment.getApplication();
		File aDump = new File(aApp.getFilesDir(), "native.dmp");
		// An empty dump file in the files dir is enough for the game to find it and log its name.
		new FileOutputStream(aDump).close();
		// With no default handler set, the check before resume cannot be passed by a handler left
		// from another test.
		Thread.setDefaultUncaughtExceptionHandler(null);
		ActivityController<CakeStoryActivity> aController = Engine.build(new Intent(Intent.ACTION_MAIN), 100L * 1024 * 1024).create();

		// Breakpad's directory must be the crash library's files path, which the next check ties
		// to the files dir.
		assertEquals(Constants.FILES_PATH, Engine.await("setUpBreakpad").arg(0));
		assertEquals(aApp.getFilesDir().getAbsolutePath(), Constants.FILES_PATH);
		boolean aLogged = false;
		for (ShadowLog.LogItem aItem : ShadowLog.getLogs())
			aLogged |= aItem.msg.contains("native.dmp");
		assertTrue(aLogged);
		assertFalse(Thread.getDefaultUncaughtExceptionHandler() instanceof net.hockeyapp.android.ExceptionHandler);
		aController.start().resume();
		// The crash handler is installed only on resume, not on create.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof net.hockeyapp.android.ExceptionHandler);
	}
}
