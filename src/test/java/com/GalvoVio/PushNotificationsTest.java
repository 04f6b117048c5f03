/*
 * Robolectric tests of the game's push and local notifications. The three PushNotifications
 * callbacks are shadowed to record each call through Engine.record, so the tests check them by
 * name and arguments. Each test starts the game through Engine.start after setUp resets Engine and
 * the module singleton. It then drives Android's side itself: it picks started services from the
 * shadow application and runs them, fires alarms through ShadowAlarmManager, and sets the task
 * list that decides whether the game counts as in front. Posted notifications are read back from
 * the shadow NotificationManager.
 */
package com.GalvoVio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.daldaren.CakeStoryActivity;
import com.daldaren.gp.cakestory.R;
import com.drarivia.Engine;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushNotificationsTest.ShadowPushNotifications.class)
public class PushNotificationsTest {

	/**
	 * Robolectric runs these bodies in place of the real methods, recording each call under its
	 * method name with its arguments.
	 */
	@Implements(PushNotifications.class)
	public static class ShadowPushNotifications {
		@Implementation protected void notificationReceived(String name, boolean remote, boolean activated) { Engine.record("notificationReceived", name, remote, activated); }
		@Implementation protected void completeRegistration(String token, boolean ok) { Engine.record("completeRegistration", token, ok); }
		@Implementation protected void launchByNotification(String name, boolean remote) { Engine.record("launchByNotification", name, remote); }
	}

	/** The GCM server out of reach: no token comes. */
	@Implements(InstanceID.class)
	public static class ShadowServerDown {
		/**
		 * Used only where a test lists it in its Config; every token request then fails.
		 */
		@Implementation protected String getToken(String sender, String scope, Bundle extras) throws IOException { throw new IOException("SERVICE_NOT_AVAILABLE"); }
	}

	private final Application mApp = RuntimeEnvironment.getApplication();
	private ActivityController<CakeStoryActivity> mGame;

	@Before
	public void setUp() throws Exception {
		// a new process: no module made before
		Engine.reset();
		// Clearing the singleton makes getInstance build a new module for this test.
		PushNotifications.mSelf = null;
	}

	private PushNotifications start(boolean playServices) {
		if (playServices)
			Engine.installPlayServices();
		mGame = Engine.start(new Intent(Intent.ACTION_MAIN), 100L << 20);
		return PushNotifications.getInstance();
	}

	/** The device's task list: the game's screen on top, or the launcher's. */
	private void inFront(boolean game) {
		ActivityManager.RunningTaskInfo aTask = new ActivityManager.RunningTaskInfo();
		// The same component is set as top and base activity: either the game's activity or the
		// launcher's.
		aTask.topActivity = aTask.baseActivity = game ? new ComponentName(mApp, CakeStoryActivity.class)
				: new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		tasks(Collections.singletonList(aTask));
	}

	/** The tasks the device shows the app: since Android 5, its own ones, none once the game is closed. */
	private void tasks(List<ActivityManager.RunningTaskInfo> tasks) {
		shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
	}

	/** Android runs the service the app (or GCM, Play services) started with intent. */
	@SuppressWarnings("unchecked")
	private static void run(Intent intent) throws Exception {
		Class<? extends Service> aClass = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
		// Creates the service and delivers the intent with flags 0 and start id 1.
		Robolectric.buildService(aClass, intent).create().startCommand(0, 1);
	}

	/** The next of the app's own services that was started (other modules bind to outside ones). */
	private Intent nextStarted() {
		Intent aIntent;
		// Intents with no component are dropped as the queue is drained; the result is null once
		// no started service is left.
		while ((aIntent = shadowOf(mApp).getNextStartedService()) != null && aIntent.getComponent() == null)
			;
		return aIntent;
	}

	private String startedService() {
		return nextStarted().getComponent().getClassName();
	}

