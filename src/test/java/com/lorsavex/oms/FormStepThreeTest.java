/*
 * Robolectric checks of the third form step, driven through the shared bill that newBill creates
 * before each screen starts. Dates and times go in through the two chained picker dialogs, and the
 * address and channel choices go through the list dialog. The next button copies every field into
 * the bill and opens step four. The second test shows that the time order is checked on the full
 * date and time, not on the clock time alone.
 */
package com.lorsavex.oms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.lorsavex.oms.activity.FormFourActivity;
import com.lorsavex.oms.activity.FormThreeActivity;
import com.lorsavex.oms.enums.AddressType;
import com.lorsavex.oms.enums.ChannelType;
import com.lorsavex.oms.model.Bill;
import com.lorsavex.oms.utils.Settings;

import java.util.GregorianCalendar;

import org.junit.Test;

/** Step three: the pickers, the address type list, the other channel and the stored location. */
public class FormStepThreeTest extends FormTest {

	@Test
	public void pickedTimesTypeAndOtherChannelOpenStepFourWithBillFilled() {
		// Stored before the screen starts, so the screen can show this address on the
		// current_address field when it is created.
		Settings.setString("location_detail_address", "北京市东城区示例路1号", false);
		newBill();
		FormThreeActivity a = start(FormThreeActivity.class);
		assertEquals("北京市东城区示例路1号", text(a, R.id.current_address));
		// Months count from zero as in Calendar, so 0 is January, which is why the field then
		// reads 2030-01-02.
		pickDateTime(a.findViewById(R.id.start_time), 2030, 0, 2, 9, 30);
		pickDateTime(a.findViewById(R.id.end_time), 2030, 0, 2, 11, 5);
		assertEquals("2030-01-02 09:30", text(a, R.id.start_time));
		assertEquals("2030-01-02 11:05", text(a, R.id.end_time));
		// A fresh screen over the same shared bill already shows the start time, so the pick is
		// stored in the bill before next is clicked.
		assertEquals("2030-01-02 09:30", text(start(FormThreeActivity.class), R.id.start_time));
		// Row 2 shows as 单位 in the field, but the bill gets ADDRESS_TYPE_ESTATES, so the value is
		// taken from the list entry and not from the row text.
		assertEquals(texts(AddressType.getList()), pick(a.findViewById(R.id.address_type), 2));
		assertEquals("单位", text(a, R.id.address_type));
		type(a, R.id.address_input, "示例路2号");
		// Row 9 is the channel list's other entry, which opens the other dialog that typeOther
		// fills and confirms.
		assertEquals(texts(ChannelType.getList()), pick(a.findViewById(R.id.channel_type_input), 9));
		typeOther("朋友介绍");
		assertEquals("朋友介绍", text(a, R.id.channel_type_input));
		a.findViewById(R.id.btn_right).performClick();

		assertEquals(FormFourActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		Bill bill = bill();
		// The bill keeps times as millisecond strings; dividing both sides by 60000 compares whole
		// minutes, so seconds left in the stored value do not matter.
		assertEquals(minute(2030, 0, 2, 9, 30), Long.parseLong(bill.startTime) / 60000);
		assertEquals(minute(2030, 0, 2, 11, 5), Long.parseLong(bill.endTime) / 60000);
		assertEquals(AddressType.ADDRESS_TYPE_ESTATES, bill.addressType);
		assertEquals("示例路2号", bill.address);
		assertEquals(ChannelType.CHANNEL_TYPE_OTHER, bill.channelType);
		assertEquals("朋友介绍", bill.otherChanneType);
	}

	@Test
	public void endBeforeStartIsRefused() {
		newBill();
		FormThreeActivity a = start(FormThreeActivity.class);
		pickDateTime(a.findViewById(R.id.start_time), 2030, 0, 2, 10, 0);
		pickDateTime(a.findViewById(R.id.end_time), 2030, 0, 2, 9, 0);
		// Every other field is filled with its first row, so the only refusal left is the time
		// order.
		pick(a.findViewById(R.id.address_type), 0);
		type(a, R.id.address_input, "示例路2号");
		pick(a.findViewById(R.id.channel_type_input), 0);
		refused(a, R.string.end_time_error);
		// Day 3 at 09:00 passes even though 09:00 is still before the 10:00 start on the clock.
		pickDateTime(a.findViewById(R.id.end_time), 2030, 0, 3, 9, 0);
		a.findViewById(R.id.btn_right).performClick();
		assertEquals(FormFourActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Uses local time with a zero-based month, cut down to whole minutes since the epoch to match
	 * the division used on the bill's values.
	 */
	private static long minute(int year, int month, int day, int hour, int minute) {
		return new GregorianCalendar(year, month, day, hour, minute).getTimeInMillis() / 60000;
	}
}
