/*
 * Covers the screen with a pattern lock shown in system windows and stops itself once the stored
 * pattern is drawn. onCreate adds a zero-size overlay window and a full-screen window inflated
 * from activity_unlock_pattern. It then wires the pattern listener, picks a background, styles the
 * date, clock and custom text from MainActivity's preferences, registers a call-state listener and
 * may load a banner ad. A match with the PATTERN_STORE entry records the unlock through
 * ServiceHelper and stops the service, and a ringing or off-hook call also stops it. onDestroy
 * removes each window at most once and unregisters the call listener.
 */
package com.melsara.pattern;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.DigitalClock;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.melsara.main.main.MainActivity;
import com.melsara.pattern.photo.R;
import com.melsara.widget.LockPatternView;
import com.melsara.widget.Point;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import unnamed.BitmapLoader;
import unnamed.ObjectStore;
import unnamed.PatternData;
import unnamed.PrefKeys;
import unnamed.ServiceHelper;

public class UnLockScreenService extends Service {

	View overlayView;

	View lockView;

	private LockPatternView patternView;

	private WindowManager windowManager;

	private WindowManager overlayManager;

	ImageView backgroundView;

	Bitmap background = null;

	private SharedPreferences prefs;

	Handler handler;

	TextView dateText;

	Context appContext;

	public static int serviceId = 15005;

	AdView adView;

	CallStateListener phoneStateListener;

	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		appContext = this;

		handler = new Handler();

		// zero-sized overlay window added before the lock view
		overlayView = new View(this);
		// Zero-sized, not focusable and not touch modal, so this window takes neither space nor
		// input.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				0, 0, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				PixelFormat.TRANSLUCENT);
		params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

		overlayManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		overlayManager.addView(overlayView, params);

		// Lock state is reset and marked enabled before the lock window appears; the unlock path
		// sets it back to false.
		ServiceHelper.resetLock(this);
		ServiceHelper.setLockEnabled(this, true);

		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		LayoutInflater layoutInflater = LayoutInflater.from(this);

		lockView = layoutInflater.inflate(R.layout.activity_unlock_pattern,
				null);

