/*
 * Schedules alarm-driven notifications and manages Android notification channels for the Unity
 * plugin. init must run first: it picks the host activity and fetches the alarm and notification
 * services that the other methods use. createNotification builds a broadcast PendingIntent to
 * NotificationReceiver that carries the notification's extras, records its id in
 * NotificationPrefs, and registers it with AlarmManager. clear and clearAll rebuild an equivalent
 * PendingIntent without extras to cancel those alarms, then drop the recorded ids.
 */
package com.alderix.notifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.List;

public class NotificationScheduler extends Activity {
	final private String TAG = "Notif";
	/**
	 * Offset added to each notification id to form the PendingIntent request code. For example, id
	 * 7 becomes request code 4007 in both createIntent and createCleanIntent.
	 */
	final private int BASE_ID = 4000;

	/**
	 * Static so NotificationUnityPlugin can set logging before any instance exists.
	 */
	public static boolean logsEnabled=false;

	private NotificationManager nm;
	private AlarmManager am;
	private String packageToLaunch;
	/**
	 * Supplies the context and system services; it is null until init sets it.
	 */
	private Activity mainActivity;
	
	/////////////////////////////////////////
	// Notifications
	/////////////////////////////////////////

	public void clear(int num, boolean clearExistingNotification) {
		if (logsEnabled) {
			Log.i(TAG, "Clearing notification: " + num);
		}
		// Only the displayed notification depends on this flag; the pending alarm and its saved id
		// are removed in every case.
		if (clearExistingNotification) {
			nm.cancel(num);
		}
		// PendingIntents are matched by component and request code, not by extras, so this intent
		// without extras cancels the alarm that createIntent set for the same id.
		am.cancel(createCleanIntent(num));
		NotificationPrefs.clearSavedAlarmId(num);
	}

	public void clearAll(boolean clearExistingNotifications) {
		if (logsEnabled) {
			Log.i(TAG, "Clearing all notifications");
		}
		if (clearExistingNotifications) {
			nm.cancelAll();
		}
		// Only ids recorded by createIntent are known here, so each is cancelled in turn before
		// the saved list is wiped.
		List<Integer> ids = NotificationPrefs.getSavedAlarmIds();
		for (int i = 0; i < ids.size(); i++) {
			int id = ids.get(i);
			am.cancel(createCleanIntent(id));
		}
		NotificationPrefs.clearSavedAlarmIds();
	}

	public void createChannel(NotifChannelData data) {
		// Channels exist only from API 26, so on older devices this method does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (logsEnabled) { 
				Log.d(TAG, "Creating channel: " + data.id + " | imp: " + data.importance); 
			}

			NotificationChannel channel = new NotificationChannel(data.id, data.displayName, data.importance);
			channel.setDescription(data.description);
			if(data.vibrating) {
				channel.enableVibration(true);
				// Values are milliseconds: an initial wait, then alternating vibrate and pause.
				channel.setVibrationPattern(new long[]{ 500, 200, 200, 500 });
			}
			
			if (data.soundEnabled) {
				AudioAttributes.Builder audioAttrBuilder = new AudioAttributes.Builder();
				audioAttrBuilder.setUsage(AudioAttributes.USAGE_NOTIFICATION);
				audioAttrBuilder.setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED);
				
				Uri sound = getSoundUri(mainActivity.getApplicationContext(), data.customSound);
				AudioAttributes audioAttr = audioAttrBuilder.build();
				channel.setSound(sound, audioAttr);
			} else {
				// Silences the channel explicitly, because a new channel otherwise uses the
				// default notification sound.
				channel.setSound(null, null);
			}
			nm.createNotificationChannel(channel);
		}
	}

	PendingIntent createCleanIntent(int num) {
		Intent intent = new Intent(mainActivity, NotificationReceiver.class);
		return PendingIntent.getBroadcast(mainActivity, num + BASE_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	PendingIntent createIntent(NotifData notifData) {
		int notifNum = notifData.id;
		Intent intent = new Intent(mainActivity, NotificationReceiver.class);
		// A freshly built Intent has no extras, so a new Bundle is normally created here.
		Bundle bundle = intent.getExtras();
		if (bundle == null)
			bundle = new Bundle();
		
		notifData.WriteIntoExtras(bundle);
		intent.putExtras(bundle);
		
		// Adds the package name captured in init under the alarm_launch key.
		intent.putExtra("alarm_launch", packageToLaunch);
		if (logsEnabled) { Log.i(TAG, "Setting notif with id: " + (notifNum + BASE_ID)); }

		// Recorded as a side effect of building the intent, so that clearAll can later find and
		// cancel this alarm.
		NotificationPrefs.saveAlarmId(notifNum);
		
		// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
		// request code, so rescheduling an id overwrites its earlier data.
		return PendingIntent.getBroadcast(mainActivity, notifNum + BASE_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public void createNotification(NotifData data) {
		if (logsEnabled) { Log.i(TAG, "createNotification, num: " + data.id + ", millisToFire: " + data.millisToFire); }
		// A positive millisToRepeat gives a repeating alarm, and zero or a negative value gives a
		// one-shot. RTC_WAKEUP treats millisToFire as wall-clock epoch milliseconds and wakes the
		// device.
		PendingIntent sender = createIntent(data);
		if (data.millisToRepeat > 0)
			am.setRepeating(AlarmManager.RTC_WAKEUP, data.millisToFire, data.millisToRepeat, sender);
		else
			am.set(AlarmManager.RTC_WAKEUP, data.millisToFire, sender);
	}
	
	Uri getSoundUri(Context context, String customSound) {
		// A null or empty name falls back to the system default notification sound; otherwise the
		// name is taken as a raw resource in this app's package.
		if (customSound == null || customSound.isEmpty()) 
			return Settings.System.DEFAULT_NOTIFICATION_URI;
		else
			return Uri.parse("android.resource://" + context.getPackageName() + "//raw/" + customSound);
	}

	
	/////////////////////////////////////////
	// Init
	/////////////////////////////////////////
	
	public void init() {		
		// Prefers the Unity activity, and falls back to this object if that activity is absent or
		// reading it throws.
		try	{
			if (UnityPlayer.currentActivity != null) {
				mainActivity = UnityPlayer.currentActivity;
				
			} else {
				mainActivity = this;
			}
			
		} catch(Exception e) {
			mainActivity = this;
		}		
		
		packageToLaunch = mainActivity.getApplicationContext().getPackageName();
		am = (AlarmManager) mainActivity.getSystemService(ALARM_SERVICE);
		nm = (NotificationManager) mainActivity.getSystemService(NOTIFICATION_SERVICE);
		
		//try to set pending launch data
		Intent currentIntent = mainActivity.getIntent();
		// Lets the plugin report which alarm id, if any, the activity's current intent carries.
		refreshLaunchNotificationId(currentIntent);
    }

	void refreshLaunchNotificationId(Intent currentIntent) {
		if (currentIntent != null) {
			if (currentIntent.hasExtra("alarm_id")) {
				// The 999 default cannot be returned, because hasExtra was checked first.
				int id = currentIntent.getIntExtra("alarm_id", 999);
				if (logsEnabled) { Log.d(TAG, "alarm_id is set: " + id); }
				// Stored in the plugin's static field so that _getCurrNum can return it to Unity.
				NotificationUnityPlugin.currNum = id;
			}
		}
	}
	
	public void removeChannel(String channelId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.deleteNotificationChannel(channelId);
		}
	}	
}
