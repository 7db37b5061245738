/*
 * Tests step one of the form. It covers the main screen's new button, the order in which next
 * rejects missing or wrong fields, the birth line read from the ID, the validity date saved as
 * years left, and editing a stored bill. Next writes the entered values into the current bill,
 * which bill() reads back after the click. The edit test saves a bill through BillDBService, lists
 * it on the main screen, and reopens it to check every field.
 */
package com.lorsavex.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorsavex.oms.activity.FormOneActivity;
import com.lorsavex.oms.activity.FormTwoActivity;
import com.lorsavex.oms.activity.MainActivity;
import com.lorsavex.oms.comm.Global;
import com.lorsavex.oms.db.BillDBService;
import com.lorsavex.oms.enums.NotifyFamilyType;
import com.lorsavex.oms.model.Bill;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Step one: the main screen's new button, the checks of next, the birth line and the validity. */
public class FormStepOneTest extends FormTest {

	@Test
	public void newButtonOpensEmptyStepOneAndNextOpensStepTwoWithBillFilled() {
		// A stale value on the current bill must not appear, so the new button has to give an
		// empty form.
		Bill stale = newBill();
		stale.IDCard = "110101199001011234";
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.btn_right).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(FormOneActivity.class.getName(), next.getComponent().getClassName());
		FormOneActivity a = Robolectric.buildActivity(FormOneActivity.class, next).setup().get();
		assertEquals("", text(a, R.id.id_card));

		type(a, R.id.id_card, "110101199001011234");
		// The long-range option is saved as "100" years.
		a.findViewById(R.id.tv_long_range).performClick();
		type(a, R.id.month_payment, "1500");
		type(a, R.id.date_salary, "15");
		// The second option in the three-item list maps to NOTIFY_FAMILY_DONT_CARE.
		assertEquals(Arrays.asList("可告知", "绝不可告知", "无所谓"), pick(a.findViewById(R.id.notify_family), 2));
		type(a, R.id.mobile1, "13800138000");
		a.findViewById(R.id.btn_right).performClick();

		assertEquals(FormTwoActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		Bill bill = bill();
		assertEquals("110101199001011234", bill.IDCard);
		assertEquals("100", bill.IDCardExpiration);
		assertEquals(1500, bill.reimbursementEveryMonth);
		assertEquals("15", bill.payDay);
		assertEquals(NotifyFamilyType.NOTIFY_FAMILY_DONT_CARE, bill.notifyFamilyType);
		assertEquals("13800138000", bill.mobilePhone1);
		// The birthday is saved as a millisecond string taken from the ID's date, 1990-01-01,
		// using the default time zone's midnight.
		assertEquals(String.valueOf(new GregorianCalendar(1990, 0, 1).getTimeInMillis()), bill.birthday);
	}

