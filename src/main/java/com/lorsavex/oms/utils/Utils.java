package com.lorsavex.oms.utils;

import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Utils {

	/**
	 * Turns the request's fields into form parameters; null values are left out.
	 */
	public static RequestParams addCommonParams(HashMap<String, String> params) {
		RequestParams requestParams = new RequestParams();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getValue() != null) {
				requestParams.put(entry.getKey(), entry.getValue());
			}
		}
		return requestParams;
	}

	public static String getCurrDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	/**
	 * A mainland mobile number: 11 digits starting with 13 to 19.
	 */
	public static boolean isPhoneNumber(String number) {
		return number != null && number.matches("1[3-9]\\d{9}");
	}

	public static boolean isUrl(String path) {
		return path != null && (path.startsWith("http://") || path.startsWith("https://"));
	}
}
