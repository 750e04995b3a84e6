/*
 * Tests for the "Screen Off" launcher shortcut, which is tied to device admin. When admin is
 * granted or removed, DeviceReceiver opens MainActivity, and the menu broadcasts a launcher
 * install or uninstall request whose target is HomeActivity. HomeActivity, opened by that
 * shortcut, asks for admin when none is active and otherwise locks the device. shortcutRequest
 * checks the broadcast's shape for all three tests.
 */
package com.melsara.main.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;

import com.melsara.pattern.photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenOffTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The same component is handed to the receiver and is expected inside HomeActivity's add-admin
	 * request.
	 */
	private final ComponentName admin = new ComponentName(app, DeviceReceiver.class);

	/** The last broadcast sent; it must be a launcher shortcut request for HomeActivity. */
	private Intent shortcutRequest(String action) {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Only the last broadcast is read, so this must run right after the step that sends the
		// request.
		Intent request = sent.get(sent.size() - 1);
		assertEquals(action, request.getAction());
		assertEquals("Screen Off", request.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent target = request.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(HomeActivity.class.getName(), target.getComponent().getClassName());
		return target;
	}

	/** The system tells the receiver of the admin change; the menu it opens then runs. */
	private void adminChanged(String action) {
		// The receiver is called directly with the admin component set, as the system would
		// deliver the change.
		new DeviceReceiver().onReceive(app, new Intent(action).setComponent(admin));
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		// The receiver only opens the menu; the menu has to run for the shortcut broadcast to be
		// sent.
		Robolectric.buildActivity(MainActivity.class, open).setup();
	}

	@Test
	public void adminGrantedAddsScreenOffShortcut() {
		adminChanged(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED);
		Intent target = shortcutRequest("com.android.launcher.action.INSTALL_SHORTCUT");
		// The "turn_off" extra marks a launch from the shortcut, as opposed to a plain start of
		// HomeActivity.
		assertEquals("turn_off", target.getStringExtra("turn_off"));
	}

	@Test
	public void adminRemovedRemovesShortcut() {
		adminChanged(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED);
		shortcutRequest("com.android.launcher.action.UNINSTALL_SHORTCUT");
		assertEquals(app.getString(R.string.disableAdmin_sucess), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shortcutLocksScreenOrAsksForAdmin() {
		Robolectric.buildActivity(MainActivity.class).setup().get().createShortcut();
		Intent shortcut = shortcutRequest("com.android.launcher.action.INSTALL_SHORTCUT");
		KeyguardManager keyguard = app.getSystemService(KeyguardManager.class);

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shortcut).setup().get();
		// With no active admin, the shortcut asks for DeviceReceiver to be made admin, does not
		// lock, and finishes.
		Intent ask = shadowOf(home).getNextStartedActivity();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
		assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		assertFalse(keyguard.isKeyguardLocked());
		assertTrue(home.isFinishing());

		shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
		// Even with admin active, a plain launch without the shortcut's extra only finishes and
		// does not lock.
		home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
		assertFalse(keyguard.isKeyguardLocked());
		assertTrue(home.isFinishing());
		home = Robolectric.buildActivity(HomeActivity.class, shortcut).setup().get();
		// With admin active and the shortcut intent, the keyguard reports locked and no admin
		// request is started.
		assertTrue(keyguard.isKeyguardLocked());
		assertNull(shadowOf(home).getNextStartedActivity());
		assertTrue(home.isFinishing());
	}
}
