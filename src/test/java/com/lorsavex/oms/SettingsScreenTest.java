/*
 * Drives the settings and about screens under Robolectric and checks each click by the activity it
 * starts, the dialog it shows or the toast it leaves. Logout is tested through the stored
 * user_is_login flag: cancelling keeps the flag and starts nothing, while confirming clears it and
 * starts LoginActivity in an emptied task. The update tests steer UmengUpdateAgent through its
 * static settings and through the shadow ConnectivityManager's active network, which network()
 * sets. Because those settings are static they outlive a single test, so resetUpdateAgent puts
 * back the values its fields start with after every test.
 */
package com.lorsavex.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.lorsavex.oms.activity.AboutActivity;
import com.lorsavex.oms.activity.ConversationActivity;
import com.lorsavex.oms.activity.LoginActivity;
import com.lorsavex.oms.activity.SettingActivity;
import com.lorsavex.oms.activity.UpdatePwdActivity;
import com.lorsavex.oms.utils.Settings;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen's entries, logout, the about screen and the update check.
 */
public class SettingsScreenTest extends AppTest {

	/**
	 * Once set with setLatestVersion, update() reports this as the newer version, and the tests
	 * expect its updateLog as the update dialog's message.
	 */
	private static final UpdateResponse NEWER = new UpdateResponse("9.9", "修复若干问题");

	/** Leaves the update agent's static settings as a fresh process has them. */
	@After
	public void resetUpdateAgent() {
		UmengUpdateAgent.setLatestVersion(null);
		UmengUpdateAgent.setUpdateOnlyWifi(true);
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setUpdateListener(null);
	}

	@Test
	public void entriesOpenTheirScreensAndBackCloses() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Each click takes one intent off the shadow's queue of started activities, so each of the
		// three checks sees only the intent of its own click.
		assertEquals(UpdatePwdActivity.class.getName(), click(settings, R.id.update_login_pwd));
		assertEquals(ConversationActivity.class.getName(), click(settings, R.id.tv_feed_back));
		assertEquals(AboutActivity.class.getName(), click(settings, R.id.tv_about));
		settings.findViewById(R.id.btn_left).performClick();
		// isFinishing only shows that finish() was called; the activity is not destroyed here.
		assertTrue(settings.isFinishing());
	}

	@Test
	public void aboutShowsItsTitleAndBackReturns() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals(about.getString(R.string.hint_about),
				((TextView) about.findViewById(R.id.title_text)).getText().toString());
		about.findViewById(R.id.btn_left).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void logoutAsksAndOnlyConfirmLogsOut() {
		Settings.setBoolean("user_is_login", true, true);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		Dialog dialog = logout(settings);
		assertEquals(settings.getString(R.string.logout_confirm),
				((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
		dialog.findViewById(R.id.tv_cancel).performClick();
		// The default is false, so a missing flag would fail here and only the stored true passes.
		assertTrue(Settings.getBoolean("user_is_login", false, true));
		assertNull(shadowOf(settings).getNextStartedActivity());
		assertFalse(settings.isFinishing());

		// A second logout() click opens a fresh dialog, checked as showing, in which to confirm.
		logout(settings).findViewById(R.id.tv_confirm).performClick();
		// The default is true, so the flag must be stored as false: a missing key would read true
		// and fail.
		assertFalse(Settings.getBoolean("user_is_login", true, true));
		Intent login = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		int emptied = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		// Masking with both flags ignores any other flags on the intent; with NEW_TASK alone the
		// AND gives NEW_TASK, not the sum, and the check fails.
		assertEquals(emptied, login.getFlags() & emptied);
		assertTrue(settings.isFinishing());
	}

	/** The settings check: no newer version, then one; its listener also serves login's check. */
	@Test
	public void updateCheckFromSettings() {
		UmengUpdateAgent.setLatestVersion(null);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.tv_update_version).performClick();
		// With no newer version set, the click must leave the no_update toast and open no alert
		// dialog.
		assertEquals(settings.getString(R.string.no_update), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		UmengUpdateAgent.setLatestVersion(NEWER);
		settings.findViewById(R.id.tv_update_version).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(NEWER.updateLog, shadowOf(dialog).getMessage().toString());

		// With wifi-only on and a mobile network, update() stops with status 2 before it looks at
		// latestVersion. Opening login therefore gives the no_wifi toast, and the latest alert
		// dialog is still the one from settings.
		UmengUpdateAgent.setUpdateOnlyWifi(true);
		network(ConnectivityManager.TYPE_MOBILE);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(login.getString(R.string.no_wifi), ShadowToast.getTextOfLatestToast());
		assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Login's own check with the agent as a fresh process has it: wifi-only, popup, no listener. */
	@Test
	public void loginCheckOnOpenShowsNewerVersionOnWifiOnly() {
		// Starts from the agent's initial settings, so the wifi-only and auto-popup defaults
		// decide the outcome whatever ran before.
		resetUpdateAgent();
		UmengUpdateAgent.setLatestVersion(NEWER);
		network(ConnectivityManager.TYPE_MOBILE);
		Robolectric.buildActivity(LoginActivity.class).setup();
		// Wifi-only away from wifi gives status 2 before latestVersion is read, so no dialog
		// appears.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		network(ConnectivityManager.TYPE_WIFI);
		Robolectric.buildActivity(LoginActivity.class).setup();
		// On wifi, with latestVersion set and auto popup on, update() calls showUpdateDialog,
		// whose message is the updateLog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals(NEWER.updateLog, shadowOf(dialog).getMessage().toString());
	}

	private static String click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// When the click started nothing, this throws a NullPointerException and fails the test.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private static Dialog logout(Activity settings) {
		settings.findViewById(R.id.tv_log_out).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog could be an older one, so isShowing checks that the click left a
		// dialog open.
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private void network(int type) {
		// The network is connected and available with subtype 0. The agent's isWifi needs a
		// connected network of TYPE_WIFI, so TYPE_MOBILE counts as not wifi.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
						NetworkInfo.State.CONNECTED));
	}
}