	/** Runs the next service the app starts, and tells its class. */
	private String runNextService() throws Exception {
		Intent[] aIntent = new Intent[1];
		// The one-element array lets the lambda store the intent it found; the assertion fails if
		// Engine.until reports none.
		assertTrue(Engine.until(() -> (aIntent[0] = nextStarted()) != null));
		run(aIntent[0]);
		return aIntent[0].getComponent().getClassName();
	}

	private Intent gcmMessage(String... extras) {
		// The explicit class lets run() find the service, and "from" is always set.
		Intent aIntent = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(mApp, CakestoryGcmListenerService.class);
		aIntent.putExtra("from", "1234567890");
		// Extras come as key and value pairs, so gcmMessage("name", "gift") adds the single extra
		// name=gift.
		for (int i = 0; i < extras.length; i += 2)
			aIntent.putExtra(extras[i], extras[i + 1]);
		return aIntent;
	}

	private static List<Object> args(Engine.Call call) {
		return Arrays.asList(call.args);
	}

	private static List<Notification> posted() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static String title(Notification n) {
		// Joins title and text with a slash, giving for example "A gift/Open it".
		return n.extras.getCharSequence(Notification.EXTRA_TITLE) + "/" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
		alarms().fireAlarm(alarm);
		// Engine.idle runs what the fired alarm set off before the test checks it.
		Engine.idle();
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) mGame.get().getSystemService(Context.ALARM_SERVICE));
	}

	private String register(PushNotifications push) throws Exception {
		push.registerRemote();
		assertEquals(RegistrationIntentService.class.getName(), runNextService());
		// The token is the first argument of the recorded completeRegistration call.
		return (String) Engine.await("completeRegistration").arg(0);
	}

	@Test
	public void registrationTokenReachesTheEngineAndIsKeptForThisVersion() throws Exception {
		PushNotifications aPush = start(true);
		String aToken = register(aPush);
		// The engine gets the same token InstanceID hands out for the sender id and scope.
		assertEquals(InstanceID.getInstance(mApp).getToken(mApp.getString(R.string.push_sender_id), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null), aToken);
		assertEquals(true, Engine.calls("completeRegistration").get(0).arg(1));

		aPush.registerRemote();
		assertEquals(Arrays.asList(aToken, true), args(Engine.await("completeRegistration", 2).get(1)));
		assertNull(nextStarted());

		// an update of the game registers again
		shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName()).versionCode++;
		aPush.registerRemote();
		assertEquals(RegistrationIntentService.class.getName(), startedService());
	}

	@Test
	public void withoutPlayServicesTheDialogShowsOnceAndNothingRegisters() throws Exception {
		PushNotifications aPush = start(false);
		aPush.registerRemote();
		aPush.registerRemote();
		Engine.idle();
		// Two registration attempts still show the dialog only once.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Google Play services"));
		assertNull(nextStarted());
		assertFalse(Engine.settled("completeRegistration"));

		// the player installs Play services from the dialog and comes back to the game
		Engine.installPlayServices();
		// Coming back to the game retries registration now that Play services are there.
		mGame.pause().resume();
		assertEquals(RegistrationIntentService.class.getName(), startedService());
	}

	@Test
	@Config(instrumentedPackages = "com.google.android.gms", shadows = ShadowServerDown.class)
	public void failedRegistrationIsTriedFiveTimesThenReported() throws Exception {
		start(true).registerRemote();
		for (int i = 0; i < 5; i++)
			assertEquals(RegistrationIntentService.class.getName(), runNextService());
		// After five failed runs of the registration service, the engine hears once with an empty
		// token and false, and no sixth run is started.
		assertEquals(Arrays.asList("", false), args(Engine.await("completeRegistration")));
		assertEquals(1, Engine.calls("completeRegistration").size());
		assertNull(nextStarted());
	}

	@Test
	public void unregisterClearsTheStoredId() throws Exception {
		PushNotifications aPush = start(true);
		register(aPush);
		aPush.unregisterRemote();
		assertEquals(UnRegistrationIntentService.class.getName(), runNextService());
		// The registered flag is cleared once the unregistration service runs, and the stored id
		// becomes an empty string.
		assertTrue(Engine.until(() -> !aPush.isRegisterSuccess()));
		assertEquals("", mApp.getSharedPreferences("CakeStoryActivity", Context.MODE_PRIVATE).getString(PushNotifications.PROPERTY_REG_ID, null));
		aPush.registerRemote();
		assertEquals(RegistrationIntentService.class.getName(), startedService());
	}

	@Test
	public void tokenRefreshRegistersAgain() throws Exception {
		start(true);
		// A token refresh delivered to the InstanceID listener service starts registration again.
		run(new Intent("com.google.android.gms.iid.InstanceID").setClass(mApp, CakestoryInstanceIDListenerService.class));
		assertEquals(RegistrationIntentService.class.getName(), runNextService());
		assertEquals(true, Engine.await("completeRegistration").arg(1));
	}

	@Test
	public void gcmMessageWithTheGameInFrontReachesTheEngine() throws Exception {
		start(true);
		inFront(true);
		run(gcmMessage("name", "gift", "title", "A gift", "message", "Open it"));
		// With the game in front, the engine hears the name with remote true and activated false,
		// and nothing is posted.
		assertEquals(Arrays.asList("gift", true, false), args(Engine.await("notificationReceived")));
		assertTrue(posted().isEmpty());
	}

	@Test
	public void gcmMessageInTheBackgroundIsNotifiedAndItsTapLaunchesTheGame() throws Exception {
		start(true);
		inFront(false);
		run(gcmMessage("name", "gift", "title", "A gift", "message", "Open it"));
		assertEquals("A gift/Open it", title(posted().get(0)));
		// An empty task list stands for a closed game.
		tasks(Collections.emptyList());
		run(gcmMessage("name", "bonus"));
		// Still one notification: the second message replaces the first one, and without a title
		// or message it falls back to the default texts.
		assertEquals(1, posted().size());
		Notification aNote = posted().get(0);
		assertEquals("defaultTitle/defaultText", title(aNote));
		assertFalse(Engine.settled("notificationReceived"));

		// Tapping the notification starts the game with its saved intent, which reports the name
		// as a launch and then as an activated notification, each once.
		Engine.start(shadowOf(aNote.contentIntent).getSavedIntent(), 100L << 20);
		assertEquals(Arrays.asList("bonus", true), args(Engine.await("launchByNotification")));
		assertEquals(Arrays.asList("bonus", true, true), args(Engine.await("notificationReceived")));
		Engine.settled("launchByNotification");
		assertEquals(1, Engine.calls("launchByNotification").size());
	}

	@Test
	public void scheduledNotificationsFireAMinuteLaterAndEachTapTellsItsName() throws Exception {
		PushNotifications aPush = start(true);
		aPush.scheduleNotification("pies", "Pies", "Your pies are baked", 60000);
		ShadowAlarmManager.ScheduledAlarm aAlarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, aAlarm.type);
		// The alarm uses elapsed time, so it is due exactly 60000 ms after now.
		assertEquals(SystemClock.elapsedRealtime() + 60000, aAlarm.triggerAtTime);
		assertTrue(NotificationPrefs.isExist(mApp, "pies"));
		inFront(true);
		fire(aAlarm);
		assertEquals(Arrays.asList("pies", false, false), args(Engine.await("notificationReceived")));
		assertTrue(posted().isEmpty());
		// Firing with the game in front tells the engine instead of posting, and the stored name
		// is removed.
		assertFalse(NotificationPrefs.isExist(mApp, "pies"));

		aPush.scheduleNotification("cakes", "Cakes", "Your cakes are baked", 60000);
		aPush.scheduleNotification("pies", "Pies", "Your pies are baked", 60000);
		inFront(false);
		// Android makes a new receiver for each broadcast
		for (ShadowAlarmManager.ScheduledAlarm aEach : alarms().getScheduledAlarms())
			new AlarmReceiver().onReceive(mApp, shadowOf(aEach.operation).getSavedIntent());
		assertEquals(2, posted().size());
		Notification aCakes = posted().get(title(posted().get(0)).startsWith("Cakes") ? 0 : 1);
		assertEquals("Cakes/Your cakes are baked", title(aCakes));
		assertNotNull(aCakes.sound);
		assertFalse(NotificationPrefs.isExist(mApp, "cakes"));

		Engine.start(shadowOf(aCakes.contentIntent).getSavedIntent(), 100L << 20);
		// A tapped local notification reports its name with remote false.
		assertEquals(Arrays.asList("cakes", false), args(Engine.await("launchByNotification")));

		// a remote notification, then a local one fired in a new process of the game, once it is closed
		run(gcmMessage("name", "gift"));
		tasks(Collections.emptyList());
		aPush.scheduleNotification("buns", "Buns", "Your buns are baked", 60000);
		for (ShadowAlarmManager.ScheduledAlarm aEach : alarms().getScheduledAlarms())
			if (shadowOf(aEach.operation).getSavedIntent().getAction().equals("buns"))
				new AlarmReceiver().onReceive(mApp, shadowOf(aEach.operation).getSavedIntent());
		// The gift message and the buns alarm add two to the earlier two.
		assertEquals(4, posted().size());
	}

	@Test
	public void cancelRemovesTheAlarmAndTheNameAndCancelAllEveryAlarm() {
		PushNotifications aPush = start(true);
		aPush.scheduleNotification("cakes", "Cakes", "Baked", 60000);
		aPush.scheduleNotification("pies", "Pies", "Baked", 120000);
		aPush.cancelNotification("cakes");
		assertEquals(1, alarms().getScheduledAlarms().size());
		// Only the pies alarm is left, still due 120000 ms from now.
		assertEquals(SystemClock.elapsedRealtime() + 120000, alarms().peekNextScheduledAlarm().triggerAtTime);
		assertEquals(Collections.singleton("pies"), NotificationPrefs.getAll(mApp));

		aPush.scheduleNotification("tarts", "Tarts", "Baked", 60000);
		aPush.cancelAllNotifications();
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void calendarNotificationIsSetAtThatDateAndMovedWithItsNewText() {
		PushNotifications aPush = start(true);
		aPush.scheduleNotificationCalendar("party", "Party", "Today", 2030, 11, 24, 18, 30);
		ShadowAlarmManager.ScheduledAlarm aAlarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, aAlarm.type);
		// Calendar months count from 0, so 11 is December; comparing whole minutes ignores seconds
		// and milliseconds.
		assertEquals(new GregorianCalendar(2030, 11, 24, 18, 30).getTimeInMillis() / 60000, aAlarm.triggerAtTime / 60000);
		assertTrue(NotificationPrefs.isExist(mApp, "party"));

		aPush.scheduleNotificationCalendar("party", "Party", "Tomorrow", 2030, 11, 25, 18, 30);
		// Scheduling the same name again replaces its alarm, and the fired notification carries
		// the new text.
		assertEquals(1, alarms().getScheduledAlarms().size());
		inFront(false);
		fire(alarms().peekNextScheduledAlarm());
		assertEquals("Party/Tomorrow", title(posted().get(0)));
	}

	@Test
	public void withSoundOffARescheduledNotificationIsSilentWithItsNewText() {
		PushNotifications aPush = start(true);
		aPush.scheduleNotification("cakes", "Cakes", "Baked", 60000);
		aPush.setNotificationSettings(false, true, false);
		aPush.scheduleNotification("cakes", "Cakes", "Baked again", 60000);
		inFront(false);
		fire(alarms().peekNextScheduledAlarm());
		assertEquals(1, posted().size());
		assertEquals("Cakes/Baked again", title(posted().get(0)));
		// After setNotificationSettings(false, true, false), the rescheduled notification has no
		// sound and shows its new text.
		assertNull(posted().get(0).sound);
	}
}
