/*
 * Reads the app's version code by parsing the installed APK file that the package manager reports
 * for this package. It returns 1 when the package name cannot be resolved.
 */
package com.alderix.versioncodechecker;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class UnityPlugin extends UnityPlayerActivity {

	public static int getVersionCode() {
    	int code = 1;
        PackageManager manager = UnityPlayer.currentActivity.getPackageManager();         
         try {
        	 
             // getPackageArchiveInfo parses the APK file found at publicSourceDir instead of
             // reading the installed package record directly.
             PackageInfo info = manager.getPackageArchiveInfo(
            		 manager.
            		 getApplicationInfo(UnityPlayer.currentActivity.getApplicationContext().getPackageName(), 0).
            		 publicSourceDir, 0);
             System.out.println("[VERSION_CHECK] VersionCode : "+ info.versionCode + ", VersionName : "+ info.versionName);
             code = info.versionCode;
         } catch (PackageManager.NameNotFoundException e) {
        	 e.printStackTrace();
        	 System.out.println("[VERSION_CHECK] Could not get valid app version ");
         }
         return code;
	}
}
