/*
 * Tests the plug-in's static entry points the way the game's scripts call them, watching the
 * shadow alarm and notification managers. @Before launches the game freshly for each test. The
 * tests cover reading the launching alarm id, building and deleting channels, scheduling and
 * firing alarms, and clearing single or all notifications. Saved alarm ids are checked through
 * NotificationPrefs, including ids left by an earlier launch.
 */
package com.alderix.notifications;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationUnityPluginTest {
	Context app = RuntimeEnvironment.getApplication();
	NotificationManager nm = app.getSystemService(NotificationManager.class);
	ShadowNotificationManager shownNotifications = shadowOf(nm);
	ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

	@Before
	public void startGame() {
		startGame(new Intent(Intent.ACTION_MAIN), false);
	}

	/** Launches the game's activity as Android does, then its scripts call _init. */
	void startGame(Intent intent, boolean logs) {
		// The plug-in keeps its state in static fields, and a repeated _init keeps the existing
		// scheduler (see below). Resetting them makes each launch start over with currNum -1.
		NotificationUnityPlugin.initialized = false;
		NotificationUnityPlugin.currNum = -1;
		Robolectric.buildActivity(NotificationUnityPlugin.class, intent).setup();
		NotificationUnityPlugin._init(logs);
	}

	void schedule(int id, long repeat) {
		NotifData data = new NotifData();
		data.id = id;
		// Gives each alarm its own trigger time, e.g. id 3 fires at 1_000_003, which the
		// scheduling test checks.
		data.millisToFire = 1_000_000L + id;
		data.millisToRepeat = repeat;
		data.title = "Title " + id;
		data.message = "Message " + id;
		data.channel = "daily";
		NotificationUnityPlugin._scheduleNotification(data);
	}

	void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
		alarms.fireAlarm(alarm);
		// Idling the main looper delivers the fired broadcast to NotificationReceiver before the
		// test looks for the notification.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void initMakesOneSchedulerAndReadsTheLaunchingAlarmId() {
		assertEquals(-1, NotificationUnityPlugin._getCurrNum());
		// Launches as a notification tap does, with alarm_id 7, which _init turns into currNum 7.
		startGame(new Intent(Intent.ACTION_MAIN).putExtra("alarm_id", 7), true);
		assertEquals(7, NotificationUnityPlugin._getCurrNum());
		assertTrue(NotificationReceiver.logsEnabled && NotificationScheduler.logsEnabled && NotificationPrefs.logsEnabled);

		NotificationScheduler scheduler = NotificationUnityPlugin.schedulerInstance;
		// A second _init keeps the same scheduler and leaves logging on even when asked for false.
		NotificationUnityPlugin._init(false);
		assertSame(scheduler, NotificationUnityPlugin.schedulerInstance);
		assertTrue(NotificationScheduler.logsEnabled);
	}

	@Test
	public void createChannelSetsVibrationAndSound() {
		NotifChannelData data = new NotifChannelData();
		data.id = "daily";
		data.displayName = "Daily";
		data.description = "Rewards";
		data.importance = NotificationManager.IMPORTANCE_HIGH;
		data.vibrating = true;
		data.soundEnabled = true;
		data.customSound = "chime";
		NotificationUnityPlugin._createChannel(data);
		NotificationChannel channel = nm.getNotificationChannel("daily");
		assertEquals("Daily", channel.getName());
		assertEquals("Rewards", channel.getDescription());
		assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
		// A vibrating channel gets the fixed pattern 500, 200, 200, 500 ms.
		assertArrayEquals(new long[]{ 500, 200, 200, 500 }, channel.getVibrationPattern());
		// A custom sound name becomes a raw resource URI of the app's package, here "chime".
		assertEquals(Uri.parse("android.resource://com.alderix.game//raw/chime"), channel.getSound());

		data.id = "default";
		data.vibrating = false;
		// An empty custom sound with sound enabled falls back to the system default notification
		// sound; vibrating false turns vibration off.
		data.customSound = "";
		NotificationUnityPlugin._createChannel(data);
		assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, nm.getNotificationChannel("default").getSound());
		assertFalse(nm.getNotificationChannel("default").shouldVibrate());

		data.id = "silent";
		// With sound disabled the channel has no sound, whatever customSound holds.
		data.soundEnabled = false;
		NotificationUnityPlugin._createChannel(data);
		assertNull(nm.getNotificationChannel("silent").getSound());
	}

	@Test
	public void createChannelWithAnIdDeletesThatChannel() {
		nm.createNotificationChannel(new NotificationChannel("daily", "Daily", NotificationManager.IMPORTANCE_LOW));
		// The String overload deletes the channel with that id instead of creating one.
		NotificationUnityPlugin._createChannel("daily");
		assertNull(nm.getNotificationChannel("daily"));
	}

	@Test
	public void scheduledAlarmShowsTheNotificationThatOpensTheGame() {
		schedule(3, 0);
		schedule(4, 60_000);
		ShadowAlarmManager.ScheduledAlarm once = alarms.getScheduledAlarms().get(0);
		ShadowAlarmManager.ScheduledAlarm repeating = alarms.getScheduledAlarms().get(1);
		// Id 3 is a one-shot wake-up alarm at 1_000_003 with interval 0, while id 4 repeats every
		// 60_000 ms.
		assertEquals(AlarmManager.RTC_WAKEUP, once.type);
		assertEquals(1_000_003L, once.triggerAtTime);
		assertEquals(0, once.interval);
		assertEquals(60_000, repeating.interval);

		fire(once);
		Notification shown = shownNotifications.getNotification(3);
		assertEquals("Title 3", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Message 3", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("daily", shown.getChannelId());

		// The tap opens the plug-in's activity, and relaunching with that intent sets currNum to
		// the tapped id, 3.
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(NotificationUnityPlugin.class.getName(), tap.getComponent().getClassName());
		startGame(tap, false);
		assertEquals(3, NotificationUnityPlugin._getCurrNum());
	}

	@Test
	public void clearCancelsTheAlarmAndOnlyWhenAskedTheShownNotification() {
		schedule(3, 0);
		fire(alarms.peekNextScheduledAlarm());
		// With false, _clear cancels the alarm and forgets its saved id but leaves the posted
		// notification; true also removes it.
		NotificationUnityPlugin._clear(3, false);
		assertNull(alarms.peekNextScheduledAlarm());
		assertTrue(NotificationPrefs.getSavedAlarmIds().isEmpty());
		assertNotNull(shownNotifications.getNotification(3));

		NotificationUnityPlugin._clear(3, true);
		assertNull(shownNotifications.getNotification(3));
	}

	@Test
	public void clearAllCancelsTheAlarmsOfAnEarlierRunToo() {
		schedule(3, 0);
		fire(alarms.peekNextScheduledAlarm());
		// A relaunch resets the plug-in's statics, but saved ids live in SharedPreferences, so id
		// 3 from the first launch is still listed. The list is sorted because set order is
		// unspecified.
		startGame();
		schedule(5, 60_000);
		assertEquals(Arrays.asList(3, 5), NotificationPrefs.getSavedAlarmIds().stream().sorted().toList());

		NotificationUnityPlugin._clearAll(false);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertTrue(NotificationPrefs.getSavedAlarmIds().isEmpty());
		// The fired notification 3 is still shown, since false cancels only alarms.
		assertEquals(1, shownNotifications.size());
		NotificationUnityPlugin._clearAll(true);
		assertEquals(0, shownNotifications.size());
	}
}
