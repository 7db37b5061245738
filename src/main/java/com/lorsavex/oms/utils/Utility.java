/*
 * Static helpers for reversibly scrambling request fields, null-or-empty and Chinese-text checks,
 * network status, a prompt to open network settings and today's date as text.
 */
package com.lorsavex.oms.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.lorsavex.oms.R;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utility {

	private static final int ENCRYPT_KEY = 0x5A;

	/**
	 * Reversible scrambling of account and password: each UTF-8 byte XOR 0x5A, then Base64.
	 */
	public static String simpleEncrypt(String text) {
		// A null text is treated as empty and yields an empty string; for example "A" is byte
		// 0x41, which XOR 0x5A gives 0x1B, and Base64 turns that into "Gw==".
		byte[] bytes = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (bytes[i] ^ ENCRYPT_KEY);
		}
		// NO_WRAP keeps long results on one line with no line breaks added.
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	public static boolean isNullOrEmpty(String text) {
		// Only null or length zero count; a text of spaces is not empty.
		return text == null || text.length() == 0;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service or no active network both give false.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Offers the system's network settings.
	 */
	public static void setNetworkMethod(final Context context) {
		// The passed context must be an Activity: the dialog needs one, and the settings intent is
		// started without FLAG_ACTIVITY_NEW_TASK.
		new AlertDialog.Builder(context)
				.setTitle(R.string.network_disable)
				.setMessage(R.string.setting_msg)
				.setPositiveButton(R.string.setting_title, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
					}
				})
				.setNegativeButton(R.string.cancle, null)
				.show();
	}

	/**
	 * True when every character is a Chinese character (an empty text counts).
	 */
	public static boolean isChinese(String text) {
		// The range is U+4E00 to U+9FA5, so "中文" and "" give true while "ab中" or null give false.
		return text != null && text.matches("[\\u4e00-\\u9fa5]*");
	}

	public static String getCurrentYearMonthDay() {
		// Formatted in the device's time zone.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}
}
