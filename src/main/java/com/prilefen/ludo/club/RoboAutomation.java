/*
 * Static helpers for automated testing of the Unity-hosted app, all working through
 * UnityPlayer.currentActivity. They report the package name and the app process's memory use. They
 * also hide a dialog, which must first be registered through SetAlertDlgPtr.
 */
package com.prilefen.ludo.club;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.List;

public class RoboAutomation {
	// REFERENCE TO CURRENTLY DISPLAYED Dialog PTR.
	private static AlertDialog _roboAlertDlgCache;

	// RETURNS THE PACKAGE NAME OF THE APPICATION WHICH IS BEING TESTED
	public static String getApplicationPackageName() {
		String packageName = "";
		// Returns an empty string when there is no current activity or getPackageName throws.
		if (UnityPlayer.currentActivity != null) {
			try {
				packageName = UnityPlayer.currentActivity.getPackageName();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return packageName;
	}

	/**
	 * Scans the running processes for one named exactly like the package and returns its total
	 * PSS, which Android reports in kilobytes. Returns 0 when there is no activity, no context or
	 * no matching process.
	 */
	public static long get_memory_info() {
		if (UnityPlayer.currentActivity == null)
			return 0;

		Context context = UnityPlayer.currentActivity.getApplicationContext();
		if (context != null) {
			ActivityManager actManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> pids = actManager
					.getRunningAppProcesses();
			for (int i = 0; i < pids.size(); i++) {
				ActivityManager.RunningAppProcessInfo info = pids.get(i);
				if (info.processName.equals(getApplicationPackageName())) {
					int memSize = actManager
							.getProcessMemoryInfo(new int[] { info.pid })[0]
							.getTotalPss();
					return memSize;
				}
			}
		}
		return 0;
	}
	
	// SETS _roboAlertDlgCache TO 'dlg'
	public static void SetAlertDlgPtr(AlertDialog dlg) {
		_roboAlertDlgCache = dlg;
	}

	// HIDES THE CACHED ALERT DIALOG
	public static void roboCloseTopMostAlertView() {
		if (UnityPlayer.currentActivity != null
				&& UnityPlayer.currentActivity.getApplicationContext() != null) {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The cache is read on the UI thread at run time, so a dialog registered after
					// this call was queued is the one hidden. hide keeps the dialog object, which
					// stays cached.
					if (_roboAlertDlgCache != null) {
						_roboAlertDlgCache.hide();
						Log.e("RROBO", "_roboAlertDlgCache closed.");
					}
				}
			});
		}
	}
}
