/*
 * Records the ids of scheduled alarms as strings in one set, under one key of a private
 * preferences file reached through UnityPlayer.currentActivity, so a later launch can still list
 * and cancel them. Each change reads the stored set into a fresh copy, edits it and writes the
 * whole set back with apply. UnityPlayer.currentActivity must be set before any call.
 */
package com.alderix.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the ids of scheduled alarms in the app's SharedPreferences, so that they outlive a run of
 * the game.
 */
public class NotificationPrefs {
	final private static String TAG = "Notif";
	final private static String KEY = "alarm_ids";

	public static boolean logsEnabled=false;

	static SharedPreferences prefs() {
		return UnityPlayer.currentActivity.getSharedPreferences("NotificationPrefs", Context.MODE_PRIVATE);
	}

	static Set<String> ids() {
		// Android forbids changing the set that getStringSet returns, so callers get a copy they
		// may edit. A missing key yields an empty set.
		return new HashSet<String>(prefs().getStringSet(KEY, new HashSet<String>()));
	}

	public static void saveAlarmId(int id) {
		if (logsEnabled) { Log.d(TAG, "Saving alarm id: " + id); }
		Set<String> ids = ids();
		// Adding an id that is already saved leaves the set unchanged.
		ids.add(String.valueOf(id));
		prefs().edit().putStringSet(KEY, ids).apply();
	}

	public static void clearSavedAlarmId(int id) {
		if (logsEnabled) { Log.d(TAG, "Forgetting alarm id: " + id); }
		Set<String> ids = ids();
		ids.remove(String.valueOf(id));
		prefs().edit().putStringSet(KEY, ids).apply();
	}

	public static List<Integer> getSavedAlarmIds() {
		List<Integer> list = new ArrayList<Integer>();
		// HashSet order is unspecified, so the list's order says nothing about when alarms were
		// scheduled.
		for (String id : ids()) {
			list.add(Integer.valueOf(id));
		}
		return list;
	}

	public static void clearSavedAlarmIds() {
		// Removes the key itself, after which ids() falls back to an empty set.
		prefs().edit().remove(KEY).apply();
	}
}
