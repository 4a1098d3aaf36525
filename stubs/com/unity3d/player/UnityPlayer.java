// Stand-in for Unity's player, which a game brings: only the current activity that the plug-ins read.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	public static Activity currentActivity;
}
