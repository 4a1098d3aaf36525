/*
 * Runs when an alarm broadcast arrives. It rebuilds the NotifData from the intent's extras and
 * builds a launch intent for the package named in the "alarm_launch" extra, adding alarm_id. It
 * then posts a notification under the same id whose tap sends that intent.
 */
package com.alderix.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

/**
 * Shows the notification when its alarm fires. Tapping it opens the game with alarm_id set.
 */
public class NotificationReceiver extends BroadcastReceiver {
	final private String TAG = "Notif";

	public static boolean logsEnabled=false;

	@Override
	public void onReceive(Context context, Intent intent) {
		NotifData data = NotifData.ReadFromExtras(intent.getExtras());
		if (logsEnabled) { Log.i(TAG, "Showing notification: " + data.id); }

		Intent launch = context.getPackageManager().getLaunchIntentForPackage(intent.getStringExtra("alarm_launch"));
		launch.putExtra("alarm_id", data.id);
		// Using the notification id as request code keeps one PendingIntent per notification.
		// FLAG_UPDATE_CURRENT overwrites the extras of an existing one with that id, so alarm_id
		// stays current.
		PendingIntent tap = PendingIntent.getActivity(context, data.id, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// Channels exist only from API 26.
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(context, data.channel)
				: new Notification.Builder(context);
		// Uses the app's own icon as the small icon.
		builder.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(data.title)
				.setContentText(data.message)
				.setContentIntent(tap);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again with an id already shown replaces that notification rather than adding a
		// second.
		nm.notify(data.id, builder.build());
	}
}
