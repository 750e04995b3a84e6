/*
 * Background service that, when service_enabled is true at creation, registers a receiver that
 * turns screen off and screen on broadcasts into SCREEN_OFF and SCREEN_ON start requests for
 * UnLockScreenService. It also schedules a repeating alarm that starts itself again every 60000
 * ms, which is INTERVAL_FIFTEEN_MINUTES of 900000 ms divided by 15. MainActivity writes the flag
 * before starting or stopping it, and onDestroy unregisters the receiver and cancels the alarm.
 */
package com.melsara.main.main;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;

import com.melsara.pattern.UnLockScreenService;

@SuppressWarnings("deprecation")
public class MainService extends Service {
	// preferences
	public static String servicePrefsName = "melsara.preferences";
	// preferences
	public static String prefsName = "MY_PREFS";
	public boolean serviceEnabled;

	private SharedPreferences servicePrefs;
	private SharedPreferences mainPrefs;
	BroadcastReceiver screenReceiver;
	int prefsMode = Context.MODE_PRIVATE;

	AlarmManager alarmManager;
	private PendingIntent alarmIntent;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		servicePrefs = getSharedPreferences(servicePrefsName, prefsMode);
		mainPrefs = getSharedPreferences(prefsName, prefsMode);
		// The flag is read only here, so a change made while the service runs takes effect only
		// when the service is created again.
		serviceEnabled = servicePrefs.getBoolean("service_enabled", false);
		if (serviceEnabled == true) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.setPriority(800);
			screenReceiver = new ReceiverUnLockScreen(this);
			this.registerReceiver(screenReceiver, filter);
		}

		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(getApplicationContext(), MainService.class);

		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The same intent and request code 0 yield the same PendingIntent each time, so a new
		// onCreate replaces the alarm rather than adding one, and the cancel in onDestroy matches
		// it.
		alarmIntent = PendingIntent.getService(this, 0, intent, 0);
		// restart this service every minute
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), AlarmManager.INTERVAL_FIFTEEN_MINUTES / 15, alarmIntent);
	}

	/**
	 * Forwards screen events unless state in the MY_PREFS file suppresses them; boot completion
	 * restarts both services when enabled, and a custom action always sends an unlock request.
	 */
	public class ReceiverUnLockScreen extends BroadcastReceiver {

		private MainService service;
		public String prefsName = "MY_PREFS";
		int prefsMode = Context.MODE_PRIVATE;
		private SharedPreferences screenPrefs;
		private SharedPreferences bootPrefs;

		private ReceiverUnLockScreen(MainService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			screenPrefs = context.getSharedPreferences(prefsName, prefsMode);
			Boolean incomming_state = screenPrefs.getBoolean("incomming_state", false);

			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				if (incomming_state == false) {
					long incomming_recent = screenPrefs.getLong("incomming_recent", 0);
					long current_time = System.currentTimeMillis();
					long delay = current_time - incomming_recent;
					// Events within 2000 ms after incomming_recent are skipped: with
					// incomming_recent at 10000 and the clock at 11500, the delay of 1500
					// suppresses the event, while at 12000 it passes. A clock earlier than the
					// stored time also passes, and the default of 0 lets events through.
					if (delay >= 2000 || current_time < incomming_recent)
						unlockScreen(context);
				}
			}

			else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				if (incomming_state == false) {
					long incomming_recent = screenPrefs.getLong("incomming_recent", 0);
					long current_time = System.currentTimeMillis();
					long delay = current_time - incomming_recent;
					if (delay >= 2000 || current_time < incomming_recent)
						lockScreen(context);
				}
			}

			else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
				bootPrefs = context.getSharedPreferences(servicePrefsName, prefsMode);
				// Reads service_enabled from the service preferences, not the screen preferences,
				// so it matches what MainActivity writes.
				Boolean serviceEnabled = bootPrefs.getBoolean("service_enabled", false);

				if (serviceEnabled == true) {

					Intent i = new Intent(context, MainService.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startService(i);

					Intent mUnLockScreenService = new Intent(context, UnLockScreenService.class);
					mUnLockScreenService.setAction("SCREEN_ON");
					context.startService(mUnLockScreenService);
				}
			}

			else if (intent.getAction().equals("com.securesolution.app.lockscreen.receiver.CUSTOM_INTENT")) {
				unlockScreen(context);
			}
		}

		private void lockScreen(Context context) {
			Intent mUnLockScreenService = new Intent(context, UnLockScreenService.class);
			mUnLockScreenService.setAction("SCREEN_OFF");
			context.startService(mUnLockScreenService);
		}

		private void unlockScreen(Context context) {
			Intent mUnLockScreenService = new Intent(context, UnLockScreenService.class);
			mUnLockScreenService.setAction("SCREEN_ON");
			context.startService(mUnLockScreenService);
		}
	}

	@Override
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startid) {
		// START_STICKY asks the system to recreate the service after killing it, without
		// redelivering the intent.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Errors from unregistering or cancelling are caught and ignored so teardown always
		// finishes.
		try {
			// No receiver was registered when the service was created disabled; the alarm is
			// cancelled either way.
			if (screenReceiver != null)
				unregisterReceiver(screenReceiver);
			if (alarmManager != null) {
				alarmManager.cancel(alarmIntent);
			}
		} catch (Exception e) {

		}

	}
}
