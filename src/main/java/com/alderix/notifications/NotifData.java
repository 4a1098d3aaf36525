package com.alderix.notifications;

import android.os.Bundle;

/**
 * One notification as the game's scripts describe it. It travels to NotificationReceiver in the
 * alarm's extras.
 */
public class NotifData {
	public int id;
	public long millisToFire;
	public long millisToRepeat;
	public String title;
	public String message;
	public String channel;

	public void WriteIntoExtras(Bundle bundle) {
		bundle.putInt("id", id);
		bundle.putString("title", title);
		bundle.putString("message", message);
		bundle.putString("channel", channel);
	}

	public static NotifData ReadFromExtras(Bundle bundle) {
		NotifData data = new NotifData();
		data.id = bundle.getInt("id");
		data.title = bundle.getString("title");
		data.message = bundle.getString("message");
		data.channel = bundle.getString("channel");
		return data;
	}
}
