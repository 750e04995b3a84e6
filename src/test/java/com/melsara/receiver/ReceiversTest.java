/*
 * Robolectric tests of which services the app's broadcast receivers start on boot, on a custom
 * broadcast and after a package update. The outcome depends on the service-enabled flag and on
 * whether a pattern is stored. Each expectation is a list of class-and-action labels that send
 * collects.
 */
package com.melsara.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.melsara.TestSupport;
import com.melsara.main.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
	Application app = RuntimeEnvironment.getApplication();
	List<String> none = Arrays.asList();
	List<String> main = Arrays.asList("MainService null");

	/**
	 * Delivers the broadcast to the manifest's receivers as the system resolves them (Robolectric's
	 * own delivery drops the data schemes of manifest filters); returns the services started, as
	 * "class action".
	 */
	List<String> send(Intent intent) throws Exception {
		for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(intent, 0))
			((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app, intent);
		List<String> started = new ArrayList<String>();
		// Each getNextStartedService call removes the intent it returns, so the loop drains the
		// queue and the next send reports only new starts.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
			started.add(i.getComponent().getClassName().replaceAll(".*\\.", "") + " " + i.getAction());
		return started;
	}

	void enable(boolean on) {
		app.getSharedPreferences(MainActivity.servicePrefsName, 0).edit().putBoolean("service_enabled", on).commit();
	}

	@Test
	public void bootStartsServicesWhenEnabledAndCustomIntentStartsLock() throws Exception {
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		assertEquals(none, send(boot));
		enable(true);
		assertEquals(Arrays.asList("MainService null", "UnLockScreenService SCREEN_ON"), send(boot));
		assertEquals(Arrays.asList("UnLockScreenService SCREEN_ON", "UnLockScreenService SCREEN_ON"),
				send(new Intent("com.hpv.main.receiver.CUSTOM_INTENT")));
	}

	@Test
	public void packageUpdateStartsMainServiceOnlyWithPatternAndFlag() throws Exception {
		Intent replaced = new Intent(Intent.ACTION_MY_PACKAGE_REPLACED);
		// The older broadcast names the updated package in its data, so only this app's own
		// package counts; another package's name starts nothing.
		Intent legacy = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName()));
		enable(true);
		// The flag is on but no pattern is stored yet, and nothing starts, so both conditions are
		// needed.
		assertEquals(none, send(replaced));
		TestSupport.storePattern(app, 0, 4, 8);
		enable(false);
		assertEquals(none, send(replaced));
		assertEquals(none, send(legacy));
		enable(true);
		assertEquals(main, send(replaced));
		assertEquals(main, send(legacy));
		assertEquals(none, send(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:other.app"))));
	}
}