	@Test
	public void nextRefusesEachMissingOrWrongFieldInOrder() {
		// Each click of next reports only the first failing check, so fields are fixed one at a
		// time in the order next tests them.
		FormOneActivity a = start(FormOneActivity.class);
		refused(a, R.string.id_card_empty);
		// A 16-character ID is rejected as wrong, while the 15-character one passes on to the
		// validity check.
		type(a, R.id.id_card, "1101011990010112");
		refused(a, R.string.id_card_error);
		type(a, R.id.id_card, "110101199001011");
		refused(a, R.string.validity_empty);
		a.findViewById(R.id.tv_long_range).performClick();
		refused(a, R.string.month_payment_empty);
		// A monthly payment of 0 counts as empty.
		type(a, R.id.month_payment, "0");
		refused(a, R.string.month_payment_empty);
		type(a, R.id.month_payment, "800");
		refused(a, R.string.date_salary_empty);
		type(a, R.id.date_salary, "10");
		refused(a, R.string.notify_family_empty);
		pick(a.findViewById(R.id.notify_family), 0);
		refused(a, R.string.both_mobile_empty);
		// A 10-digit first phone is rejected, and so is a second phone that starts with 2.
		type(a, R.id.mobile1, "1380013800");
		refused(a, R.string.mobile1_error);
		type(a, R.id.mobile1, "13800138000");
		type(a, R.id.mobile2, "23800138000");
		refused(a, R.string.mobile2_error);
		// Either phone alone is enough; an empty first phone is saved as "".
		type(a, R.id.mobile1, "");
		type(a, R.id.mobile2, "13912345678");
		a.findViewById(R.id.btn_right).performClick();
		assertEquals(FormTwoActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", bill().mobilePhone1);
		assertEquals("13912345678", bill().mobilePhone2);
	}

	@Test
	public void birthLineFollowsIdAndPickedDateIsStoredAsYearsLeft() {
		FormOneActivity a = start(FormOneActivity.class);
		type(a, R.id.id_card, "110101199001011234");
		assertEquals(a.getString(R.string.user_birth, "1990-01-01"), text(a, R.id.tv_birthday));
		// An 18-character ID whose last character is X still yields its birth date.
		type(a, R.id.id_card, "31010419851231002X");
		assertEquals(a.getString(R.string.user_birth, "1985-12-31"), text(a, R.id.tv_birthday));

		// A date picked three years ahead, with month index 5 shown as 06, gives a dead line of 3,
		// and next stores "3" as the expiration.
		int year = Calendar.getInstance().get(Calendar.YEAR) + 3;
		pickDate(a.findViewById(R.id.tv_validity), year, 5, 1);
		assertEquals(year + "-06-01", text(a, R.id.tv_validity));
		assertEquals(a.getString(R.string.dead_line_str, 3), text(a, R.id.tv_dead_line));
		type(a, R.id.month_payment, "800");
		type(a, R.id.date_salary, "10");
		pick(a.findViewById(R.id.notify_family), 0);
		type(a, R.id.mobile1, "13800138000");
		a.findViewById(R.id.btn_right).performClick();
		assertEquals("3", bill().IDCardExpiration);
		assertEquals(String.valueOf(new GregorianCalendar(1985, 11, 31).getTimeInMillis()), bill().birthday);

		// A 15-character ID holds its birth date as yyMMdd in the 19xx years.
		type(a, R.id.id_card, "110101900101123");
		assertEquals(a.getString(R.string.user_birth, "1990-01-01"), text(a, R.id.tv_birthday));
		a.findViewById(R.id.btn_right).performClick();
		assertEquals(String.valueOf(new GregorianCalendar(1990, 0, 1).getTimeInMillis()), bill().birthday);
	}

	@Test
	public void editOfStoredLocalBillReopensStepOneWithItsData() throws Exception {
		// The bill is saved as local and then replaced as the current bill by another newBill
		// call. The final id check can therefore pass only if the edit reloaded the stored row.
		login("1001", "123456");
		Global global = Global.getInstance(app);
		Bill stored = newBill();
		stored.isLocal = true;
		stored.IDCard = "31010419851231002X";
		stored.IDCardExpiration = "100";
		stored.reimbursementEveryMonth = 2000;
		stored.payDay = "5";
		stored.notifyFamilyType = NotifyFamilyType.NOTIFY_FAMILY_TYPE_DONT;
		stored.mobilePhone1 = "13912345678";
		new BillDBService(app, global.getDbHelper()).saveBill(stored);
		newBill();

		MainActivity main = start(MainActivity.class);
		ListView list = main.findViewById(R.id.case_list);
		ListAdapter cases = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitFor(() -> cases.getCount() == 1);
		// Opening the main screen starts nothing by itself; only the row's edit starts step one.
		assertNull(shadowOf(main).getNextStartedActivity());
		cases.getView(0, null, list).findViewById(R.id.tv_edit).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(FormOneActivity.class.getName(), next.getComponent().getClassName());

		FormOneActivity a = Robolectric.buildActivity(FormOneActivity.class, next).setup().get();
		assertEquals("31010419851231002X", text(a, R.id.id_card));
		assertEquals(a.getString(R.string.user_birth, "1985-12-31"), text(a, R.id.tv_birthday));
		// The expiration "100" is shown as the long-range text, and the stored notify type shows
		// its label.
		assertEquals(a.getString(R.string.long_range), text(a, R.id.tv_validity));
		assertEquals("2000", text(a, R.id.month_payment));
		assertEquals("5", text(a, R.id.date_salary));
		assertEquals("绝不可告知", text(a, R.id.notify_family));
		assertEquals("13912345678", text(a, R.id.mobile1));
		assertEquals(stored.id, bill().id);
	}
}
