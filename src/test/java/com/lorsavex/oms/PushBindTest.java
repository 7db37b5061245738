package com.lorsavex.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorsavex.oms.activity.LoginActivity;
import com.lorsavex.oms.utils.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The push bind: its ids are stored and sent to the server for the logged-in officer. */
public class PushBindTest extends AppTest {

	/** The login screen's bind stores the ids and reaches the server; its answer, waiting past a GC, marks it bound. */
	@Test
	public void bindResultIsStoredAndSentToServer() throws Exception {
		login("1001", "123456");
		Robolectric.buildActivity(LoginActivity.class).create();
		shadowOf(Looper.getMainLooper()).idle();
		String channel = Settings.getString(Settings.PrivateProperty.CHANNEL_ID, "", false);
		assertFalse(channel.isEmpty());
		assertFalse(Settings.getString(Settings.PrivateProperty.APP_ID, "", false).isEmpty());
		assertFalse(Settings.getString(Settings.PrivateProperty.BAIDU_USER_ID, "", false).isEmpty());
		while (server.channelOf("101") == null) {
			Thread.sleep(10);
		}
		assertEquals(channel, server.channelOf("101"));
		Thread.sleep(100);
		System.gc();
		waitFor(() -> Settings.getBoolean(Settings.PrivateProperty.BAIDU_HAS_BIND, false, false));
	}
}
