package com.alderix.notifications;

/**
 * A notification channel as the game's scripts describe it; read by NotificationScheduler.createChannel.
 */
public class NotifChannelData {
	public String id;
	public String displayName;
	public String description;
	public int importance;
	public boolean vibrating;
	public boolean soundEnabled;
	public String customSound;
}
