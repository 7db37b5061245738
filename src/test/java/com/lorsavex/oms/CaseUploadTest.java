/*
 * Drives the upload flow end to end against the stub server that AppTest starts. Each test logs in
 * as officer 1001, gets a bill filled by fill, lets step two look up the phone area, takes photos
 * in step four, then presses upload and answers the ConfirmDialog. Confirm uploads with photos;
 * cancel sends the fields alone. The assertions then read what the server recorded through
 * server.cases and server.photo, and what the local store holds through BillDBService. The bill
 * being worked on is Global's current bill, which the form screens and these helpers share, so
 * filling it must happen before the screens open.
 */
package com.lorsavex.oms;

import static com.lorsavex.oms.MainScreenTest.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsavex.oms.activity.FormFourActivity;
import com.lorsavex.oms.activity.FormOneActivity;
import com.lorsavex.oms.activity.FormTwoActivity;
import com.lorsavex.oms.activity.MainActivity;
import com.lorsavex.oms.adapter.CaseListAdapter;
import com.lorsavex.oms.comm.Global;
import com.lorsavex.oms.db.BillDBService;
import com.lorsavex.oms.dialog.ConfirmDialog;
import com.lorsavex.oms.enums.BillStatus;
import com.lorsavex.oms.enums.Event;
import com.lorsavex.oms.model.Bill;
import com.lorsavex.oms.protocol.ReqSubmitBill;
import com.lorsavex.oms.utils.SDCardUtils;
import com.lorsavex.oms.utils.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Step four's upload, the retry of a failed one, a row's resend, and reopening a server case. */
public class CaseUploadTest extends AppTest {

