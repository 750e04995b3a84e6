/*
 * Robolectric tests of the PIN screens: creating a PIN from two fields, changing it, entering it
 * digit by digit with dot feedback and a confirm step, and unlocking the lock screen. The helpers
 * press digit buttons, read which dot images are filled, and step a paused main looper so that a
 * wrong PIN's shake and the clearing after it are seen in order. The PIN lives under "password" in
 * MY_PREFS; service and unlock state under melsara.preferences.
 */
package com.melsara.keypad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsara.main.main.MainActivity;
import com.melsara.main.main.MainService;
import com.melsara.pattern.photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class KeypadTest {
	/**
	 * Indexed by digit, so DIGITS[7] is the seven button.
	 */
	static final int[] DIGITS = {R.id.zero_btn, R.id.one_btn, R.id.two_btn, R.id.three_btn, R.id.four_btn,
			R.id.five_btn, R.id.six_btn, R.id.seven_btn, R.id.eight_btn, R.id.nine_btn};
	static final int[] DOTS = {R.id.dot1, R.id.dot2, R.id.dot3, R.id.dot4};
	final Application app = RuntimeEnvironment.getApplication();

	SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	static void type(View root, String digits) {
		for (char c : digits.toCharArray())
			root.findViewById(DIGITS[c - '0']).performClick();
	}

	/** How many dots, from the left, show feelpass; the others must show openpass. */
	static int filled(View root) {
		int n = 0;
		for (int i = 0; i < 4; i++) {
			int res = shadowOf(((ImageView) root.findViewById(DOTS[i])).getDrawable()).getCreatedFromResId();
			// Requires the filled dots to come first: feelpass, feelpass, openpass, openpass gives
			// 2, while feelpass, openpass, feelpass fails at the third dot, where n is 1.
			if (res == R.drawable.feelpass) assertEquals(n++, i);
			else assertEquals(R.drawable.openpass, res);
		}
		return n;
	}

	static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/** Paused frames wait for the clock: a short step lets a traversal run and the posted check after it. */
	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static String next(Activity a) {
		// Takes the next started intent off the shadow's queue, so a second call sees the one
		// after it.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void createPinSavesItRestartsServiceAndOpensMenu() {
		ActivityCreateKeypad a = Robolectric.buildActivity(ActivityCreateKeypad.class).setup().get();
		set(a, R.id.password, "1234");
		set(a, R.id.passwordconfirm, "1243");
		a.findViewById(R.id.ok).performClick();
		// A confirm that differs is refused with a toast; nothing is saved and no screen opens.
		assertEquals(a.getString(R.string.password_try_again), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs("MY_PREFS").contains("password"));
		assertNull(shadowOf(a).getNextStartedActivity());

		set(a, R.id.passwordconfirm, "1234");
		a.findViewById(R.id.ok).performClick();
		assertEquals("1234", prefs("MY_PREFS").getString("password", null));
		assertTrue(prefs("melsara.preferences").getBoolean("service_enabled", false));
		// Saving also turns the service on and starts MainService before the main menu opens.
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), next(a));
	}

	@Test
	public void changePinNeedsOldPinAndMatchingNonEmptyNewOnes() {
		prefs("MY_PREFS").edit().putString("password", "1234").commit();
		ActivityChangeKeypad a = Robolectric.buildActivity(ActivityChangeKeypad.class).setup().get();
		// Refused in turn: a wrong old PIN, new PINs that differ, and an empty new PIN.
		String[][] refused = {{"1111", "5555", "5555"}, {"1234", "5555", "5556"}, {"1234", "", ""}};
		for (String[] t : refused) {
			set(a, R.id.passwordold, t[0]);
			set(a, R.id.passwordnew, t[1]);
			set(a, R.id.passwordnewconfirm, t[2]);
			a.findViewById(R.id.ok).performClick();
			assertEquals("1234", prefs("MY_PREFS").getString("password", null));
			assertFalse(a.isFinishing());
		}
		// One toast for each refused try.
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals(a.getString(R.string.password_try_again), ShadowToast.getTextOfLatestToast());
		set(a, R.id.passwordold, "1234");
		set(a, R.id.passwordnew, "5555");
		set(a, R.id.passwordnewconfirm, "5556");
		a.findViewById(R.id.ok).performClick();
		// Joining the three fields checks in one step that the mismatch cleared all of them.
		assertEquals("", text(a, R.id.passwordold) + text(a, R.id.passwordnew) + text(a, R.id.passwordnewconfirm));

		set(a, R.id.passwordold, "1234");
		set(a, R.id.passwordnew, "5555");
		set(a, R.id.passwordnewconfirm, "5555");
		a.findViewById(R.id.ok).performClick();
		assertEquals("5555", prefs("MY_PREFS").getString("password", null));
		assertTrue(a.isFinishing());
	}

	@Test
	public void fourDigitsFillDotsAndGoToConfirm() {
		ActivityCreateKeypad2 a = Robolectric.buildActivity(ActivityCreateKeypad2.class).setup().get();
		assertEquals(0, filled(a.getWindow().getDecorView()));
		type(a.getWindow().getDecorView(), "70");
		assertEquals(2, filled(a.getWindow().getDecorView()));
		// After the first digits the label shows and the empty hint hides.
		assertEquals(View.VISIBLE, a.findViewById(R.id.password_label).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.empty_hint).getVisibility());
		assertNull(shadowOf(a).getNextStartedActivity());
		type(a.getWindow().getDecorView(), "93");
		assertEquals(4, filled(a.getWindow().getDecorView()));
		// The check after the fourth digit runs from the main looper, so the next screen starts
		// only once it idles; it gets the typed digits as new_password.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityConfirmKeypad.class.getName(), next.getComponent().getClassName());
		assertEquals("7093", next.getStringExtra("new_password"));
	}

	@Test
	public void confirmWrongShakesAndClearsThenRightStoresPin() {
		Intent in = new Intent(app, ActivityConfirmKeypad.class).putExtra("new_password", "7093");
		ActivityConfirmKeypad a = Robolectric.buildActivity(ActivityConfirmKeypad.class, in).setup().get();
		View root = a.getWindow().getDecorView();
		// Frames now wait for the clock, so the shake and the reset after it happen only as
		// idleFor moves time on.
		ShadowChoreographer.setPaused(true);
		type(root, "7094");
		idleFor(20);
		// A wrong PIN vibrates for 200 ms, shakes the dot row, shows the error toast and keeps all
		// four dots filled until the reset.
		assertEquals(200L, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertNotNull(a.findViewById(R.id.lout_dot).getAnimation());
		assertEquals(a.getString(R.string.error_password), ShadowToast.getTextOfLatestToast());
		assertEquals(4, filled(root));
		// 220 ms more lets the reset run: dots emptied, empty hint shown, no PIN saved.
		idleFor(220);
		assertEquals(0, filled(root));
		assertEquals(View.VISIBLE, a.findViewById(R.id.empty_hint).getVisibility());
		assertFalse(prefs("MY_PREFS").contains("password"));
		assertNull(shadowOf(a).getNextStartedActivity());

		// The matching PIN is stored, the service enabled and the main menu opened.
		type(root, "7093");
		idleFor(20);
		assertEquals("7093", prefs("MY_PREFS").getString("password", null));
		assertTrue(prefs("melsara.preferences").getBoolean("service_enabled", false));
		assertEquals(MainActivity.class.getName(), next(a));
	}

	UnlockScreenActivity lock(String pin) {
		prefs("MY_PREFS").edit().putString("password", pin).commit();
		UnlockScreenActivity a = Robolectric.buildActivity(UnlockScreenActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The lock is reached through the static lockView, which must be attached to a window
		// after setup.
		assertTrue(UnlockScreenActivity.lockView.isAttachedToWindow());
		return a;
	}

	@Test
	public void rightPinClosesLockAndRecordsUnlock() {
		// Starting the count at 4 lets the test see it become 5.
		prefs("melsara.preferences").edit().putInt("count_unlock", 4).commit();
		UnlockScreenActivity a = lock("2580");
		View lockView = UnlockScreenActivity.lockView;
		// With no chosen background the default bg5 drawable is used.
		assertEquals(R.drawable.bg5, shadowOf(background()).getCreatedFromResId());
		type(lockView, "258");
		assertEquals(3, filled(lockView));
		type(lockView, "0");
		shadowOf(Looper.getMainLooper()).idle();
		// The fourth right digit finishes the activity, detaches the lock view and records the
		// time, state and count of the unlock.
		assertTrue(a.isFinishing());
		assertFalse(lockView.isAttachedToWindow());
		SharedPreferences p = prefs("melsara.preferences");
		// A default of -1 shows that the unlock wrote recent_unlock.
		assertNotEquals(-1, p.getInt("recent_unlock", -1));
		assertEquals("unlock", p.getString("current_state", null));
		assertEquals(5, p.getInt("count_unlock", 0));
	}

	@Test
	public void wrongPinShakesAndClearsLock() {
		UnlockScreenActivity a = lock("2580");
		View lockView = UnlockScreenActivity.lockView;
		ShadowChoreographer.setPaused(true);
		type(lockView, "2581");
		idleFor(20);
		// isVibrating holds only while the vibration lasts, so it is read just 20 ms in.
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertNotNull(lockView.findViewById(R.id.lout_dot).getAnimation());
		assertEquals(4, filled(lockView));
		idleFor(220);
		assertEquals(0, filled(lockView));
		assertFalse(a.isFinishing());
		assertTrue(lockView.isAttachedToWindow());
		// A wrong PIN writes no current_state and leaves the lock up.
		assertFalse(prefs("melsara.preferences").contains("current_state"));
	}

	static BitmapDrawable background() {
		// The lock's root background must be a BitmapDrawable for the bitmap and resource checks
		// below.
		return (BitmapDrawable) UnlockScreenActivity.lockView.findViewById(R.id.main_parent).getBackground();
	}

	@Test
	public void lockShowsChosenBackgroundCarrierWifiBatteryAndSignal() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi reported as connected, so the wifi icon must show.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkOperatorName("acme");
		// A bundled wallpaper name replaces bg5 with a decoded bitmap.
		prefs("MY_PREFS").edit().putString("imagebackground", "a1.jpg").commit();
		UnlockScreenActivity a = lock("2580");
		View v = UnlockScreenActivity.lockView;
		assertNotEquals(R.drawable.bg5, shadowOf(background()).getCreatedFromResId());
		assertTrue(background().getBitmap().getWidth() > 0);
		// The carrier name is shown in upper case.
		assertEquals("ACME", ((TextView) v.findViewById(R.id.txv_layout_lockscreen_network)).getText().toString());
		assertEquals(View.VISIBLE, v.findViewById(R.id.wifi_state).getVisibility());
		// Level 50 while charging must show 50% and the battery3z icon.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
		// The lock listens for the signal from resume to pause.
		shadowOf(tm).setSignalStrength(new SignalStrength() {
			// GSM strength 10 must pick the network3 icon.
			public int getGsmSignalStrength() {
				return 10;
			}
		});
		// Idle delivers the broadcast and the signal change before the views are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("50%", ((TextView) v.findViewById(R.id.txv_layout_lockscreen_bettery)).getText().toString());
		assertEquals(R.drawable.battery3z, shadowOf(((ImageView) v.findViewById(R.id.img_layout_lockscreen_bettery)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.network3, shadowOf(((ImageView) v.findViewById(R.id.img_layout_lockscreen_network)).getDrawable()).getCreatedFromResId());

		File file = new File(app.getCacheDir(), "bg.png");
		Bitmap.createBitmap(30, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
		// An empty wallpaper name with a device image path makes a new lock use the saved 30 by 60
		// PNG, recognised by its height.
		prefs("MY_PREFS").edit().putString("imagebackground", "").putString("deviceimagebackground", file.getPath()).commit();
		lock("2580");
		assertEquals(60, background().getBitmap().getHeight());
	}
}
