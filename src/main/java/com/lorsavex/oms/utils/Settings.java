/*
 * Wraps one SharedPreferences file in static get and set helpers and stores a screen-lock pattern
 * through them. init must run first, since every accessor uses the shared sp and edit fields.
 * Public keys are stored under their plain names. Private ones are prefixed with the stored user
 * identity, so each user gets separate values. The lock helpers encode a pattern as text, save it
 * as a private string and compare later input against it.
 */
package com.lorsavex.oms.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lorsavex.oms.view.LockPatternView;

import java.util.Arrays;
import java.util.List;

public class Settings {
	
	public static final String SHARED_PREFERENCES_NAME = "oms_settings";

	/**
	 * Both stay null until init is called; later init calls keep the first instance.
	 */
	public static SharedPreferences sp;
	
	public static SharedPreferences.Editor edit;
	
	public static void init(Context context) {
		if(sp == null) {
			sp = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
			edit = sp.edit();
		}
	}
	
		
	public static class PublicProperty { // 公共属性
		
		public static final String USER_IS_LOGIN = "user_is_login";
		
		public static final String USER_IDENTITY = "user_identity";
		
		
		
		public static final String SCREEN_WIDTH = "screen_width";
		public static final String SCREEN_HEIGHT = "screen_height";
		
		public static final String STATUS_BAR_HEIGHT = "status_bar_height";
		
		public static final String CASE_ID = "case_id";
	}
	
	
	public static class PrivateProperty { // 私有属性，要区分用户身份

		public static final String TOKEN = "token";

		public static final String UID = "uid";
		
		public static final String USER_NAME = "user_name";
		
		public static final String USER_NUM = "user_num";
		
		public static final String APP_ID = "appid";
		
		public static final String BAIDU_HAS_BIND = "baidu_has_bind";
		
		public static final String CHANNEL_ID = "channelId";
		
		public static final String BAIDU_USER_ID = "baiduUserId";
		
		
		public static final String LOCATION_LATITUDE = "location_latitude";
		public static final String LOCATION_LONGITUDE = "location_longitude";
		public static final String LOCATION_NAME = "location_name";
		
		public static final String LOCATION_DETAIL_ADDRESS = "location_detail_address";
		public static final String LOCATION_CITY = "location_city";
		
		private static final String SCREEN_LOCK_PWD = "screen_lock_pwd";
	}
	
	
	/**
	 * 设置String属性
	 * 
	 * @param key
	 * @param value
	 * @param isPublic
	 *            
	 *            是否是公有的属性。
	 */
	public static void setString(String key, String value, boolean isPublic) {
		if (isPublic) {
			edit.putString(key, value);
		} else {
			// A private key is the identity string followed by the key, e.g. identity "u1" and key
			// "token" give "u1token". With no identity stored, the prefix becomes the text "null".
			edit.putString(userIdentity() + key, value);
		}
		// commit writes to disk before returning; setBoolean and setInt follow the same pattern.
		edit.commit();
	}
	
	private static String userIdentity() {
		return sp.getString(PublicProperty.USER_IDENTITY, null);
	}
	
	public static String getString(String key, String defValue, boolean isPublic) {
		if (isPublic) {
			return sp.getString(key, defValue);
		} else {
			return sp.getString(userIdentity() + key, defValue);
		}
	}
	
	
	
	public static void setBoolean(String key, boolean value, boolean isPublic) {
		if (isPublic) {
			edit.putBoolean(key, value);
		} else {
			edit.putBoolean(userIdentity() + key, value);
		}
		edit.commit();
	}
	
	public static boolean getBoolean(String key, boolean defValue, boolean isPublic) {
		if (isPublic) {
			return sp.getBoolean(key, defValue);
		} else {
			return sp.getBoolean(userIdentity() + key, defValue);
		}
	}
	
	
	
	public static void setInt(String key, int value, boolean isPublic) {
		if (isPublic) {
			edit.putInt(key, value);
		} else {
			edit.putInt(userIdentity() + key, value);
		}
		edit.commit();
	}
	
	public static int getInt(String key, int defValue, boolean isPublic) {
		if (isPublic) {
			return sp.getInt(key, defValue);
		} else {
			return sp.getInt(userIdentity() + key, defValue);
		}
	}

	public static void cleanBaiduSettings() {
		edit.remove(PrivateProperty.BAIDU_HAS_BIND);
		edit.remove(PrivateProperty.APP_ID);
		edit.remove(PrivateProperty.CHANNEL_ID);
		edit.remove(PrivateProperty.BAIDU_USER_ID);
	}
	
	
	public static void clearLock() {
		// Storing a null pattern saves an empty string, which checkPattern then treats as no lock
		// set.
		saveLockPattern(null);
	}

	public static void saveLockPattern(List<LockPatternView.Cell> pattern) {
		setString(PrivateProperty.SCREEN_LOCK_PWD, patternToString(pattern),
				false);

	}
	
	public static String getLockPatternString() {
		return getString(PrivateProperty.SCREEN_LOCK_PWD, "", false);
	}
	
	public static String patternToString(List<LockPatternView.Cell> pattern) {
		if (pattern == null) {
			return "";
		}
		final int patternSize = pattern.size();

		byte[] res = new byte[patternSize];
		for (int i = 0; i < patternSize; i++) {
			LockPatternView.Cell cell = pattern.get(i);
			// Each cell becomes its index in a 3-column grid, row times 3 plus column, so row 1
			// column 2 gives 5. A top-left to bottom-right diagonal encodes as "[0, 4, 8]".
			res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
		}
		return Arrays.toString(res);
	}



	/**
	 * Returns -1 when no pattern is stored, including after clearLock. It returns 1 when the given
	 * pattern's encoded text equals the stored one, and 0 otherwise.
	 */
	public static int checkPattern(List<LockPatternView.Cell> pattern) {
		String oldPattern = getLockPatternString();
		if (!TextUtils.isEmpty(oldPattern)) {
			if (oldPattern.equals(patternToString(pattern))) {
				return 1;
			
			} else {
				return 0;
			
			}
		} else {
			return -1;
		}
	}
}
