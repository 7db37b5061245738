package com.lorsavex.oms;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.lorsavex.oms.comm.Constant;
import com.lorsavex.oms.comm.Global;
import com.lorsavex.oms.enums.Event;
import com.lorsavex.oms.protocol.ReqLogin;
import com.lorsavex.oms.utils.Settings;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/**
 * Base of the app's tests: a fresh server stand-in on 127.0.0.1 that the app's base URLs point
 * at, and the app's process-wide singletons reset between tests, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected Application app;
	protected StubServer server;

	@Before
	public void startApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = StubServer.start(0, new File("stubs/server"));
		Constant.API_URL = Constant.WAP_URL = Constant.PHONE_AREA_URL = server.getUrl();
		Settings.sp = null;
		Settings.init(app);
	}

	@After
	public void stopApp() throws Exception {
		server.stop();
		Field instance = Global.class.getDeclaredField("instance");
		instance.setAccessible(true);
		if (instance.get(null) != null) {
			instance.set(null, null);
			OpenHelperManager.releaseHelper();
		}
		ImageLoader.getInstance().destroy();
	}

	/** Runs the main looper until the condition holds, as the app's handlers would. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Logs the officer in through ReqLogin, as the login screen does. */
	protected void login(String num, String password) throws Exception {
		final Event[] result = new Event[1];
		ReqLogin req = new ReqLogin(app, num, password);
		req.addListener((event, r) -> result[0] = event);
		req.doWork();
		waitFor(() -> result[0] != null);
		if (result[0] != Event.EVENT_LOGIN_SUCCESS) {
			fail(req.getFailInfo());
		}
	}
}
