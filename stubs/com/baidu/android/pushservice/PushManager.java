// Stand-in for the Baidu push SDK (not served by any registry): binds this install with ids made
// once and kept on the device, and broadcasts the bind result to the app's receiver. There is no
// push server, so the login type and API key are not checked.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.util.UUID;

public class PushManager {

	private static final String PREFS_NAME = "baidu_push_ids";

	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (!prefs.contains(PushConstants.EXTRA_APP_ID)) {
			SecureRandom random = new SecureRandom();
			prefs.edit()
					.putString(PushConstants.EXTRA_APP_ID, String.valueOf(1000000 + random.nextInt(9000000)))
					.putString(PushConstants.EXTRA_USER_ID, String.valueOf(random.nextLong() & Long.MAX_VALUE))
					.putString(PushConstants.EXTRA_CHANNEL_ID, String.valueOf(random.nextLong() & Long.MAX_VALUE))
					.commit();
		}
		Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND);
		intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
		intent.putExtra(PushConstants.EXTRA_APP_ID, prefs.getString(PushConstants.EXTRA_APP_ID, null));
		intent.putExtra(PushConstants.EXTRA_USER_ID, prefs.getString(PushConstants.EXTRA_USER_ID, null));
		intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, prefs.getString(PushConstants.EXTRA_CHANNEL_ID, null));
		intent.putExtra(PushConstants.EXTRA_REQUEST_ID, UUID.randomUUID().toString());
		context.sendBroadcast(intent);
	}
}
