package com.lorsavex.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsavex.oms.comm.Global;
import com.lorsavex.oms.dialog.OtherDialog;
import com.lorsavex.oms.model.Bill;
import com.lorsavex.oms.model.TextValueObj;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared steps of the form tests: the shared bill, the app's choice and "other" dialogs, the
 * date and time pickers, and the next button's refusals.
 */
public abstract class FormTest extends AppTest {

	protected static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	protected Bill newBill() {
		return Global.getInstance(app).createBill();
	}

	protected Bill bill() {
		return Global.getInstance(app).getBill();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** Opens the field's choice list, picks the row at position, and gives the rows' texts. */
	protected static List<String> pick(View field, int position) {
		field.performClick();
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_listview);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.text_name)).getText().toString());
		}
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
		return rows;
	}

	protected static List<String> texts(List<TextValueObj> list) {
		List<String> texts = new ArrayList<>();
		for (TextValueObj obj : list) {
			texts.add(obj.text);
		}
		return texts;
	}

	/** Types into the "other" dialog that a pick opened, and confirms it. */
	protected static void typeOther(String s) {
		Dialog other = ShadowDialog.getLatestDialog();
		assertTrue(other instanceof OtherDialog && other.isShowing());
		((TextView) other.findViewById(R.id.other_info)).setText(s);
		other.findViewById(R.id.tv_confirm).performClick();
		idle();
	}

	protected static void pickDate(View field, int year, int month, int day) {
		field.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The date picker, then the time picker that its closing opens. */
	protected static void pickDateTime(View field, int year, int month, int day, int hour, int minute) {
		pickDate(field, year, month, day);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Clicks next (or upload) and expects this refusal and no next screen. */
	protected static void refused(Activity a, int message) {
		ShadowToast.reset();
		a.findViewById(R.id.btn_right).performClick();
		assertEquals(a.getString(message), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
