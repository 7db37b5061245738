package com.lorsavex.oms;

import static com.lorsavex.oms.CaseUploadTest.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsavex.oms.activity.MainActivity;
import com.lorsavex.oms.adapter.CaseListAdapter;
import com.lorsavex.oms.comm.Constant;
import com.lorsavex.oms.comm.Global;
import com.lorsavex.oms.db.BillDBService;
import com.lorsavex.oms.enums.BillStatus;
import com.lorsavex.oms.model.Bill;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The main screen: header figures and the paged case list from the server. */
public class MainScreenTest extends AppTest {

	/**
	 * Figures and list for the logged-in officer, failed uploads first; load more pages on, refresh reloads page 1.
	 * The pull-to-refresh header takes no room until pulled, stays open while loading and closes after.
	 */
	@Test
	public void headerAndPagedListComeFromServer() throws Exception {
		login("1003", "654321");
		for (int i = 0; i < 12; i++) {
			upload(app, fill(new Bill()), false);
		}
		login("1001", "123456");
		for (int i = 0; i < 11; i++) {
			upload(app, fill(new Bill()), false);
		}
		server.review("1013", BillStatus.SENT_SUCCESS.getValue(), "");
		Bill failed = fill(Global.getInstance(app).createBill());
		failed.isLocal = true;
		new BillDBService(app, Global.getInstance(app).getDbHelper()).saveBill(failed);

		// A finger on the screen, as on a device: a list out of touch mode selects its first row.
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		CaseListAdapter rows = rows(main);
		waitFor(() -> rows.getCount() == 11);
		ListView list = (ListView) main.findViewById(R.id.case_list);
		View pullHeader = (View) list.findViewById(R.id.xlistview_header_content).getParent();
		assertEquals(0, pullHeader.getHeight());
		assertEquals(list.getDividerHeight(), list.getChildAt(1).getTop());
		assertTrue(list.getChildAt(1).findViewById(R.id.account_name) != null);
		assertEquals("王强", text(main, R.id.champion_in_country));
		assertEquals("张伟", text(main, R.id.champion_in_region));
		assertEquals(main.getString(R.string.piece, 11), text(main, R.id.today_case_value));
		assertEquals(main.getString(R.string.piece, 0), text(main, R.id.yesterday_value));
		assertEquals(main.getString(R.string.piece, 11), text(main, R.id.total_count_value));
		assertEquals("张伟", text(main, R.id.account_name));
		assertEquals("2", text(main, R.id.rank_in_country));
		assertEquals("1", text(main, R.id.rank_in_region));
		assertEquals("1", text(main, R.id.completed_case_count));
		assertEquals(failed.id, rows.getItem(0).id);
		assertEquals("1023", rows.getItem(1).caseId);

		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		waitFor(() -> rows.getCount() == 12);
		assertEquals("1013", rows.getItem(11).caseId);
		assertEquals(BillStatus.SENT_SUCCESS, rows.getItem(11).status);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertNull(ShadowToast.getTextOfLatestToast());
		footer.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(main.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());

		// An upload's refresh broadcast after a load-more reloads page 1, and load more starts over.
		app.sendBroadcast(new Intent(Constant.ACTION_INTENT_REFRESH_LISTVIEW));
		waitFor(() -> rows.getCount() == 11);
		footer.performClick();
		waitFor(() -> rows.getCount() == 12);
		assertEquals("1013", rows.getItem(11).caseId);

		upload(app, fill(new Bill()), false);
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 450, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 450, 0));
		waitFor(() -> "1024".equals(rows.getItem(1).caseId));
		assertEquals(11, rows.getCount());
		assertTrue(rows.getItem(0).isLocal);
		assertTrue(pullHeader.getHeight() > 0);
		assertEquals(main.getString(R.string.xlistview_header_hint_loading), text(main, R.id.xlistview_header_hint_textview));
		// stopRefresh comes 500 ms after the pull; the header scrolls back as frames are drawn.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			main.getWindow().getDecorView().draw(canvas);
		}
		assertEquals(0, pullHeader.getHeight());
	}

	/** A row reused for another bill shows none of the earlier bill's times or review notes. */
	@Test
	public void reusedRowShowsOnlyItsNewBill() {
		Bill returned = fill(new Bill());
		returned.status = BillStatus.NOT_PASS;
		returned.auditingReason = "照片不清晰";
		Bill expired = new Bill();
		expired.status = BillStatus.EXPIRE;
		CaseListAdapter rows = new CaseListAdapter(app, null, null);
		rows.setBillList(Arrays.asList(returned, expired), null);
		View row = rows.getView(0, null, null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ll_auditing).getVisibility());
		assertSame(row, rows.getView(1, row, null));
		assertEquals("", ((TextView) row.findViewById(R.id.start_time)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.endTime)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.ll_auditing).getVisibility());
	}

	/** The case list's adapter behind the list's header and footer. */
	static CaseListAdapter rows(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.case_list);
		return (CaseListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}
}
