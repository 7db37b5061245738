/*
 * Starts the app the way the launcher does, from the package's launch intent, and follows the
 * first activity to the screen it opens. launch() builds that activity, moves the main looper's
 * clock on by two seconds so the delayed start runs, and then builds the started screen from its
 * intent. The stored user_is_login flag decides between login and the main screen, and a splash
 * left early must start nothing.
 */
package com.lorsavex.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lorsavex.oms.activity.GuideActivity;
import com.lorsavex.oms.activity.LoginActivity;
import com.lorsavex.oms.activity.MainActivity;
import com.lorsavex.oms.utils.Settings;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: the launcher from the manifest opens login, or the main screen once logged in.
 */
public class StartTest extends AppTest {

	@Test
	public void launcherOpensLoginWhenNoOneIsLoggedIn() throws Exception {
		assertEquals(LoginActivity.class, launch());
	}

	@Test
	public void launcherOpensMainScreenWhenLoginFlagIsStored() throws Exception {
		Settings.setBoolean("user_is_login", true, true);
		assertEquals(MainActivity.class, launch());
	}

	@Test
	public void splashLeftBeforeTheDelayOpensNothing() {
		ActivityController<GuideActivity> guide = Robolectric.buildActivity(GuideActivity.class).setup();
		guide.get().onBackPressed();
		guide.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Two seconds after the splash was left and destroyed, it must have started nothing.
		assertNull(shadowOf(guide.get()).getNextStartedActivity());
	}

	/** Starts the manifest's launcher, waits out the splash, and opens the screen it goes to. */
	private Class<?> launch() throws Exception {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity guide = Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
				.setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(guide).getNextStartedActivity();
		Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class);
		// Setting up the reached screen with its intent means a failure while it opens also fails
		// the test.
		Robolectric.buildActivity(screen, next).setup();
		System.out.println("reached: " + screen.getSimpleName());
		return screen;
	}
}
