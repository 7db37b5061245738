/*
 * Drives the login screen against the test server. The refused helper types both fields, clicks
 * login and waits for a toast, because the server answers asynchronously. The test checks the
 * refusals for empty fields and the server's error codes, then checks that a correct login
 * finishes the screen, starts the main screen and stores the session fields in Settings.
 */
package com.lorsavex.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.lorsavex.oms.activity.LoginActivity;
import com.lorsavex.oms.activity.MainActivity;
import com.lorsavex.oms.utils.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Login against the server stand-in. */
public class LoginTest extends AppTest {

	/**
	 * Set at the start of the test; enter and refused both read this field, so it must be set
	 * before either is called.
	 */
	private LoginActivity activity;

	/** Empty fields are refused in order, the server's -2 and -3 show their texts, a right login stores the session. */
	@Test
	public void loginRefusesThenStoresSessionAndOpensMain() throws Exception {
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// An empty account is reported even when a password is given, so the account is checked
		// before the password.
		assertEquals(activity.getString(R.string.account_is_empty), refused("", "123456"));
		assertEquals(activity.getString(R.string.password_is_empty), refused("1001", ""));
		assertEquals(activity.getString(R.string.account_is_error), refused("9999", "123456"));
		assertEquals(activity.getString(R.string.password_is_error), refused("1001", "654321"));
		// After the four refusals, no login flag has been stored.
		assertFalse(Settings.getBoolean("user_is_login", false, true));

		enter("1001", "123456");
		// The login answer arrives off the main thread, so the next screen is read only once the
		// login screen is finishing.
		waitFor(() -> activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(Settings.getBoolean("user_is_login", false, true));
		assertEquals("101", Settings.getString("uid", "", false));
		assertFalse(Settings.getString("token", "", false).isEmpty());
		assertEquals("张伟", Settings.getString("user_name", "", false));
		assertEquals("北京", Settings.getString("location_name", "", false));
		assertEquals("1001", Settings.getString("user_num", "", false));
	}

	/** Types the fields and clicks login. */
	private void enter(String num, String pass) {
		// Reset so that the wait in refused only sees the toast from this click, not the one left
		// by the previous attempt.
		ShadowToast.reset();
		((EditText) activity.findViewById(R.id.et_employee_num)).setText(num);
		((EditText) activity.findViewById(R.id.et_userpass)).setText(pass);
		activity.findViewById(R.id.bt_login).performClick();
	}

	/** Logs in and returns the toast that refuses it. */
	private String refused(String num, String pass) throws Exception {
		enter(num, pass);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}
}
