/*
 * Handles the push library's callbacks. A successful bind stores the app id, push user id and
 * channel id in Settings, then sends a ReqBindUser and marks the bind as done only when the server
 * confirms. A notification click opens MainActivity with extras taken from the notice's custom
 * JSON.
 */
package com.lorsavex.oms.receiver;

import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.lorsavex.oms.activity.MainActivity;
import com.lorsavex.oms.comm.Constant;
import com.lorsavex.oms.enums.Event;
import com.lorsavex.oms.protocol.ReqBindUser;
import com.lorsavex.oms.protocol.ReqListener;
import com.lorsavex.oms.protocol.Request;
import com.lorsavex.oms.utils.Settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push results: a bind stores the push ids and tells the server; a notice click opens the main
 * screen for the notice's case.
 */
public class PushReceiver extends PushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId,
			String channelId, String requestId) {
		// Any non-zero error code leaves the stored ids and the bind flag untouched.
		if (errorCode != 0) {
			return;
		}
		// Stored before the request is sent, so they are in Settings by the time ReqBindUser runs.
		Settings.setString(Settings.PrivateProperty.APP_ID, appid, false);
		Settings.setString(Settings.PrivateProperty.BAIDU_USER_ID, userId, false);
		Settings.setString(Settings.PrivateProperty.CHANNEL_ID, channelId, false);
		// An application context is not an Activity, so Request.showLoading shows no dialog for
		// this request.
		ReqBindUser reqBindUser = new ReqBindUser(context.getApplicationContext());
		reqBindUser.addListener(new ReqListener() {
			@Override
			public void onUpdate(Event event, Request req) {
				if (event == Event.EVENT_BIND_USER_SUCCESS) {
					// Set only on the success event; a failed bind leaves the flag as it was.
					Settings.setBoolean(Settings.PrivateProperty.BAIDU_HAS_BIND, true, false);
				}
			}
		});
		reqBindUser.doWork();
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description,
			String customContentString) {
		Intent intent = new Intent(context, MainActivity.class);
		// Required to start an activity from a receiver's context, which is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(Constant.FROM_NOTICE, true);
		// With no custom content only FROM_NOTICE is set; invalid JSON is printed and none of the
		// case extras are added.
		if (customContentString != null) {
			try {
				JSONObject custom = new JSONObject(customContentString);
				// A missing case id gives an empty string and a missing result gives false.
				intent.putExtra(Constant.NOTICE_CASE_ID, custom.optString(Constant.NOTICE_CASE_ID));
				intent.putExtra(Constant.NOTICE_RESULT, custom.optBoolean(Constant.NOTICE_RESULT));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		context.startActivity(intent);
	}
}
