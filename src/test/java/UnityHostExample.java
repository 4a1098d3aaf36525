/*
 * Drives the notification and version-check plug-ins end to end under Robolectric, printing each
 * result instead of asserting. It starts the game activity and initializes the plug-in, then
 * creates a channel. It schedules notification 7 a minute ahead, fires its alarm by hand and
 * prints what was posted, then clears everything. It finishes by reading the version code and
 * starting MainActivity before and after a package record is installed.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.alderix.notifications.NotifChannelData;
import com.alderix.notifications.NotifData;
import com.alderix.notifications.NotificationUnityPlugin;
import com.alderix.versioncodechecker.MainActivity;
import com.alderix.versioncodechecker.UnityPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The host's part: Android (Robolectric) starts the game, and the game's scripts call the plug-ins.
 * Run it with: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void run() {
		Context app = RuntimeEnvironment.getApplication();
		NotificationUnityPlugin game = Robolectric.buildActivity(NotificationUnityPlugin.class).setup().get();
		System.out.println("Started " + game.getComponentName().flattenToShortString());

		// The launch intent here carries no alarm_id, so _getCurrNum prints -1.
		NotificationUnityPlugin._init(true);
		System.out.println("_init(true): _getCurrNum() = " + NotificationUnityPlugin._getCurrNum());

		NotifChannelData channel = new NotifChannelData();
		channel.id = "daily";
		channel.displayName = "Daily rewards";
		channel.importance = NotificationManager.IMPORTANCE_HIGH;
		channel.soundEnabled = true;
		NotificationUnityPlugin._createChannel(channel);
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		System.out.println("_createChannel: " + nm.getNotificationChannel("daily"));

		NotifData notif = new NotifData();
		notif.id = 7;
		// The shadow alarm manager does not wait for this time: fireAlarm below triggers the alarm
		// at once.
		notif.millisToFire = System.currentTimeMillis() + 60_000;
		notif.title = "Reward ready";
		notif.message = "Come back and collect it";
		notif.channel = "daily";
		NotificationUnityPlugin._scheduleNotification(notif);
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		System.out.println("_scheduleNotification: alarm at " + alarm.triggerAtTime + ", firing it");
		alarms.fireAlarm(alarm);
		// Runs the queued broadcast so NotificationReceiver has posted the notification before the
		// loop reads them.
		shadowOf(Looper.getMainLooper()).idle();
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// The tap intent's URI shows the alarm_id extra that a relaunch would read.
			System.out.println("Posted: " + n.extras.getString(Notification.EXTRA_TITLE) + " / " + n.extras.getString(Notification.EXTRA_TEXT)
					+ " on " + n.getChannelId() + ", tap opens " + shadowOf(n.contentIntent).getSavedIntent().toUri(0));
		}

		// Passing true also removes notifications already shown, so the printed count is 0.
		NotificationUnityPlugin._clearAll(true);
		System.out.println("_clearAll(true): " + shadowOf(nm).getAllNotifications().size() + " notifications shown");

		System.out.println("UnityPlugin.getVersionCode() = " + UnityPlugin.getVersionCode());

		System.out.println("MainActivity, package not installed:");
		// The checked package is not installed yet, so MainActivity prints its not-installed line.
		Robolectric.buildActivity(MainActivity.class).setup();
		// Registers an installed package with version code 42 and name 4.2, so the second
		// MainActivity start finds it and prints those values.
		PackageInfo other = new PackageInfo();
		other.packageName = "com.thunderbull_entertainment.fastcarrace";
		other.versionCode = 42;
		other.versionName = "4.2";
		other.applicationInfo = new android.content.pm.ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		other.applicationInfo.sourceDir = other.applicationInfo.publicSourceDir = "/data/app/fastcarrace.apk";
		shadowOf(app.getPackageManager()).installPackage(other);
		System.out.println("MainActivity, package installed:");
		Robolectric.buildActivity(MainActivity.class).setup();
	}
}
