package unnamed;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers of the pattern lock service: keeping the system keyguard out of the way while the
 * pattern lock shows, recording an unlock, and counting events.
 */
public class ServiceHelper {
	private static KeyguardManager.KeyguardLock keyguardLock;

	/** Takes a fresh keyguard lock. */
	public static void resetLock(Context context) {
		KeyguardManager keyguardManager = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		keyguardLock = keyguardManager.newKeyguardLock("pattern_lock");
	}

	/** true disables the system keyguard while the pattern lock shows; false enables it again. */
	public static void setLockEnabled(Context context, boolean enabled) {
		if (keyguardLock == null)
			resetLock(context);
		if (enabled)
			keyguardLock.disableKeyguard();
		else
			keyguardLock.reenableKeyguard();
	}

	/**
	 * Records the unlock time in seconds of the day, as the keypad lock does, so that the keypad
	 * lock does not follow at once.
	 */
	public static void notifyUnlocked(Context context) {
		Calendar cal = Calendar.getInstance();
		int allSecOfDay = cal.get(Calendar.HOUR_OF_DAY) * 3600 + cal.get(Calendar.MINUTE) * 60
				+ cal.get(Calendar.SECOND);
		SharedPreferences prefs = context.getSharedPreferences("melsara.preferences",
				Context.MODE_PRIVATE);
		prefs.edit().putInt("recent_unlock", allSecOfDay).commit();
	}

	/** Counts one more event under key. */
	public static void recordEvent(SharedPreferences prefs, String key) {
		prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).commit();
	}

	/**
	 * True once the event under key has been counted count times and the ISO date (UTC, as
	 * "2017-01-25T09:27:37Z") has passed.
	 */
	public static boolean isEventDue(SharedPreferences prefs, String key, int count, String isoDate) {
		if (prefs.getInt(key, 0) < count)
			return false;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return new Date().after(format.parse(isoDate));
		} catch (ParseException e) {
			return false;
		}
	}
}
