// Stand-in for the Umeng feedback SDK (not served by any registry): one message of the conversation.
package com.umeng.fb.model;

public class Reply {

	public static final String TYPE_USER_REPLY = "user_reply";
	public static final String TYPE_DEV_REPLY = "dev_reply";

	public String content;
	public String type;
	public long created_at;
	/** Whether a sync has sent it; kept by Conversation. */
	boolean sent;

	Reply(String content, String type, long createdAt, boolean sent) {
		this.content = content;
		this.type = type;
		this.created_at = createdAt;
		this.sent = sent;
	}
}
