// Stand-in for the Umeng feedback SDK (not served by any registry): the feedback conversation,
// kept as a JSON list in SharedPreferences. There is no developer side, so no developer replies
// ever arrive.
package com.umeng.fb.model;

import android.content.SharedPreferences;

import com.umeng.fb.SyncListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

	private static final String KEY_REPLIES = "default_conversation";

	private final SharedPreferences prefs;
	private final List<Reply> replies = new ArrayList<Reply>();

	public Conversation(SharedPreferences prefs) {
		this.prefs = prefs;
		try {
			JSONArray array = new JSONArray(prefs.getString(KEY_REPLIES, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				replies.add(new Reply(o.optString("content", null), o.getString("type"),
						o.getLong("created_at"), o.getBoolean("sent")));
			}
		} catch (JSONException e) {
			replies.clear();
		}
	}

	/** The replies, oldest first; the list grows as replies are added. */
	public List<Reply> getReplyList() {
		return replies;
	}

	public void addUserReply(String text) {
		replies.add(new Reply(text, Reply.TYPE_USER_REPLY, System.currentTimeMillis(), false));
		save();
	}

	/** Marks the unsent replies as sent and reports them, on the calling thread. */
	public void sync(SyncListener listener) {
		List<Reply> sent = new ArrayList<Reply>();
		for (Reply reply : replies) {
			if (!reply.sent) {
				reply.sent = true;
				sent.add(reply);
			}
		}
		save();
		if (listener != null) {
			listener.onReceiveDevReply(new ArrayList<Reply>());
			listener.onSendUserReply(sent);
		}
	}

	private void save() {
		JSONArray array = new JSONArray();
		try {
			for (Reply reply : replies) {
				array.put(new JSONObject().put("content", reply.content)
						.put("type", reply.type).put("created_at", reply.created_at)
						.put("sent", reply.sent));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		prefs.edit().putString(KEY_REPLIES, array.toString()).apply();
	}
}
