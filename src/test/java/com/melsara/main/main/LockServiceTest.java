/*
 * Robolectric tests for the lock toggle on the main menu and for MainService, which the menu
 * starts or stops while writing the "service_enabled" flag to the service preferences. The first
 * test clicks the enable item with and without a stored pattern. The other tests create
 * MainService directly with the flag set. They then send screen-off and screen-on broadcasts
 * through the screen helper and check which service it starts in reply. The call-time preferences
 * written by screenAfterCall decide whether a broadcast is forwarded or dropped.
 */
package com.melsara.main.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ImageView;

import com.melsara.TestSupport;
import com.melsara.pattern.LockScreenEditActivity;
import com.melsara.pattern.UnLockScreenService;
import com.melsara.pattern.photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * The asserts pass a default that is the opposite of the expected value, so a key that was
	 * never written fails the check.
	 */
	SharedPreferences servicePrefs = app.getSharedPreferences(MainActivity.servicePrefsName, 0);

	@Test
	public void enableLockTogglesServiceOrAsksForPattern() {
		// A stored three-dot pattern makes the first click enable the lock instead of sending the
		// user to the pattern editor.
		TestSupport.storePattern(app, 0, 1, 2);
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		ImageView icon = (ImageView) menu.findViewById(R.id.enable_lock_state);
		menu.findViewById(R.id.enable_lock).performClick();
		assertTrue(servicePrefs.getBoolean("service_enabled", false));
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(R.drawable.icon_lock_enable, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// A second click on the same menu toggles the lock back off, stopping the service and
		// swapping the icon.
		menu.findViewById(R.id.enable_lock).performClick();
		assertFalse(servicePrefs.getBoolean("service_enabled", true));
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(R.drawable.icon_lock_disable, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// Clearing the pattern store and building a fresh menu reaches the no-pattern branch,
		// where the click opens the editor instead.
		app.getSharedPreferences(unnamed.PrefKeys.PATTERN_STORE, 0).edit().clear().commit();
		menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		menu.findViewById(R.id.enable_lock).performClick();
		assertEquals(LockScreenEditActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertFalse(servicePrefs.getBoolean("service_enabled", false));
		assertNull(shadowOf(app).getNextStartedService());
	}

	/**
	 * The flag is written before create so the service sees itself enabled when it starts; the
	 * controller is returned so a test can destroy it.
	 */
	ServiceController<MainService> startEnabled() {
		servicePrefs.edit().putBoolean("service_enabled", true).commit();
		return Robolectric.buildService(MainService.class).create();
	}

	/**
	 * Idling the main looper lets the service's registered receiver handle the broadcast; the
	 * result is null when that receiver started no service.
	 */
	Intent screen(String action) {
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void mainServiceForwardsScreenEventsAndSetsAlarmUntilDestroyed() {
		ServiceController<MainService> controller = startEnabled();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Creating the service schedules a repeating alarm every 60000 ms, one minute, whose
		// pending intent starts MainService itself.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(60000, alarm.interval);
		assertEquals(MainService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		for (String action : new String[] { Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON }) {
			Intent started = screen(action);
			assertEquals(UnLockScreenService.class.getName(), started.getComponent().getClassName());
			// The forwarded action is the last dotted segment of the broadcast action, e.g.
			// "android.intent.action.SCREEN_OFF" becomes "SCREEN_OFF".
			assertEquals(action.substring(action.lastIndexOf('.') + 1), started.getAction());
		}
		// After destroy, a screen-off broadcast starts nothing and no alarm remains scheduled.
		controller.destroy();
		assertNull(screen(Intent.ACTION_SCREEN_OFF));
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	Intent screenAfterCall(String action, long ago, boolean inCall) {
		// The last incoming-call time is written as `ago` ms before now, so a negative `ago` puts
		// it in the future.
		app.getSharedPreferences(MainActivity.prefsName, 0).edit().putLong("incomming_recent", System.currentTimeMillis() - ago).putBoolean("incomming_state", inCall).commit();
		return screen(action);
	}

	@Test
	public void screenEventsWithinTwoSecondsOfACallAreIgnored() {
		startEnabled();
		// A call 1000 ms ago drops both events, while 2000 ms ago is forwarded, so the window
		// closes by two seconds.
		assertNull(screenAfterCall(Intent.ACTION_SCREEN_OFF, 1000, false));
		assertNull(screenAfterCall(Intent.ACTION_SCREEN_ON, 1000, false));
		assertNotNull(screenAfterCall(Intent.ACTION_SCREEN_OFF, 2000, false));
		// A call time one minute in the future (ago = -60000) is still forwarded, so only a recent
		// past call suppresses events.
		assertNotNull(screenAfterCall(Intent.ACTION_SCREEN_ON, -60000, false));
		// The in-call flag blocks events even when the call time is a full minute old.
		assertNull(screenAfterCall(Intent.ACTION_SCREEN_ON, 60000, true));
		// The main menu clears the call flag.
		Robolectric.buildActivity(MainActivity.class).setup();
		// Services started while the menu was set up are discarded, so the next read reflects only
		// the broadcast.
		shadowOf(app).clearStartedServices();
		assertNotNull(screen(Intent.ACTION_SCREEN_ON));
	}
}
