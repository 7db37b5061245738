package com.lorsavex.oms.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lorsavex.oms.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MyUtils {

	public static String getBillTimeShort(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}

	public static String getDateStr(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	/**
	 * Reads a "yyyy-MM-dd" text into a Calendar; unreadable text gives today.
	 */
	public static Calendar stringToCalendar(String date) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return calendar;
	}

	/**
	 * Turns a "yyyyMMdd" birth date into epoch milliseconds as text, the form the server keeps
	 * times in; unreadable text gives "".
	 */
	public static String dateToMillis(String date) {
		try {
			return String.valueOf(new SimpleDateFormat("yyyyMMdd", Locale.CHINA).parse(date).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The "yyyyMMdd" birth date in an ID number: characters 7–14 of an 18-character ID, or the
	 * "yyMMdd" at characters 7–12 of a 15-character one, whose years are all 19xx.
	 */
	public static String birthOfId(String idNum) {
		return idNum.length() == 15 ? "19" + idNum.substring(6, 12) : idNum.substring(6, 14);
	}

	/**
	 * Opens the next screen sliding in from the right, and finishes this one if asked.
	 */
	public static void toLeftAnim(Context context, Intent intent, boolean finish) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return;
		}
		Activity activity = (Activity) context;
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.right_to_current, R.anim.curent_to_left);
		if (finish) {
			activity.finish();
		}
	}

	/**
	 * Closes this screen, sliding out to the right.
	 */
	public static void toRightAnim(Context context) {
		Activity activity = (Activity) context;
		activity.finish();
		activity.overridePendingTransition(R.anim.left_to_current, R.anim.curent_to_right);
	}

	public static void hideSoftInput(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
}
