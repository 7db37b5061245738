/*
 * Walks one password change from the form to the server and back to login. The form's fields are
 * filled one more at a time, so each submit gets the next refusal toast, and the server's copy of
 * the password must stay 123456 until a valid change. The success dialog's button then clears the
 * login flag and starts LoginActivity. That login screen is then tried with the old and the new
 * password to show that only the new one logs in.
 */
package com.lorsavex.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsavex.oms.activity.LoginActivity;
import com.lorsavex.oms.activity.MainActivity;
import com.lorsavex.oms.activity.UpdatePwdActivity;
import com.lorsavex.oms.dialog.SingleBtnDialog;
import com.lorsavex.oms.utils.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Changing the password on the server. */
public class UpdatePwdTest extends AppTest {

	/** The checks in order, a wrong old password, then a change whose dialog returns to login, where only the new password works. */
	@Test
	public void changeIsCheckedSentAndOnlyNewPasswordLogsIn() throws Exception {
		login("1001", "123456");
		UpdatePwdActivity activity = Robolectric.buildActivity(UpdatePwdActivity.class).setup().get();
		// The header shows the employee number used to log in, through the employee_num_tip
		// format.
		assertEquals(activity.getString(R.string.employee_num_tip, "1001"),
				((TextView) activity.findViewById(R.id.tv_empployee_num)).getText().toString());
		assertEquals(activity.getString(R.string.old_pwd_is_empty_tip), refused(activity, "", "", ""));
		assertEquals(activity.getString(R.string.new_pwd_is_empty_tip), refused(activity, "123456", "", ""));
		assertEquals(activity.getString(R.string.confirm_pwd_is_empty_tip), refused(activity, "123456", "abc123", ""));
		assertEquals(activity.getString(R.string.two_pwd_different_tip), refused(activity, "123456", "abc123", "abc124"));
		// All form checks pass here, so this refusal answers a change that was sent, and the
		// stored password must stay as it was.
		assertEquals(activity.getString(R.string.old_password_is_error), refused(activity, "111111", "abc123", "abc123"));
		assertEquals("123456", server.passwordOf("1001"));

		submit(activity, "123456", "abc123", "abc123");
		// The success dialog is waited for rather than checked right after the click; its type
		// tells it apart from any earlier dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof SingleBtnDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.pwd_update_success),
				((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(activity.getString(R.string.re_login),
				((TextView) dialog.findViewById(R.id.tv_btn_confirm)).getText().toString());
		assertEquals("abc123", server.passwordOf("1001"));
		dialog.findViewById(R.id.tv_btn_confirm).performClick();
		assertTrue(activity.isFinishing());
		// The default is true, so only a stored false passes.
		assertFalse(Settings.getBoolean("user_is_login", true, true));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		// The login screen opens with the employee number already filled in.
		assertEquals("1001", ((TextView) login.findViewById(R.id.et_employee_num)).getText().toString());
		((EditText) login.findViewById(R.id.et_userpass)).setText("123456");
		// Clearing toasts makes the wait below stop only at this attempt's toast, not at an older
		// one.
		ShadowToast.reset();
		login.findViewById(R.id.bt_login).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(login.getString(R.string.password_is_error), ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.et_userpass)).setText("abc123");
		login.findViewById(R.id.bt_login).performClick();
		// A successful login shows as the login screen finishing and MainActivity being started.
		waitFor(() -> login.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	/** Fills the three fields and submits. */
	private static void submit(UpdatePwdActivity activity, String old, String pass, String confirm) {
		// Without this reset, refused() would at once return a toast from an earlier submit. For
		// example, the second call would see old_pwd_is_empty_tip again.
		ShadowToast.reset();
		((EditText) activity.findViewById(R.id.et_old_password)).setText(old);
		((EditText) activity.findViewById(R.id.et_new_password)).setText(pass);
		((EditText) activity.findViewById(R.id.et_confirm_password)).setText(confirm);
		activity.findViewById(R.id.tv_submit).performClick();
	}

	/** Submits and returns the toast that refuses it. */
	private static String refused(UpdatePwdActivity activity, String old, String pass, String confirm) throws Exception {
		submit(activity, old, pass, confirm);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}
}
