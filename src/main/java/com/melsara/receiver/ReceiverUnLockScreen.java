/*
 * Handles two broadcasts. After boot, it starts the main service and the unlock screen service,
 * but only if the stored service_enabled flag is true. On the custom action, it starts only the
 * unlock screen service.
 */
package com.melsara.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.melsara.main.main.MainService;
import com.melsara.pattern.UnLockScreenService;

public class ReceiverUnLockScreen extends BroadcastReceiver {
	private SharedPreferences prefs;
	private SharedPreferences prefsCache;
	public static String prefsName = "MY_PREFS";
	public static String prefsFileName = "melsara.preferences";
	int prefsMode = Context.MODE_PRIVATE;

	@Override
	public void onReceive(final Context context, Intent intent) {

		prefsCache = context.getSharedPreferences(prefsFileName, prefsMode) ;

		if ("android.intent.action.BOOT_COMPLETED".equals(intent
				.getAction())) {
			Log.d("ACTION", "BOOT_COMPLETED");
			prefs = context.getSharedPreferences(prefsFileName, prefsMode);
			// The flag defaults to false, so when no preference has been saved, nothing starts
			// after boot.
			if (prefs.getBoolean("service_enabled", false)) {
				// Start the main service
				Intent in = new Intent(context, MainService.class);
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startService(in);

				// Start the lock screen service
				startUnlockService(context);
			}
		} else if (intent.getAction().equals(
				"com.hpv.main.receiver.CUSTOM_INTENT")) {
			startUnlockService(context);
		}

	}

	/**
	 * Starts the unlock screen service with the SCREEN_ON action, the same request KeypadReceiver
	 * sends.
	 */
	private void startUnlockService(Context context) {
		Intent in = new Intent(context, UnLockScreenService.class);
		in.setAction("SCREEN_ON");
		context.startService(in);
	}
}
