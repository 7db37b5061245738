// Stand-in for the Umeng update SDK (not served by any registry): checks for a newer version.
// There is no update server; a newer version is known only when a test sets one.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class UmengUpdateAgent {

	private static boolean updateOnlyWifi = true;
	private static boolean updateAutoPopup = true;
	private static UmengUpdateListener updateListener;
	private static UpdateResponse latestVersion;

	/** Nothing is downloaded here, so the listener is never called. */
	public static void setDownloadListener(UmengDownloadListener listener) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/** For tests: the newer version that update() reports; null means none. */
	public static void setLatestVersion(UpdateResponse response) {
		latestVersion = response;
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 " + response.version)
				.setMessage(response.updateLog)
				.setPositiveButton("知道了", null)
				.show();
	}

	/** Reports the result to the listener at once, on the calling thread. */
	public static void update(Context context) {
		int status;
		UpdateResponse response = null;
		if (updateOnlyWifi && !isWifi(context)) {
			status = 2;
		} else if (latestVersion != null) {
			status = 0;
			response = latestVersion;
			if (updateAutoPopup) {
				showUpdateDialog(context, response);
			}
		} else {
			status = 1;
		}
		if (updateListener != null) {
			updateListener.onUpdateReturned(status, response);
		}
	}

	private static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
