/*
 * Robolectric tests of the lock screen service, which attaches its lock view straight to the
 * window manager rather than showing an activity. Helpers find that view among the window manager
 * shadow's attached views, start a service by running only its create step, and sample the
 * background image. Tests cover styled texts and backgrounds read from shared preferences,
 * unlocking, clearing a wrong pattern, removal during calls, and the banner against the unlock
 * count.
 */
package com.melsara.pattern;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsara.TestSupport;
import com.melsara.main.main.MainActivity;
import com.melsara.pattern.photo.R;
import com.melsara.widget.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.ServiceHelper;

@RunWith(RobolectricTestRunner.class)
public class UnlockScreenServiceTest {
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = app.getSharedPreferences(MainActivity.prefsName, 0);

	List<View> views() {
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	/**
	 * Returns the last attached view holding a pattern grid, or null when there is none; several
	 * tests start the service more than once, each adding its own view.
	 */
	View lock() {
		View lock = null;
		for (View v : views())
			if (v.findViewById(R.id.pattern) != null)
				lock = v;
		return lock;
	}

	/**
	 * Only create runs, so the lock view must already be attached once create returns.
	 */
	UnLockScreenService start() {
		return Robolectric.buildService(UnLockScreenService.class).create().get();
	}

	int backgroundColor() {
		Bitmap b = ((BitmapDrawable) ((ImageView) lock().findViewById(R.id.img_unlock)).getDrawable()).getBitmap();
		// The mask drops alpha so expected colours are plain RGB; a pixel of 0xFF00FF00 compares
		// as 0x00FF00.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xFFFFFF;
	}

	@Test
	public void lockShowsStyledTextAndStoredPatternUnlocks() {
		TestSupport.storePattern(app, 0, 1, 2, 5);
		prefs.edit().putString("KEY_DATE_FORMAT_TEXT", "yyyy").putInt("KEY_DATE_TEXT_COLOR", 0xFF00FF00)
				.putString("KEY_CUSTOM_TEXT_CONTENT", "Hello").putInt("KEY_CUSTOM_TEXT_SIZE", 30)
				.putInt("KEY_CLOCK_TEXT_COLOR", 0xFFFF0000).commit();
		UnLockScreenService service = start();
		View lock = lock();
		TextView date = (TextView) lock.findViewById(R.id.datetime);
		assertEquals(new SimpleDateFormat("yyyy").format(new Date()), date.getText().toString());
		assertEquals(0xFF00FF00, date.getCurrentTextColor());
		assertEquals(0xFFFF0000, ((TextView) lock.findViewById(R.id.digitalClock)).getCurrentTextColor());
		TextView custom = (TextView) lock.findViewById(R.id.custom_text);
		assertEquals("Hello", custom.getText().toString());
		assertEquals(30f, custom.getTextSize(), 0.01f);
		// No background preference is set here; the default background's centre reads as this
		// value, the same one the missing-file case expects.
		assertEquals(0x1A237E, backgroundColor());

		// A correct draw tears everything down: every view leaves the window manager, the service
		// stops itself, phone-state listening ends, and the state, unlock count and recent-unlock
		// entry are written.
		TestSupport.draw((LockPatternView) lock.findViewById(R.id.pattern), 0, 1, 2, 5);
		assertTrue(views().isEmpty());
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).getEventFlags());
		assertEquals("unlock", prefs.getString("current_state", null));
		assertEquals(1, prefs.getInt("KEY_NUMBER_UNLOCK_APPEAR", 0));
		assertTrue(app.getSharedPreferences(MainActivity.servicePrefsName, 0).contains("recent_unlock"));
	}

	@Test
	public void wrongPatternIsClearedAfterASecond() {
		TestSupport.storePattern(app, 0, 1, 2, 5);
		start();
		LockPatternView pattern = (LockPatternView) lock().findViewById(R.id.pattern);
		TestSupport.draw(pattern, 0, 4, 8);
		// After 900 ms the three wrong cells still show; the next 100 ms, reaching one second,
		// clear them while the lock stays up and the count stays 0.
		shadowOf(Looper.getMainLooper()).idleFor(900, TimeUnit.MILLISECONDS);
		assertEquals(3, pattern.getPattern().size());
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		assertTrue(pattern.getPattern().isEmpty());
		assertNotNull(lock());
		assertEquals(0, prefs.getInt("KEY_NUMBER_UNLOCK_APPEAR", 0));
	}

	@Test
	public void backgroundIsAssetElseDeviceFileElseA1() throws Exception {
		prefs.edit().putString("imagebackground", "a2.jpg").commit();
		start();
		assertEquals(0x4A148C, backgroundColor());

		File file = new File(app.getFilesDir(), "bg.png");
		Bitmap green = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
		green.eraseColor(0xFF00FF00);
		FileOutputStream out = new FileOutputStream(file);
		green.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		prefs.edit().putString("imagebackground", "").putString("deviceimagebackground", file.getPath()).commit();
		start();
		assertEquals(0x00FF00, backgroundColor());

		// A path to no file makes the service fall back to the same background as when nothing is
		// set.
		prefs.edit().putString("deviceimagebackground", file.getPath() + ".missing").commit();
		start();
		assertEquals(0x1A237E, backgroundColor());
	}

	@Test
	public void ringingOrAnsweredCallRemovesLock() {
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		for (int state : new int[] { TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK }) {
			// Each pass resets to idle before starting so the lock appears, then switches call
			// state and runs queued main-looper work so the change reaches the service.
			shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
			start();
			assertNotNull(lock());
			shadowOf(telephony).setCallState(state);
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(lock());
		}
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp")
	public void bannerIsSetUpOnlyOnceTheUnlockCountIsReached() {
		// At a count of 99 the banner view is visible; at 100 it is gone, and isEventDue with that
		// count and the given timestamp reports false.
		prefs.edit().putInt("KEY_NUMBER_UNLOCK_APPEAR", 99).commit();
		start();
		assertEquals(View.VISIBLE, lock().findViewById(R.id.adView).getVisibility());
		prefs.edit().putInt("KEY_NUMBER_UNLOCK_APPEAR", 100).commit();
		start();
		assertEquals(View.GONE, lock().findViewById(R.id.adView).getVisibility());
		assertFalse(ServiceHelper.isEventDue(prefs, "KEY_NUMBER_UNLOCK_APPEAR", 100, "2999-01-01T00:00:00Z"));
	}
}
