/*
 * Static bridge through which Unity drives a single NotificationScheduler. _init must be called
 * first: it sets the logging flags, stores the Unity activity, and builds the scheduler on that
 * activity's UI thread. Every other entry point hands its work to the same UI thread through
 * runOnUiThread. Calls made after _init therefore run once the scheduler has been created.
 */
package com.alderix.notifications;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class NotificationUnityPlugin extends UnityPlayerActivity
{
	final static String version = "2.0.0";
	/**
	 * Makes _init run only once; repeated calls are ignored, including any that pass a different
	 * logs flag.
	 */
	static boolean initialized = false;
	static NotificationScheduler schedulerInstance;
	static Activity unityActivity;

	/********************************************************************************/
	//INTERFACE
	/********************************************************************************/

	public static void _clear(int notificationNum, boolean clearExistingNotification) {
		unityActivity.runOnUiThread(new Runnable() {
			public void run() {
				schedulerInstance.clear(notificationNum, clearExistingNotification);
			}
		});
	}

	public static void _clearAll(boolean clearExistingNotifications) {
		unityActivity.runOnUiThread(new Runnable() {
			public void run() {
				schedulerInstance.clearAll(clearExistingNotifications);
			}
		});
	}
	
	public static void _createChannel(NotifChannelData data) {
		unityActivity.runOnUiThread(new Runnable() {
			public void run() {
				schedulerInstance.createChannel(data);
			}
		});
	}

	public static void _createChannel(String channelId) {
		unityActivity.runOnUiThread(new Runnable() {
			public void run() {
				schedulerInstance.removeChannel(channelId);
			}
		});
	}
	
	/**
	 * Returns -1 until the scheduler's init finds alarm_id on the activity's intent.
	 */
	public static int _getCurrNum() {
		return currNum;
	}

	public static void _init(boolean logsEnabled) {
		if(!initialized) {
			initialized = true;
			_setLogs(logsEnabled);

			unityActivity = UnityPlayer.currentActivity;
			unityActivity.runOnUiThread(new Runnable() {
				public void run() {
					// Created and initialised on the UI thread, so schedulerInstance stays null
					// until this runnable has run.
					schedulerInstance = new NotificationScheduler();
					schedulerInstance.init();
				}
			});
		}
	}
	
	public static void _scheduleNotification(NotifData notifData) {
		unityActivity.runOnUiThread(new Runnable() {
			public void run() {
				schedulerInstance.createNotification(notifData);
			}
		});
	}

	/**
	 * Sets the shared flag in each of the three classes at once.
	 */
	static void _setLogs(boolean enabled) {
		NotificationReceiver.logsEnabled = enabled;
		NotificationScheduler.logsEnabled = enabled;
		NotificationPrefs.logsEnabled = enabled;
	}

	/********************************************************************************/
	//INTERNALS
	/********************************************************************************/

	public static int currNum = -1;
}
