/*
 * Four separate Robolectric checks. A second back press exits the main screen. The location
 * service, started by the main screen, stores the last GPS fix and a geocoded address in Settings.
 * The login screen offers network settings when there is no active network. Settings.checkPattern
 * compares a pattern with the stored one and returns -1 when none is stored, 1 on a match and 0
 * otherwise. FixedGeocoder replaces Geocoder only for the location test, through its Config
 * annotation.
 */
package com.lorsavex.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.lorsavex.oms.activity.LoginActivity;
import com.lorsavex.oms.activity.MainActivity;
import com.lorsavex.oms.service.OmsSevice;
import com.lorsavex.oms.utils.Settings;
import com.lorsavex.oms.view.LockPatternView.Cell;
import com.umeng.update.UmengUpdateAgent;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Main screen back press, the location service, no network at login, and the lock pattern rules.
 */
public class MiscTest extends AppTest {

	@Test
	public void mainScreenClosesOnSecondBackPressWithinTwoSeconds() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String exit = main.getString(R.string.exit_string);
		// The first press only shows the exit toast and leaves the screen open.
		pressBack(main);
		assertTrue(ShadowToast.showedToast(exit));
		assertFalse(main.isFinishing());
		// Another key between the two presses is not consumed and does not stop the second back
		// press from closing the screen; no test clock time passes between the presses.
		assertFalse(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		pressBack(main);
		assertTrue(main.isFinishing());
	}

	@Test
	@Config(shadows = FixedGeocoder.class)
	public void serviceStartedByMainScreenStoresTheFix() {
		// The fix is set as the GPS provider's last known location before the main screen starts
		// the service, so the service can read it.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		shadowOf(app.getSystemService(LocationManager.class))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent start = shadowOf(main).getNextStartedService();
		assertEquals(OmsSevice.class.getName(), start.getComponent().getClassName());
		// The service is built from the exact intent the main screen sent, and startCommand runs
		// on this thread, so Settings is filled by the time the next line runs.
		Robolectric.buildService(OmsSevice.class, start).create().startCommand(0, 1);
		assertEquals("31.2304", Settings.getString("location_latitude", "", false));
		assertEquals("121.4737", Settings.getString("location_longitude", "", false));
		// Both expected values come from FixedGeocoder.ADDRESS, so the stored address is the
		// geocoder's first address line and its locality.
		assertEquals(FixedGeocoder.ADDRESS.getAddressLine(0),
				Settings.getString("location_detail_address", "", false));
		assertEquals(FixedGeocoder.ADDRESS.getLocality(), Settings.getString("location_city", "", false));
	}

	@Test
	public void loginWithoutNetworkOffersNetworkSettings() {
		UmengUpdateAgent.setLatestVersion(null);
		Robolectric.buildActivity(LoginActivity.class).setup();
		// While a network is present, no alert is shown.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A null active network is read as no network, so the second login screen shows the
		// dialog.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(login.getString(R.string.network_disable), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The settings screen is started only once the main looper has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS,
				shadowOf(login).getNextStartedActivity().getAction());
	}

	@Test
	public void lockPatternChecksAgainstTheStoredOne() {
		List<Cell> pattern = Arrays.asList(new Cell(0, 0), new Cell(1, 2), new Cell(2, 1));
		// Returns -1 while no pattern is stored.
		assertEquals(-1, Settings.checkPattern(pattern));
		Settings.saveLockPattern(pattern);
		// New Cell objects still match, so the cells are compared by value, not by identity.
		assertEquals(1, Settings.checkPattern(Arrays.asList(new Cell(0, 0), new Cell(1, 2), new Cell(2, 1))));
		// The same three cells in another order give 0, so order counts.
		assertEquals(0, Settings.checkPattern(Arrays.asList(new Cell(1, 2), new Cell(0, 0), new Cell(2, 1))));
		// The first two cells of the stored pattern give 0, so a prefix does not match.
		assertEquals(0, Settings.checkPattern(pattern.subList(0, 2)));
		Settings.clearLock();
		assertEquals(-1, Settings.checkPattern(pattern));
	}

	/**
	 * Sends a full press, key down and then key up.
	 */
	private static void pressBack(MainActivity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Geocoder that gives one fixed address for any position. */
	@Implements(Geocoder.class)
	public static class FixedGeocoder {
		/**
		 * The test compares Settings against this one shared instance, which the static block
		 * fills once.
		 */
		static final Address ADDRESS = new Address(Locale.CHINA);

		static {
			ADDRESS.setAddressLine(0, "上海市黄浦区南京东路100号");
			ADDRESS.setLocality("上海市");
		}

		/**
		 * Reports a geocoder as available.
		 */
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		/**
		 * Ignores the position and the max count and returns the single fixed address.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			return Collections.singletonList(ADDRESS);
		}
	}
}
