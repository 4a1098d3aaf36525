/*
 * Checks what the version-check code prints by capturing System.out around each call. MainActivity
 * prints its not-installed line until the checked package is installed, then that package's
 * version code and name. UnityPlugin.getVersionCode reads the game's own manifest, 12 and 1.2.0,
 * and returns the code.
 */
package com.alderix.versioncodechecker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
	PrintStream stdout = System.out;
	ByteArrayOutputStream printed = new ByteArrayOutputStream();

	/**
	 * printedBy swaps System.out, so each test puts the real stream back afterwards.
	 */
	@After
	public void restoreStdout() {
		System.setOut(stdout);
	}

	String printedBy(Runnable job) {
		// Clears earlier output so each call returns only its own job's printing. The stream
		// autoflushes, so nothing stays buffered.
		printed.reset();
		System.setOut(new PrintStream(printed, true));
		job.run();
		return printed.toString();
	}

	@Test
	public void mainActivityLogsTheCheckedPackagesVersionWhenInstalled() {
		assertTrue(printedBy(() -> Robolectric.buildActivity(MainActivity.class).setup()).contains("[VERSION_CHECK] kupa"));

		PackageInfo info = new PackageInfo();
		info.packageName = "com.thunderbull_entertainment.fastcarrace";
		info.versionCode = 42;
		info.versionName = "4.2";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = "/data/app/race.apk";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		assertTrue(printedBy(() -> Robolectric.buildActivity(MainActivity.class).setup())
				.contains("[VERSION_CHECK] VersionCode : 42, VersionName : 4.2"));
	}

	@Test
	public void getVersionCodeReadsTheGamesOwnManifest() {
		// getVersionCode reads through UnityPlayer.currentActivity, so a plain started activity is
		// set first.
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array lets the lambda hand back the returned code.
		int[] code = new int[1];
		assertTrue(printedBy(() -> code[0] = UnityPlugin.getVersionCode()).contains("VersionCode : 12, VersionName : 1.2.0"));
		assertEquals(12, code[0]);
	}
}
