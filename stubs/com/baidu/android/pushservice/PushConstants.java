// Stand-in for the Baidu push SDK (not served by any registry): the broadcast actions and extras
// that PushManager sends and PushMessageReceiver reads.
package com.baidu.android.pushservice;

public class PushConstants {

	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_NOTIFICATION_CLICK =
			"com.baidu.android.pushservice.action.notification.CLICK";

	/** With ACTION_RECEIVE: which call the result answers, e.g. METHOD_BIND. */
	public static final String EXTRA_METHOD = "method";
	public static final String METHOD_BIND = "bind";
	public static final String EXTRA_ERROR_CODE = "error_code";
	public static final String EXTRA_APP_ID = "app_id";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_CHANNEL_ID = "channel_id";
	public static final String EXTRA_REQUEST_ID = "request_id";

	/** With ACTION_NOTIFICATION_CLICK. */
	public static final String EXTRA_NOTIFICATION_TITLE = "notification_title";
	public static final String EXTRA_NOTIFICATION_DESCRIPTION = "notification_description";
	/** JSON text. */
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
}
