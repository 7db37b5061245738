// Stand-in for the Umeng feedback SDK (not served by any registry): keeps the user's contact info
// and the feedback conversation on the device in SharedPreferences; there is no server.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FeedbackAgent {

	private static final String PREFS_NAME = "umeng_feedback";
	private static final String KEY_USER_INFO = "user_info";
	private static final String KEY_USER_INFO_UPDATE_AT = "user_info_update_at";
	private static final String KEY_CONTACT = "contact";

	private final SharedPreferences prefs;

	public FeedbackAgent(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** The saved user info, or null when none was saved. */
	public UserInfo getUserInfo() {
		String text = prefs.getString(KEY_USER_INFO, null);
		if (text == null) {
			return null;
		}
		UserInfo info = new UserInfo();
		try {
			JSONObject json = new JSONObject(text);
			JSONObject contactJson = json.optJSONObject(KEY_CONTACT);
			if (contactJson != null) {
				Map<String, String> contact = new HashMap<String, String>();
				Iterator<String> keys = contactJson.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					contact.put(key, contactJson.getString(key));
				}
				info.setContact(contact);
			}
		} catch (JSONException e) {
			return null;
		}
		return info;
	}

	/** Saves the user info and records the time of saving. */
	public void setUserInfo(UserInfo info) {
		JSONObject json = new JSONObject();
		try {
			if (info.getContact() != null) {
				json.put(KEY_CONTACT, new JSONObject(info.getContact()));
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		prefs.edit().putString(KEY_USER_INFO, json.toString())
				.putLong(KEY_USER_INFO_UPDATE_AT, System.currentTimeMillis())
				.apply();
	}

	/** Time of the last setUserInfo in millis, 0 when never. */
	public long getUserInfoLastUpdateAt() {
		return prefs.getLong(KEY_USER_INFO_UPDATE_AT, 0);
	}

	public Conversation getDefaultConversation() {
		return new Conversation(prefs);
	}
}
