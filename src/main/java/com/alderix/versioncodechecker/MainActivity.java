/*
 * On creation, looks up one installed package by name, reads its version code and name back from
 * its APK file on disk, and prints them to standard output; if the package is not installed, it
 * prints a stack trace instead.
 */
package com.alderix.versioncodechecker;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MainActivity extends Activity
{
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
    	PackageManager pm = getPackageManager();
        try {
        	// Flags of 0 request no extra metadata; this call throws NameNotFoundException when
        	// the package is absent.
        	ApplicationInfo ai = pm.getApplicationInfo("com.thunderbull_entertainment.fastcarrace", 0);
        	// publicSourceDir is the APK path that other apps can read.
        	String apkPath = ai.publicSourceDir;
        	// Read the version from the installed APK file itself
        	PackageInfo pi = pm.getPackageArchiveInfo(apkPath, 0);
        	System.out.println("[VERSION_CHECK] VersionCode : " + pi.versionCode + ", VersionName : " + pi.versionName);
        }
        catch (PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
        	System.out.println("[VERSION_CHECK] kupa ");
        }
    }
}
