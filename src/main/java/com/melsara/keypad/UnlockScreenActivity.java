/*
 * Shows a PIN lock screen by inflating a layout and adding it through the window manager as a
 * full-screen, portrait system window above other apps, and closes it once the typed digits match
 * the stored password. onCreate chooses a background from preferences, wires the keypad through
 * onScreenReady and registers power receivers. Those power receivers and onResume register a
 * battery receiver that redraws the battery icon. onResume also starts a signal listener that
 * redraws the network icon in the same overlay. On unlock, checkPassword stores the time of day in
 * seconds, and a new instance created within two seconds of that closes at once. onDestroy
 * unregisters the receivers and removes the overlay.
 */
package com.melsara.keypad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.melsara.pattern.photo.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Calendar;

public class UnlockScreenActivity extends Activity {

	/**
	 * Static so the inner receivers and the signal listener can reach the overlay; it must be
	 * inflated in onCreate before any of them update icons, and onDestroy detaches it.
	 */
	public static ViewGroup lockView;

	/**
	 * Preferences file holding the password, the two background choices and the saved screen-off
	 * timeout; unlock times and counts live in a second file.
	 */
	public static String prefsName = "MY_PREFS";
	/**
	 * 15000 ms, that is 15 seconds, written to the system screen-off timeout while the lock screen
	 * is up.
	 */
	public static int defaultScreenOffTimeout = 15000;

	/**
	 * Only read by onOptionsItemSelected to step one page forward or back.
	 */
	public ViewPager pager;

	Context context;

	AdView adView;

	/**
	 * Digits typed so far; created in onScreenReady and shared with DigitButtons, compared by
	 * checkPassword and emptied in place by resetInputTask.
	 */
	private StringBuilder input;
	private int inputCount;

	private SharedPreferences appPrefs;
	private SharedPreferences prefs;

	private WindowManager windowManager;

	ImageView dot1;
	ImageView dot2;
	ImageView dot3;
	ImageView dot4;

	TextView hintText;

	/**
	 * Number of dots and of digits; a wrong PIN only triggers the shake when the input reaches
	 * this length.
	 */
	private int passLength = 4;
	int PRIVATE_MODE = MODE_PRIVATE;
	boolean flagUnused = false;

	// unused
	private int lockSeconds;
	private int retryDelay;
	private int[] dotColors;

	private int hitCount;
	private int missCount;
	public int unlockCount;
	/**
	 * Ads load only once the stored unlock count reaches this value; checkPassword writes a new
	 * count only while the count is at most 500, so the stored count stops at 501.
	 */
	public int maxUnlockCount = 500;
	public boolean soundOn;

	String spare1 = "None";
	String spare2 = "None";
	String spare3 = "None";
	String spare4 = "None";
	String spare5 = "None";
	String spare6 = "None";
	String spare7 = "None";
	String spare8 = "None";
	String spare9 = "None";
	String spare10 = "None";
	String spare11 = "None";
	String spare12 = "None";
	String spare13 = "None";
	String spare14 = "None";
	String spare15 = "None";
	String spare16 = "None";
	String spare17 = "None";
	String spare18 = "None";
	String spare19 = "None";
	String spare20 = "None";

