package com.lorsavex.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.lorsavex.oms.comm.Constant;
import com.lorsavex.oms.comm.Global;
import com.lorsavex.oms.enums.AddressType;
import com.lorsavex.oms.enums.BorrowType;
import com.lorsavex.oms.enums.ChannelType;
import com.lorsavex.oms.enums.ChildrenType;
import com.lorsavex.oms.enums.Event;
import com.lorsavex.oms.enums.GenderType;
import com.lorsavex.oms.enums.MarriageType;
import com.lorsavex.oms.enums.NotifyFamilyType;
import com.lorsavex.oms.enums.ProductType;
import com.lorsavex.oms.enums.ValidityType;
import com.lorsavex.oms.model.Bill;
import com.lorsavex.oms.protocol.ReqLogin;
import com.lorsavex.oms.utils.MyUtils;
import com.lorsavex.oms.utils.Settings;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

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

	/** Takes the slot's photo: a 1280x1920 JPEG written where the camera was asked to. */
	protected static File shoot(Activity a, int slot) throws Exception {
		a.findViewById(slot).performClick();
		ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(request.intent, shadowOf(a).getNextStartedActivity());
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		return develop(a, request.intent);
	}

	/** The camera asked for by this intent writes its JPEG and returns to the screen. */
	protected static File develop(Activity a, Intent camera) throws Exception {
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File file = new File(output.getPath());
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(1280, 1920, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		return file;
	}

	/** A bill filled in as steps one to three leave it, for a business address (three photos). */
	protected static Bill fill(Bill b) {
		b.IDCard = "110101199001011234";
		b.IDCardExpiration = "100";
		b.reimbursementEveryMonth = 1500;
		b.payDay = "15";
		b.notifyFamilyType = NotifyFamilyType.getType(1);
		b.mobilePhone1 = "13800138000";
		b.productType = ProductType.getType(1);
		b.borrowType = BorrowType.getType(1);
		b.borrowOtherType = b.borrowType.getText();
		b.borrowAmount = 50000;
		b.borrowValidity = ValidityType.getType(12);
		b.borrowerName = "刘洋";
		b.genderType = GenderType.getType(1);
		b.borrowMarriage = MarriageType.getType(1);
		b.childrenType = ChildrenType.getType(1);
		b.birthday = MyUtils.dateToMillis("19900101");
		b.startTime = String.valueOf(System.currentTimeMillis());
		b.endTime = String.valueOf(System.currentTimeMillis() + 3600000);
		b.addressType = AddressType.ADDRESS_TYPE_REGISTER;
		b.address = "北京市朝阳区建国路1号";
		b.channelType = ChannelType.getType(1);
		b.otherChanneType = b.channelType.getText();
		return b;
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
