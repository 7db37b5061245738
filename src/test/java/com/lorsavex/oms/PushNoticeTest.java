/*
 * A push notice click is broadcast to the app's receiver, which starts the main screen with
 * FROM_NOTICE set. When the notice's custom JSON names a case, the main screen also gets its case
 * id and result. Starting the main screen with a success result deletes the stored bill for that
 * case; a failure keeps it. The two bills are saved first through the app's shared database
 * helper, so the main screen reads the same rows.
 */
package com.lorsavex.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.baidu.android.pushservice.PushConstants;
import com.lorsavex.oms.activity.MainActivity;
import com.lorsavex.oms.comm.Constant;
import com.lorsavex.oms.comm.Global;
import com.lorsavex.oms.db.BillDBService;
import com.lorsavex.oms.model.Bill;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * A push notice click opens the main screen, for its case if it names one; a success removes the
 * stored bill.
 */
public class PushNoticeTest extends AppTest {

	@Test
	public void noticeClickOpensMainScreenAndSuccessRemovesStoredBill() throws Exception {
		// Uses the app's own helper, so the bills saved here are the ones the main screen looks
		// up.
		BillDBService db = new BillDBService(app, Global.getInstance(app).getDbHelper());
		for (String caseId : new String[] { "C1001", "C1002" }) {
			Bill bill = new Bill();
			bill.caseId = caseId;
			db.saveBill(bill);
		}

		// With no custom content, the screen opens without a case id.
		Intent plain = clickNotice(null);
		assertNull(plain.getStringExtra(Constant.NOTICE_CASE_ID));

		Intent failed = clickNotice(notice("C1001", false));
		assertEquals("C1001", failed.getStringExtra(Constant.NOTICE_CASE_ID));
		Robolectric.buildActivity(MainActivity.class, failed).setup();
		// A failed result leaves the bill stored.
		assertNotNull(db.getBillByCaseId("C1001"));

		Intent passed = clickNotice(notice("C1002", true));
		assertTrue(passed.getBooleanExtra(Constant.NOTICE_RESULT, false));
		Robolectric.buildActivity(MainActivity.class, passed).setup();
		// A success deletes only the named case; the other bill stays.
		assertNull(db.getBillByCaseId("C1002"));
		assertNotNull(db.getBillByCaseId("C1001"));
	}

	/**
	 * The JSON uses the same constant keys that the started intent carries as extras.
	 */
	private static String notice(String caseId, boolean success) throws Exception {
		return new JSONObject().put(Constant.NOTICE_CASE_ID, caseId)
				.put(Constant.NOTICE_RESULT, success).toString();
	}

	/** Broadcasts a notice click to the push stand-in and returns the screen it starts. */
	private Intent clickNotice(String customContent) {
		// setPackage keeps the broadcast within this app's receivers.
		app.sendBroadcast(new Intent(PushConstants.ACTION_NOTIFICATION_CLICK)
				.setPackage(app.getPackageName())
				.putExtra(PushConstants.EXTRA_NOTIFICATION_TITLE, "案件审核结果")
				.putExtra(PushConstants.EXTRA_CUSTOM_CONTENT, customContent));
		// The receiver runs only once the main looper has run.
		shadowOf(Looper.getMainLooper()).idle();
		// The receiver starts the screen from the application, so the intent is read from the
		// application's shadow, not from an activity's.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra(Constant.FROM_NOTICE, false));
		return intent;
	}
}