	/** A failed upload offers a retry; the retried upload with photos is kept, recorded and listed. */
	@Test
	public void uploadWithPhotosIsKeptRecordedAndListed() throws Exception {
		login("1001", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The main screen's right button starts a new bill, so getBill then returns that fresh
		// bill for fill to populate.
		main.findViewById(R.id.btn_right).performClick();
		Bill bill = fill(Global.getInstance(app).getBill());
		// With the first phone empty and a second phone given, the location the server records
		// comes from mobile2, as checked below.
		bill.mobilePhone1 = "";
		bill.mobilePhone2 = "15005710000";
		lookUpArea(bill);
		FormFourActivity four = photographed();
		// Keeps the token that login stored and swaps in one the server rejects, so the first
		// upload fails; the token is restored before the retry so the second attempt succeeds.
		String token = Settings.getString("token", "", false);
		Settings.setString("token", "expired", false);
		four.findViewById(R.id.btn_right).performClick();
		clickInDialog(R.id.tv_confirm);
		// The retry dialog appears only after the failed request returns. The server must hold no
		// record at this point, so the successful case below is at index 0.
		waitFor(() -> shown(four.getString(R.string.again_upload_tip)));
		assertTrue(server.cases("101").isEmpty());

		Settings.setString("token", token, false);
		// Confirming in the retry dialog resends the bill with its photos.
		clickInDialog(R.id.tv_confirm);
		waitFor(() -> shown(four.getString(R.string.upload_success)));
		Map<String, String> sent = server.cases("101").get(0);
		String id = sent.get("case_id");
		assertEquals("1", sent.get("hasPic"));
		assertEquals(bill.borrowerName, sent.get("apply_name"));
		assertEquals(bill.IDCard, sent.get("id"));
		assertEquals("15005710000", sent.get("mobile2"));
		assertEquals(bill.birthday, sent.get("birthday"));
		assertEquals(bill.address, sent.get("address"));
		assertEquals("15005710000：浙江 杭州 移动", sent.get("mobile_location"));
		// Every slot's JPEG on disk must match, byte for byte, what the server stored for the
		// returned case id.
		assertPhotosKept(bill, id);
		// The stored row found by the server's case id is the same bill row, now marked as
		// uploaded.
		assertEquals(bill.id, db(app).getBillByCaseId(id).id);
		assertTrue(db(app).getBillByCaseId(id).uploadSuccess);

		// Confirming the success dialog returns to the main screen. Its list then shows a single
		// row that carries the server's case id.
		clickInDialog(R.id.tv_confirm);
		waitFor(() -> rows(main).getCount() == 1 && id.equals(rows(main).getItem(0).caseId));
		assertEquals(MainActivity.class.getName(),
				shadowOf(four).getNextStartedActivity().getComponent().getClassName());
	}

	/** The fields alone reach the server and the bill stays a failed upload, whose row's submit sends the photos. */
	@Test
	public void fieldsAloneThenRowSubmitSendsPhotos() throws Exception {
		login("1001", "123456");
		// createBill supplies a fresh current bill without going through the main screen.
		Bill bill = fill(Global.getInstance(app).createBill());
		bill.mobilePhone2 = "15005710000";
		lookUpArea(bill);
		FormFourActivity four = photographed();
		four.findViewById(R.id.btn_right).performClick();
		// Cancel sends the fields without photos, so the server records hasPic "0" and no photo
		// for slot 1.
		clickInDialog(R.id.tv_cancel);
		// The send runs in the background, so the test waits until the server has one record.
		waitFor(() -> server.cases("101").size() == 1);
		Map<String, String> sent = server.cases("101").get(0);
		assertEquals("0", sent.get("hasPic"));
		assertEquals(bill.borrowerName, sent.get("apply_name"));
		assertEquals("13800138000：北京 北京 移动", sent.get("mobile_location"));
		assertNull(server.photo(sent.get("case_id"), 1));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		CaseListAdapter rows = rows(main);
		// Two rows are expected. The first is this bill, still marked as not uploaded, whose row
		// shows a submit link.
		waitFor(() -> rows.getCount() == 2);
		assertEquals(bill.id, rows.getItem(0).id);
		assertFalse(rows.getItem(0).uploadSuccess);
		View row = rows.getView(0, null, (ListView) main.findViewById(R.id.case_list));
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_submit).getVisibility());
		row.findViewById(R.id.tv_submit).performClick();
		// The row's submit runs in the background and is done once the first row is no longer
		// local. The server's second record is that resend, and its case id becomes the row's
		// caseId.
		waitFor(() -> rows.getCount() == 2 && !rows.getItem(0).isLocal);
		String id = server.cases("101").get(1).get("case_id");
		assertEquals("13800138000：北京 北京 移动", server.cases("101").get(1).get("mobile_location"));
		assertEquals(id, rows.getItem(0).caseId);
		assertEquals(bill.id, db(app).getBillByCaseId(id).id);
		assertPhotosKept(bill, id);
	}

	/** A returned case with no stored copy is fetched, saved and opened; step four downloads its photos. */
	@Test
	public void serverCaseIsFetchedAndItsPhotosDownloaded() throws Exception {
		login("1001", "123456");
		// The bill is built outside Global, given three small JPEGs and sent straight through
		// ReqSubmitBill. The server then marks case 1001 as not passed with a remark.
		Bill sent = fill(new Bill());
		sent.imagePath1 = jpeg(app.getCacheDir() + "/a1.jpg");
		sent.imagePath2 = jpeg(app.getCacheDir() + "/a2.jpg");
		sent.imagePath3 = jpeg(app.getCacheDir() + "/a3.jpg");
		upload(app, sent, true);
		server.review("1001", BillStatus.NOT_PASS.getValue(), "照片不清晰");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> rows(main).getCount() == 1);
		// No local copy exists yet, so the edit below has to fetch the case from the server.
		assertNull(db(app).getBillByCaseId("1001"));
		View row = rows(main).getView(0, null, (ListView) main.findViewById(R.id.case_list));
		// The row shows the review remark in its auditing text.
		assertEquals("照片不清晰", ((TextView) row.findViewById(R.id.tv_auditing)).getText().toString());
		row.findViewById(R.id.tv_edit).performClick();
		// Step one starts only after the fetch finishes, so the test waits for the started intent.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(FormOneActivity.class.getName(), next.getComponent().getClassName());
		// The fetched case is now Global's current bill with the server's status, and it is saved
		// locally under case id 1001.
		Bill bill = Global.getInstance(app).getBill();
		assertEquals(BillStatus.NOT_PASS, bill.status);
		assertEquals(bill.id, db(app).getBillByCaseId("1001").id);
		FormOneActivity one = Robolectric.buildActivity(FormOneActivity.class, next).setup().get();
		assertEquals(sent.IDCard, ((TextView) one.findViewById(R.id.id_card)).getText().toString());
		assertEquals("1500", ((TextView) one.findViewById(R.id.month_payment)).getText().toString());
		assertEquals(sent.mobilePhone1, ((TextView) one.findViewById(R.id.mobile1)).getText().toString());

		// Opening step four downloads the three photos into the app's image directory. The loaded
		// flags mark each finished download, and the stored row is updated with the new paths.
		FormFourActivity four = Robolectric.buildActivity(FormFourActivity.class).setup().get();
		waitFor(() -> bill.loaded_1 && bill.loaded_2 && bill.loaded_3);
		for (String path : new String[] { bill.imagePath1, bill.imagePath2, bill.imagePath3 }) {
			assertTrue(path.startsWith(SDCardUtils.getImageDir(app)) && new File(path).length() > 0);
		}
		assertEquals(bill.imagePath3, db(app).getBillByCaseId("1001").imagePath3);
		// With all three photos present, upload opens the ConfirmDialog instead of refusing.
		four.findViewById(R.id.btn_right).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Sends a bill with the app's upload request and waits for its success. */
	static void upload(Context context, Bill bill, boolean hasPic) throws Exception {
		Event[] result = new Event[1];
		ReqSubmitBill req = new ReqSubmitBill(context, db(context), bill, hasPic);
		req.addListener((event, r) -> result[0] = event);
		req.doWork();
		waitFor(() -> result[0] != null);
		assertEquals(Event.EVENT_SUBMIT_SUCCESS, result[0]);
	}

	/**
	 * Each call builds a service over Global's database helper, so its reads see rows the app's
	 * screens wrote.
	 */
	private static BillDBService db(Context context) {
		return new BillDBService(context, Global.getInstance(context).getDbHelper());
	}

	/**
	 * Writes an 8x8 JPEG and returns its path, so the call can fill an imagePath field directly.
	 */
	private static String jpeg(String path) throws IOException {
		try (FileOutputStream out = new FileOutputStream(path)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return path;
	}

	/** Step two, opened on the bill, looks up its phone area. */
	private static void lookUpArea(Bill bill) throws Exception {
		// Only creating step two is needed. The wait ends once the bill's phoneAddress has been
		// set.
		Robolectric.buildActivity(FormTwoActivity.class).setup();
		waitFor(() -> bill.phoneAddress != null);
	}

	/** Opens step four and takes its three photos with the camera, which writes a JPEG to the given file. */
	private static FormFourActivity photographed() throws Exception {
		// Each shot goes through AppTest.shoot, which writes a 1280x1920 JPEG to the file the
		// camera intent named.
		FormFourActivity four = Robolectric.buildActivity(FormFourActivity.class).setup().get();
		for (int btn : new int[] { R.id.btn_1, R.id.btn_2, R.id.btn_3 }) {
			shoot(four, btn);
		}
		return four;
	}

	private void assertPhotosKept(Bill bill, String caseId) throws IOException {
		String[] paths = { bill.imagePath1, bill.imagePath2, bill.imagePath3 };
		for (int i = 0; i < 3; i++) {
			// The server's photo slots are numbered from 1, so slot i + 1 is compared with the
			// local path at index i.
			assertArrayEquals(Files.readAllBytes(Paths.get(paths[i])), server.photo(caseId, i + 1));
		}
	}

	/**
	 * Returns false while no dialog or title view exists, so it can serve as a waitFor condition
	 * before any dialog appears.
	 */
	private static boolean shown(String title) {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView t = d == null ? null : (TextView) d.findViewById(R.id.tv_title);
		return t != null && d.isShowing() && title.equals(t.getText().toString());
	}

	private static void clickInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}
}