		prefs = getSharedPreferences(MainActivity.prefsName,
				Context.MODE_PRIVATE);

		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		// The initial flags let touches outside the window pass to other windows and report
		// outside touches; the version checks below may replace them.
		LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, LayoutParams.TYPE_SYSTEM_ALERT,
				LayoutParams.FLAG_NOT_TOUCH_MODAL
						| LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);

		// The application-context window manager is the one that adds lockView and that onDestroy
		// later uses to remove it.
		windowManager = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		params2.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		params2.width = LayoutParams.MATCH_PARENT;
		params2.height = LayoutParams.MATCH_PARENT;
		// OPAQUE replaces the TRANSLUCENT format given to the constructor.
		params2.format = PixelFormat.OPAQUE;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// On Lollipop and later the window type becomes TYPE_PHONE; on older versions it stays
			// TYPE_SYSTEM_ALERT.
			params2.type = LayoutParams.TYPE_PHONE;
		} else {
			params2.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// This is a plain assignment, so on Lollipop and later the flags become only
			// FLAG_LAYOUT_IN_SCREEN and drop the two touch flags; on KitKat translucent status is
			// added to them, and on older versions they stay as constructed.
			params2.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN;

		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			params2.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		}
		
		windowManager.addView(lockView, params2);

		patternView = (LockPatternView) lockView.findViewById(R.id.pattern);
		patternView.setPracticeMode(true);
		patternView.setTactileFeedbackEnabled(true);
		backgroundView = (ImageView) lockView.findViewById(R.id.img_unlock);

		patternView.setVisibility(View.VISIBLE);

		patternView.setOnPatternListener(new LockPatternView.PatternListener() {

			@Override
			public void onPatternStart() {
			}

			@Override
			public void onPatternDetected(List<Point> pattern) {

				// With no stored pattern there is nothing to check against, so the service stops
				// at once and the lock window goes away.
				if (loadStoredPattern(getApplicationContext()) != null) {

					if (matchesStoredPattern(pattern,
							getApplicationContext())) {
						// current_state is set to unlock in MainActivity's preferences before the
						// lock is disabled and the service stops.
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("current_state", "unlock");
						editor.commit();

						ServiceHelper.setLockEnabled(appContext, false);
						ServiceHelper.notifyUnlocked(appContext);

						ServiceHelper.recordEvent(prefs,
								"KEY_NUMBER_UNLOCK_APPEAR");

						// stopSelf is followed by a direct onDestroy so the windows go right away;
						// onDestroy nulls the views, so the system's own later onDestroy call
						// skips removing them.
						stopSelf();
						onDestroy();
					} else {
						// clear the wrong pattern after a second
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {

								// After 1000 ms the wrong drawing is cleared, but only while
								// isPatternComplete returns true, so a drawing begun within that
								// second is left alone.
								if (patternView.isPatternComplete()) {
									patternView.clearPattern();
									patternView.invalidate();
								}
							}
						}, 1000);

					}
				} else {
					stopSelf();
					onDestroy();
				}
			}

			@Override
			public void onPatternCleared() {
			}

		});

		String image = prefs.getString("imagebackground", "");
		String deviceimage = prefs.getString("deviceimagebackground", "");

		if (background != null) {
			background.recycle();
			background = null;
		}

		// Order of choice: the asset under wallpaper/ named by imagebackground, otherwise the file
		// path in deviceimagebackground, otherwise the bundled wallpaper/a1.jpg; each is loaded at
		// the display's width and height.
		if (!image.equals("")){

			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();
			background = BitmapLoader.loadFromAsset(this, "wallpaper/" + image, width,
					height);

		} else if (!deviceimage.equals("")) {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();

			try {
				background = BitmapLoader.loadFromUri(this,
						Uri.fromFile(new File(deviceimage)), width, height);
			} catch (Exception e) {
				// Any failure while loading the device file falls back to the bundled image.
				background = BitmapLoader.loadFromAsset(this,
						"wallpaper/a1.jpg", width, height);

			}

		} else {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();
			background = BitmapLoader.loadFromAsset(this,
					"wallpaper/a1.jpg", width, height);

		}

		// The image view is left unset if loading returned null.
		if (background != null)
			backgroundView.setImageBitmap(background);

		backgroundView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Any touch on the background makes the pattern view visible; returning false
				// leaves the touch unconsumed.
				patternView.setVisibility(View.VISIBLE);
				return false;
			}
		});

		dateText = (TextView) lockView.findViewById(R.id.datetime);
		Calendar cal = Calendar.getInstance();
		String dateFormat = prefs.getString("KEY_DATE_FORMAT_TEXT",
				"EEE, yyyy MMM dd");
		// The date text is formatted once here and is not refreshed while the window stays up.
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		String date = sdf.format(cal.getTime());
		dateText.setText(date);
		DigitalClock digitalClock = (DigitalClock) lockView
				.findViewById(R.id.digitalClock);
		dateText.setTextColor(prefs.getInt("KEY_DATE_TEXT_COLOR", Color.WHITE));
		// TextView.setTextSize with a single number uses scaled pixels, so the stored ints are sp
		// values.
		dateText.setTextSize(prefs.getInt("KEY_DATE_TEXT_SIZE", 20));
		digitalClock.setTextColor(prefs.getInt("KEY_CLOCK_TEXT_COLOR",
				Color.WHITE));
		digitalClock.setTextSize(prefs.getInt("KEY_CLOCK_TEXT_SIZE", 35));
		String customText = getString(R.string.default_text);

		boolean chkCustoms = prefs.getBoolean("KEY_CUSTOM_TEXT_VISIBLE", true);

		TextView txtCustom = (TextView) lockView
				.findViewById(R.id.custom_text);
		txtCustom.setText(prefs.getString("KEY_CUSTOM_TEXT_CONTENT",
				customText));

		txtCustom.setTextSize(prefs.getInt("KEY_CUSTOM_TEXT_SIZE", 25));
		txtCustom.setTextColor(prefs.getInt("KEY_CUSTOM_TEXT_COLOR",
				Color.WHITE));
		if (chkCustoms) {
			txtCustom.setVisibility(View.VISIBLE);
		} else {
			txtCustom.setVisibility(View.GONE);
		}

		phoneStateListener = new CallStateListener();
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Registered here and unregistered in onDestroy with LISTEN_NONE.
		telephonyManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);

		// The banner is set up only when ServiceHelper.isEventDue allows it for the same counter
		// key the unlock path passes to recordEvent, and the screen is at least 480 by 800 pixels.
		if (ServiceHelper.isEventDue(prefs, "KEY_NUMBER_UNLOCK_APPEAR", 100,
				"2017-01-25T09:27:37Z")) {
			// setup ad
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			final int width = display.getWidth();
			final int height = display.getHeight();
			if (width >= 480 && height >= 800) {
				setupAdView();
			}
		}

	}

	private void setupAdView() {

		adView = (AdView) lockView.findViewById(R.id.adView);
		// Kept hidden until onAdLoaded, so a slow or failed load leaves no banner space.
		adView.setVisibility(View.GONE);

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}

			@Override
			public void d() {
				if (adView != null) {
					adView.c();
				}
			}
		});
		AdRequest adr = new AdRequest.Builder().addTestDevice("8FCD31867A87E84647B60A67C590579D").build();
		adView.loadAd(adr);
	}

	/**
	 * A ringing or off-hook call stops the service and removes the lock window; an idle state
	 * changes nothing.
	 */
	class CallStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);

			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				// CALL_STATE_IDLE;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// CALL_STATE_OFFHOOK;

				// KILL SELF
				stopSelf();
				onDestroy();
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				// CALL_STATE_RINGING
				// KILL SELF
				stopSelf();
				onDestroy();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onStart(intent, startId);
		return START_STICKY;
		/*
		 * When this Service has started, and it gets killed, it will recreate
		 * the Service
		 */
	}

	@Override
	public void onDestroy() {
		try {
			// Each window is removed only while its field is non-null and the field is then
			// nulled, so repeated onDestroy calls remove it once.
			if (lockView != null && windowManager != null) {
				windowManager.removeView(lockView);
				lockView = null;
			}
			if (overlayView != null && overlayManager != null) {
				overlayManager.removeView(overlayView);
				overlayView = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Delegates to verifyPattern, which needs a non-null stored pattern; the listener checks
	 * loadStoredPattern first.
	 */
	private boolean matchesStoredPattern(List<Point> pattern, Context context) {
		return verifyPattern(pattern, context);
	}

	private List<Point> loadStoredPattern(Context context) {
		ObjectStore objectStore = ObjectStore.open(context,
				PrefKeys.PATTERN_STORE, Context.MODE_PRIVATE);
		PatternData patternData = objectStore.get(PrefKeys.PATTERN_KEY,
				PatternData.class);
		if (patternData == null) {
			return null;
		}
		return patternData.getPoints();
	}

	private Boolean verifyPattern(List<Point> pattern, Context context) {
		List<Point> loadedPattern = loadStoredPattern(context);
		// Same rule as in the activities, equal length and equal x and y at every index in order,
		// read here through getX and getY.
		if (pattern.size() != loadedPattern.size()) {
			return false;

		} else {
			for (int i = 0; i < loadedPattern.size(); i++) {
				Point p0 = loadedPattern.get(i);
				Point p1 = pattern.get(i);
				if (p0.getX() != p1.getX() || p0.getY() != p1.getY()) {
					return false;
				}
			}
		}
		return true;
	}

}