	/**
	 * Sets starting values; soundOn is later replaced by the "sound_on" preference in onCreate.
	 */
	public UnlockScreenActivity() {
		// unused
		lockSeconds = 60;
		retryDelay = 30;
		dotColors = new int[] { Color.BLUE, Color.RED, Color.GREEN, Color.CYAN };

		hitCount = 0;
		missCount = 0;
		unlockCount = 0;
		soundOn = true;

	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("HANV", "VAO unlock pass code");
		super.onCreate(savedInstanceState);
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);
		// Seconds since midnight, e.g. 13:05:07 gives 13*3600 + 5*60 + 7 = 47107.
		int allSecOfDay = hour * 3600 + min * 60 + sec;
		prefs = getSharedPreferences("melsara.preferences", PRIVATE_MODE);
		// -1 means no unlock time has been stored yet.
		int recentUnlock = prefs.getInt("recent_unlock", -1);
		soundOn = prefs.getBoolean("sound_on", true);
		// close right away if the screen was unlocked less than two seconds ago
		if (recentUnlock != -1 && allSecOfDay > recentUnlock
				&& allSecOfDay - recentUnlock < 2) {
			// With an unlock stored at 47107 and this check at 47108, the difference is 1, so the
			// activity closes without showing the lock. At 47107 itself, or after midnight when
			// the value is smaller, the strict greater-than fails and the lock is shown.
			this.finish();
		} else {

			// Read here because onCreate uses it later to decide whether to load the ad.
			unlockCount = prefs.getInt("count_unlock", 0);

			context = this;
			// update screen off timeout
			try {
				// Writing system settings can throw without the settings permission; the exception
				// is swallowed and the old timeout stays in force.
				Settings.System.putInt(getContentResolver(),
						Settings.System.SCREEN_OFF_TIMEOUT,
						defaultScreenOffTimeout);
			} catch (Exception e) {
			}

			windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			// Inflated with no parent because it is attached to the window manager, not to the
			// activity's content view.
			lockView = (ViewGroup) LayoutInflater.from(this).inflate(
					R.layout.activity_unlock, null);
			RelativeLayout mainView = (RelativeLayout) lockView
					.findViewById(R.id.main_parent);

			// set the fullscreen background

			appPrefs = getSharedPreferences(prefsName, PRIVATE_MODE);
			// Name of a bundled asset under "wallpaper/"; the "deviceimagebackground" entry
			// instead holds a file path on the device.
			String imgPath = appPrefs.getString("imagebackground", "");

			{

				// Registered once here; each power change re-registers batteryReceiver so the
				// charging icon refreshes right away.
				registerReceiver(powerConnectReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
				registerReceiver(powerDisconnectReceiver, new IntentFilter(
						Intent.ACTION_POWER_DISCONNECTED));
			

			/*to show network name*/
			TextView carrier = (TextView) lockView.findViewById(R.id.txv_layout_lockscreen_network);
			carrier.setText(getCarrierName());

			/*to show the wifi sign*/
			ImageView wifi = (ImageView) lockView.findViewById(R.id.wifi_state);
			if (this.isWifiConnected()) {
				wifi.setVisibility(View.VISIBLE);
			} else {
				wifi.setVisibility(View.GONE);
			}

			// applying the background paper
			String deviceImgPath = appPrefs.getString(
					"deviceimagebackground", "");
			// The asset is used only when it is set and the device path is empty, and the device
			// image only when the reverse holds; both set or both empty fall back to bg5.
			if (!imgPath.equals("")
					&& deviceImgPath.equalsIgnoreCase("")) {

				try {

					mainView.setBackgroundDrawable(Drawable
							.createFromStream(
									getAssets().open("wallpaper/" + imgPath),
									null));
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
			 else if (!deviceImgPath.equalsIgnoreCase("")
					&& imgPath.equals("")) {

				// Screen size in pixels is the upper bound for scaling the device image.
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int height = metrics.heightPixels;
				int width = metrics.widthPixels;

				Bitmap bitmap = decodeScaledBitmap(this,
						Uri.fromFile(new File(deviceImgPath)), width, height);
				// decodeScaledBitmap returns null on any failure, so an unreadable file also falls
				// back to bg5.
				if (bitmap != null)
					mainView.setBackgroundDrawable(new BitmapDrawable(
							getResources(), bitmap));
				else
					mainView.setBackgroundResource(R.drawable.bg5);
			} else {
				mainView.setBackgroundResource(R.drawable.bg5);
			}
			}
			// Applied first to the activity's own window as a translucent system alert that lets
			// outside touches through. The same object is then reconfigured below for the overlay.
			LayoutParams mLayoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
					LayoutParams.TYPE_SYSTEM_ALERT,
					LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | LayoutParams.FLAG_NOT_TOUCH_MODAL,
					PixelFormat.TRANSLUCENT);
			// The overlay is added through this application-context window manager, and onDestroy
			// removes it through the same field.
			windowManager = (WindowManager) getApplicationContext()
					.getSystemService(WINDOW_SERVICE);

			this.getWindow().setAttributes(mLayoutParams);

			// attach the lock view as a portrait, full screen system window
			mLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			mLayoutParams.width = LayoutParams.MATCH_PARENT;
			mLayoutParams.height = LayoutParams.MATCH_PARENT;
			mLayoutParams.format = PixelFormat.OPAQUE;
			// The system error type is drawn above the system alert layer and needs the system
			// alert window permission.
			mLayoutParams.type = LayoutParams.TYPE_SYSTEM_ERROR;
			// secure is true, so on API 14 and above this asks for hardware acceleration, full
			// screen and layout in screen.
			mLayoutParams.flags = getWindowFlags(this, true);
			windowManager.addView(lockView, mLayoutParams);

			// Called after lockView is inflated because it looks up the dots and keypad inside
			// that view.
			onScreenReady();
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int width = metrics.widthPixels;
			int height = metrics.heightPixels;
			// Ads appear only on screens of at least 480x800 pixels and only after maxUnlockCount
			// unlocks.
			if (width >= 480 && height >= 800) { // just check small device or
													// large
				if (unlockCount >= this.maxUnlockCount) {
					loadAd();
				}

			}

		}
	}

	public String getCarrierName() {
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Upper-cased operator name; shows as empty text when the device reports no operator.
		return telManager.getNetworkOperatorName().toUpperCase();

	}

	/**
	 * Reads the Wi-Fi network's connected state; onCreate uses it to show or hide the Wi-Fi icon
	 * once.
	 */
	public Boolean isWifiConnected() {
		ConnectivityManager connManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (mWifi.isConnected()) {
			return true;
		}

		return false;
	}

	/**
	 * Picks one of six icons by level, with a "z" variant while charging; for example level 40 is
	 * above 35 and at most 55, so it gets battery3, or battery3z when charging. Needs lockView, so
	 * it throws if the overlay is not inflated.
	 */
	public void updateBattery(int level, boolean charging) {
		TextView percentText = (TextView) lockView
				.findViewById(R.id.txv_layout_lockscreen_bettery);
		percentText.setText(String.valueOf(level) + "%");

		ImageView percentImg = (ImageView) lockView
				.findViewById(R.id.img_layout_lockscreen_bettery);
		if (level <= 15) {
			if (charging)
				percentImg.setImageDrawable(getResources().getDrawable(
						R.drawable.battery1z));
			else
				percentImg.setImageDrawable(getResources().getDrawable(
						R.drawable.battery1));

		} else if (level <= 35) {
			if (charging)
				percentImg.setImageDrawable(getResources().getDrawable(
						R.drawable.battery2z));
			else
				percentImg.setImageDrawable(getResources().getDrawable(
						R.drawable.battery2));
		} else if (level <= 55) {
			if (charging)
				percentImg.setImageDrawable(getResources().getDrawable(
						R.drawable.battery3z));
			else
				percentImg.setImageDrawable(getResources().getDrawable(
						R.drawable.battery3));
		} else if (level <= 80) {
			if (charging)
				percentImg.setImageDrawable(getResources().getDrawable(
						R.drawable.battery4z));
			else
				percentImg.setImageDrawable(getResources().getDrawable(
						R.drawable.battery4));
		} else if (level <= 95) {
			if (charging)
				percentImg.setImageDrawable(getResources().getDrawable(
						R.drawable.battery5z));
			else
				percentImg.setImageDrawable(getResources().getDrawable(
						R.drawable.battery5));
		} else {
			if (charging)
				percentImg.setImageDrawable(getResources().getDrawable(
						R.drawable.battery6z));
			else
				percentImg.setImageDrawable(getResources().getDrawable(
						R.drawable.battery6));
		}
	}

	/* trigger when service battery changed. */
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current state
		// at once. The receiver then unregisters itself, so each registration yields exactly one
		// refresh. A full battery counts as charging, a missing level reads as 0, and errors from
		// updateBattery are swallowed.
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("kunkun_fix", "mBatInfoReceiver");
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
					|| status == BatteryManager.BATTERY_STATUS_FULL;
			try {
				updateBattery(level, isCharging);
			} catch (Exception ex) {

			}
			unregisterReceiver(batteryReceiver);
		}
	};
	private BroadcastReceiver powerConnectReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			registerReceiver(batteryReceiver, new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED));
		}

	};
	private BroadcastReceiver powerDisconnectReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			registerReceiver(batteryReceiver, new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED));
		}

	};

	@Override
	@SuppressWarnings("deprecation")
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Wires the keypad of the attached lock view: each digit fills a dot, and the fourth digit
	 * checks the PIN.
	 */
	public void onScreenReady() {
		input = new StringBuilder();
		dot1 = (ImageView) lockView.findViewById(R.id.dot1);
		dot2 = (ImageView) lockView.findViewById(R.id.dot2);
		dot3 = (ImageView) lockView.findViewById(R.id.dot3);
		dot4 = (ImageView) lockView.findViewById(R.id.dot4);
		hintText = (TextView) lockView.findViewById(R.id.password_label);
		// Hands DigitButtons the shared input buffer, the PIN length, a callback that redraws the
		// dots and the task that runs checkPassword.
		DigitButtons.bind(lockView, input, passLength, new DigitButtons.Dots() {
			// Forwards to the activity's updateDots so DigitButtons needs no reference to this
			// class.
			public void updateDots(Integer count) {
				UnlockScreenActivity.this.updateDots(count);
			}
		}, checkPasswordTask);
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		Log.d("menu", "menu");
		// Returning false keeps the options menu from being shown.
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		Log.d("menu", "menu");
		return false;
	}

	/**
	 * Next and previous move the pager by one page; the home item is consumed without any action.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
		case R.id.action_next:
			pager.setCurrentItem(pager.getCurrentItem() + 1);
			break;

		case R.id.action_previous:
			pager.setCurrentItem(pager.getCurrentItem() - 1);
			break;

		case android.R.id.home:
			break;

		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		return retVal;
	}

	/**
	 * Keeps the banner hidden until an ad loads. When an ad is opened, the listener stores the
	 * time of day in seconds under "recent_open_banner" before calling the view's c method. The
	 * emulator and one fixed device id are registered as test devices.
	 */
	private void loadAd() {
		adView = (AdView) lockView.findViewById(R.id.adView);
		adView.setVisibility(View.GONE);
		adView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}

			@Override
			public void onAdOpened() {

				if (adView != null) {
					Calendar cal = Calendar.getInstance();
					int hour = cal.get(Calendar.HOUR_OF_DAY);
					int min = cal.get(Calendar.MINUTE);
					int sec = cal.get(Calendar.SECOND);
					int allSecOfDay = hour * 3600 + min * 60 + sec;
					prefs = getSharedPreferences("melsara.preferences",
							PRIVATE_MODE);
					Editor editor = prefs.edit();
					editor.putInt("recent_open_banner", allSecOfDay);
					editor.commit();
					adView.c();

				}
			}

		});

		String DEVICE_ID_EMULATOR = AdRequest.DEVICE_ID_EMULATOR;
		String DEVICE_ID_HTC = "8F1F546F7621C8AA2E97110B5EB7B8C7";

		AdRequest adRequest = new AdRequest.Builder().addTestDevice(
				DEVICE_ID_EMULATOR)
				.addTestDevice(DEVICE_ID_HTC)
				.build();
		adView.loadAd(adRequest);
	}

	/**
	 * Reads only the image bounds, derives a sample size from them and decodes again with it; any
	 * exception, such as a missing file, yields null.
	 */
	private Bitmap decodeScaledBitmap(Context ctx, Uri uri, int maxWidth,
			int maxHeight) {
		try {
			BitmapFactory.Options options = readBounds(uri);
			int targetWidth = options.outWidth;
			int targetHeight = options.outHeight;

			// For a 2000x3000 image on a 480x800 screen, 3000/800 = 3.75 rounds to 4 and 2000/480
			// = 4.17 rounds to 4, so the decoder is asked for a sample size of 4, about 500x750
			// pixels.
			int sampleSize = calculateInSampleSize(ctx, targetWidth,
					targetHeight, maxWidth, maxHeight);
			return decodeBitmap(uri, sampleSize);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * With inJustDecodeBounds the decoder fills outWidth and outHeight without allocating pixels;
	 * the stream is closed even if decoding throws.
	 */
	private BitmapFactory.Options readBounds(Uri uri) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		InputStream in = getContentResolver().openInputStream(uri);
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		return options;
	}

	/**
	 * Returns 1 when the image already fits. Otherwise it returns the smaller of the two rounded
	 * ratios. For a 1000x300 image on a 480x800 screen the ratios round to 2 and 0, so n is 0,
	 * which BitmapFactory treats like 1.
	 */
	private int calculateInSampleSize(Context ctx, int targetWidth,
			int targetHeight, int maxWidth, int maxHeight) {
		int n = 1;

		// Fit width/height inside max values
		if (targetHeight > maxHeight || targetWidth > maxWidth) {
			int halfHeight = Math.round(targetHeight / (float) maxHeight);
			int halfWidth = Math.round(targetWidth / (float) maxWidth);
			n = Math.min(halfHeight, halfWidth);
		}
		return n;
	}

	/**
	 * Opens a fresh stream because readBounds consumed and closed the first one.
	 */
	private Bitmap decodeBitmap(Uri uri, int sampleSize) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;

		// Decode bitmap with inSampleSize set
		InputStream in = getContentResolver().openInputStream(uri);
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		return bitmap;
	}

	/**
	 * If the entered pin matches the stored password, records the unlock,
	 * restores the screen off timeout and closes the lock screen; otherwise
	 * shakes the dots once the full pin has been entered.
	 */
	public void checkPassword() {
		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// The password is read again on every check, so a change to it takes effect on the next
		// digit.
		appPrefs = getSharedPreferences(prefsName, PRIVATE_MODE);
		String password = appPrefs.getString("password", "");
		if (input.toString().equals(password)) {
			Calendar cal = Calendar.getInstance();
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int min = cal.get(Calendar.MINUTE);
			int sec = cal.get(Calendar.SECOND);
			int allSecOfDay = hour * 3600 + min * 60 + sec;
			prefs = getSharedPreferences("melsara.preferences", PRIVATE_MODE);
			Editor editor = prefs.edit();
			// This time is what onCreate compares against to close a lock screen launched right
			// after an unlock.
			editor.putInt("recent_unlock", allSecOfDay);
			editor.putString("current_state", "unlock");
			if (unlockCount <= maxUnlockCount) {
				editor.putInt("count_unlock", unlockCount + 1);
			}

			editor.commit();

			// update screen off timeout
			int currentSettingScreenOff = appPrefs
					.getInt("current_setting_screen_off",
							defaultScreenOffTimeout);
			if (currentSettingScreenOff != defaultScreenOffTimeout) {
				try {
					Settings.System.putInt(getContentResolver(),
							Settings.System.SCREEN_OFF_TIMEOUT,
							currentSettingScreenOff);
				} catch (Exception e) {
				}

			}

			this.finish();
			// Called directly so the overlay is removed at once rather than when the system later
			// destroys the activity. Each step in onDestroy catches its own exception, so the
			// second run does not throw.
			onDestroy();

		} else {

			// A wrong but incomplete entry does nothing, so typing continues until all passLength
			// digits are in.
			if (input.length() == passLength) {

				// vibrates for 200ms
				v.vibrate(200);
				// The handler posts to the current thread's looper. The 220 ms delay lets the
				// shake play before the dots are cleared.
				Handler handler = new Handler();
				// Load the animation like this
				Animation shake = AnimationUtils.loadAnimation(
						UnlockScreenActivity.this, R.anim.shake);

				// start animation
				lockView.findViewById(R.id.lout_dot).startAnimation(shake);

				// delay clear the layout
				handler.postDelayed(resetInputTask, 220);

			}
		}
	}

	/**
	 * Clears the shared StringBuilder in place instead of replacing it, because DigitButtons holds
	 * the same object.
	 */
	private Runnable resetInputTask = new Runnable() {
		@Override
		public void run() {
			input.setLength(0);
			updateDots(0);
			inputCount = 0;
		}
	};

	/**
	 * Given to DigitButtons so the PIN check runs from the keypad.
	 */
	private Runnable checkPasswordTask = new Runnable() {
		@Override
		public void run() {
			checkPassword();
		}
	};

	/**
	 * Counts 1 to 4 fill that many dots and show the password label; any other value, including 0,
	 * empties all four and hides it. A null count throws on unboxing.
	 */
	public void updateDots(Integer count) {
		if (count == 1) { // only passcode length is 1 digit
			dot1.setImageResource(R.drawable.feelpass);
			dot2.setImageResource(R.drawable.openpass);
			dot3.setImageResource(R.drawable.openpass);
			dot4.setImageResource(R.drawable.openpass);
			hintText.setVisibility(View.VISIBLE);
		} else if (count == 2) { // only passcode length is 2 digit
			dot1.setImageResource(R.drawable.feelpass);
			dot2.setImageResource(R.drawable.feelpass);
			dot3.setImageResource(R.drawable.openpass);
			dot4.setImageResource(R.drawable.openpass);
			hintText.setVisibility(View.VISIBLE);
		} else if (count == 3) { // only passcode length is 3 digit
			dot1.setImageResource(R.drawable.feelpass);
			dot2.setImageResource(R.drawable.feelpass);
			dot3.setImageResource(R.drawable.feelpass);
			dot4.setImageResource(R.drawable.openpass);
			hintText.setVisibility(View.VISIBLE);
		} else if (count == 4) { // only passcode length is 4 digit
			dot1.setImageResource(R.drawable.feelpass);
			dot2.setImageResource(R.drawable.feelpass);
			dot3.setImageResource(R.drawable.feelpass);
			dot4.setImageResource(R.drawable.feelpass);
			hintText.setVisibility(View.VISIBLE);
		} else {
			dot1.setImageResource(R.drawable.openpass);
			dot2.setImageResource(R.drawable.openpass);
			dot3.setImageResource(R.drawable.openpass);
			dot4.setImageResource(R.drawable.openpass);
			hintText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops signal updates; onResume creates a new listener each time, so this detaches the
		// one it registered.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);

	}

	@Override
	public void onDestroy() {
		try {
			// batteryReceiver usually has already unregistered itself. Unregistering a receiver
			// that is not registered throws IllegalArgumentException, so each call is wrapped on
			// its own.
			unregisterReceiver(batteryReceiver);
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(powerConnectReceiver);
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(powerDisconnectReceiver);
		} catch (Exception e) {
		}
		try {
			// Detaches the overlay through the same application-context window manager that added
			// it in onCreate.
			if (lockView != null && windowManager != null)
				windowManager.removeView(lockView);

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (lockView != null)
				lockView.removeAllViews();
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("onResume", "onResume mss");
		// Delivers one immediate battery update from the sticky broadcast, after which the
		// receiver unregisters itself.
		registerReceiver(batteryReceiver,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		phoneListener = new NetworkSignalListener(this);
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		prefs = getSharedPreferences("melsara.preferences", PRIVATE_MODE);
		Editor editor = prefs.edit();
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);
		int allSecOfDay = hour * 3600 + min * 60 + sec;
		// Stores the resume time as seconds since midnight under "recent_resume".
		editor.putInt("recent_resume", allSecOfDay);
		editor.commit();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		Log.d("hanv9488", "focus");
		// collapse the status bar when it is pulled down over the lock screen
		if (!hasFocus) {
			try {
				// Calls StatusBarManager.collapse through reflection; if the service or method is
				// not found, the exception is swallowed and nothing happens.
				Object statusBarService = getSystemService("statusbar");
				Class<?> statusBarManager = Class
						.forName("android.app.StatusBarManager");
				Method collapse = statusBarManager.getMethod("collapse");
				collapse.setAccessible(true);
				collapse.invoke(statusBarService);
			} catch (Exception ex) {
			}

		}

	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * context is not read. With secure and API 14 or above it asks for a full-screen overlay,
	 * without secure it forces a non-full-screen window, and below API 14 it always forces a
	 * non-full-screen window.
	 */
	public static int getWindowFlags(Context context, boolean secure) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (secure)
				return LayoutParams.FLAG_HARDWARE_ACCELERATED
						| LayoutParams.FLAG_FULLSCREEN
						| LayoutParams.FLAG_LAYOUT_IN_SCREEN;

			return LayoutParams.FLAG_HARDWARE_ACCELERATED
					| LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
		}

		return LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
	}

	/**
	 * Redraws the network icon in lockView from GSM signal strength, given in ASU from 0 to 31,
	 * with 99 meaning unknown.
	 */
	public class NetworkSignalListener extends PhoneStateListener {
		Context context;

		public NetworkSignalListener(Context con) {
			context = con;

		}

		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);

			int strength = signalStrength.getGsmSignalStrength();

			try {
				Log.d("ex", "set " + strength);
				ImageView img_network = (ImageView) lockView.findViewById(R.id.img_layout_lockscreen_network);
				// 99 or 0 shows the empty icon; otherwise, for example, 8 is not below 6 but is
				// below 12, so it shows network3.
				if (strength == 99 || strength == 0) {
					img_network.setImageDrawable(getResources().getDrawable(R.drawable.network0));
				} else if (strength < 3) {
					img_network.setImageDrawable(getResources().getDrawable(R.drawable.network1));
				} else if (strength < 6) {
					img_network.setImageDrawable(getResources().getDrawable(R.drawable.network2));
				} else if (strength < 12) {
					img_network.setImageDrawable(getResources().getDrawable(R.drawable.network3));
				} else if (strength < 20) {
					img_network.setImageDrawable(getResources().getDrawable(R.drawable.network4));
				} else {
					img_network.setImageDrawable(getResources().getDrawable(R.drawable.network5));
				}
			} catch (Exception ex) {
				Log.d("ex", "set img_network");
			}

		}
	}

	/**
	 * Replaced on every onResume and detached in onPause.
	 */
	NetworkSignalListener phoneListener;

}
