package com.melsara.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melsara.main.main.MainService;
import com.melsara.widget.Point;

import java.util.List;

import unnamed.ObjectStore;
import unnamed.PatternData;
import unnamed.PrefKeys;

/**
 * Starts the main service when this receiver is triggered.
 * It starts the service only if the pattern has been set and the service
 * was left on by the user when he last used the program.
 */
public class PackageReceiver extends BroadcastReceiver {

	public static String prefsName = "MY_PREFS";
	public static String prefsFileName = "melsara.preferences";
	private static SharedPreferences prefs;
	static int prefsMode = Context.MODE_PRIVATE;

	@Override
	public void onReceive(Context context, Intent intent) {
		startServiceIfEnabled(context);
	}

	/**
	 * Reads both the "service_enabled" flag and the stored pattern; the main service starts only
	 * when both are present.
	 */
	private static void startServiceIfEnabled(final Context c) {
		// Cached in a static field, so every call replaces the previous preferences handle.
		prefs = c.getSharedPreferences(prefsFileName, prefsMode);
		final List<Point> savedPattern = loadSavedPattern(c);

		// Recreate the service if the pattern has been defined already and the
		// service was left in started state.
		if (savedPattern != null
				&& prefs.getBoolean("service_enabled", false))
			startMainService(c);
	}

	/**
	 * Starts MainService from a receiver context; the new-task flag is carried on the intent.
	 */
	private static void startMainService(Context c) {
		// Start the main service
		Intent i = new Intent(c, MainService.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		c.startService(i);
	}

	/**
	 * Returns null when no pattern object is stored, which startServiceIfEnabled treats as
	 * "pattern not set".
	 */
	private static List<Point> loadSavedPattern(Context c) {
		// The pattern is read from a separate ObjectStore, not from prefsFileName.
		PatternData patternData = ObjectStore.open(c, PrefKeys.PATTERN_STORE, Context.MODE_PRIVATE)
				.get(PrefKeys.PATTERN_KEY, PatternData.class);
		if (patternData == null)
			return null;

		return patternData.getPoints();
	}

	/**
	 * Restarts the main service when the broadcast concerns this app's own
	 * package.
	 */
	public static class LegacyUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Package broadcasts carry the package name in the data URI; without it there is
			// nothing to compare.
			if (intent == null || intent.getData() == null)
				return;

			// The scheme-specific part of a "package:" URI is the package name, so only this app's
			// own package events pass.
			if (context.getPackageName().equals(
					intent.getData().getSchemeSpecificPart()))
				startServiceIfEnabled(context);
		}
	}
}
