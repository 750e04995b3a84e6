/*
 * Menu screen that switches MainService on and off and routes to pattern setup, password change,
 * wallpaper and button image screens. The toggle depends on two things together: the
 * service_enabled flag in the service preferences and whether loadPatternPoints finds a stored
 * pattern. With no stored pattern, the service is stopped and taps lead to pattern setup. Launch
 * extras add or remove a home screen shortcut. A picked image goes from onActivityResult through
 * cropImage and returns as a second result that saves the cropped file path.
 */
package com.melsara.main.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.melsara.pattern.ChangeButtonImageActivity;
import com.melsara.pattern.LockOldPasswordActivity;
import com.melsara.pattern.LockScreenEditActivity;
import com.melsara.pattern.photo.R;
import com.melsara.wallpaper.Wallpaper;
import com.melsara.widget.Point;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.List;

import unnamed.ExitPrompt;
import unnamed.ObjectStore;
import unnamed.PatternData;
import unnamed.PrefKeys;

public class MainActivity extends Activity {
	/**
	 * These preference file names must match the ones MainService reads: service_enabled lives in
	 * servicePrefsName and incomming_state in prefsName.
	 */
	public static String prefsName = "MY_PREFS";
	public static String servicePrefsName = "melsara.preferences";
	public static int prefsMode = Context.MODE_PRIVATE;
	public static String wallpaperFolderName = "vuongtxpattern_lovewallaper";
	Toast toast;
	/**
	 * Set when a back press leaves the exit prompt showing, so that onResume finishes the
	 * activity.
	 */
	boolean exitRequested = false;
	// for Ad
	InterstitialAd interstitialAd;

	private LinearLayout enableLockLayout;
	Context context;
	private LinearLayout changePasswordLayout;
	private LinearLayout changeWallpaperLayout;
	private LinearLayout changeButtonImageLayout;
	private SharedPreferences servicePrefs;
	private SharedPreferences mainPrefs;

	private ImageView enableLockImage;

	/**
	 * Cached copy of service_enabled; the toggle flips it together with the stored value and the
	 * icon.
	 */
	Boolean serviceEnabled;
	String createdShortcutExtra;
	String disablePolicyExtra;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_menu);
		context = this;

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.admob_full_id));

		mainPrefs = getSharedPreferences(prefsName, prefsMode);
		servicePrefs = getSharedPreferences(servicePrefsName, prefsMode);

		enableLockLayout = (LinearLayout) findViewById(R.id.enable_lock);
		changePasswordLayout = (LinearLayout) findViewById(R.id.change_password);
		changeWallpaperLayout = (LinearLayout) findViewById(R.id.change_wallpaper);
		changeButtonImageLayout = (LinearLayout) findViewById(R.id.change_button_image);

		enableLockImage = (ImageView) findViewById(R.id.enable_lock_state);

		serviceEnabled = servicePrefs.getBoolean("service_enabled", false);

		// The service may only run once a pattern is stored; with none, any leftover enabled flag
		// is cleared and the service is stopped.
		if (loadPatternPoints(getApplicationContext()) != null) {
			if (serviceEnabled == true) {
				enableLockImage.setImageResource(R.drawable.icon_lock_enable);
				enableService();
			} else {
				enableLockImage.setImageResource(R.drawable.icon_lock_disable);
			}
		} else {
			disableService();
			enableLockImage.setImageResource(R.drawable.icon_lock_disable);
		}

		// Clears incomming_state in the main preferences; while it is true, the screen receiver in
		// MainService ignores screen on and off events.
		SharedPreferences.Editor edit = mainPrefs.edit();
		edit.putBoolean("incomming_state", false);
		edit.commit();

		enableLockLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// With the service off, a tap enables it only if a pattern is stored; otherwise it
				// opens pattern setup and closes this menu.
				if (serviceEnabled == false) {
					if (loadPatternPoints(getApplicationContext()) != null) {
						enableService();

						SharedPreferences.Editor edit = servicePrefs.edit();
						edit.putBoolean("service_enabled", true);
						edit.commit();

						enableLockImage.setImageResource(R.drawable.icon_lock_enable);
						serviceEnabled = !serviceEnabled;
					} else {
						Intent intent = new Intent(context, LockScreenEditActivity.class);
						startActivity(intent);
						finish();
					}
				} else {
					SharedPreferences.Editor edit = servicePrefs.edit();
					edit.putBoolean("service_enabled", false);
					edit.commit();

					disableService();
					enableLockImage.setImageResource(R.drawable.icon_lock_disable);
					serviceEnabled = !serviceEnabled;
				}

			}
		});

		changePasswordLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// A stored pattern leads to LockOldPasswordActivity, none leads to
				// LockScreenEditActivity; both paths close this menu.
				if (loadPatternPoints(getApplicationContext()) != null) {
					Intent intent = new Intent(context, LockOldPasswordActivity.class);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(context, LockScreenEditActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});

		changeWallpaperLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Unlike the other entries this one keeps the menu open, since finish is not
				// called.
				Intent intent = new Intent(context, Wallpaper.class);
				startActivity(intent);
			}
		});

		changeButtonImageLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this, ChangeButtonImageActivity.class);
				startActivity(intent);
				finish();
			}
		});
		Intent intent = getIntent();
		// The extra key must match the sender exactly; any non-null value triggers the shortcut
		// and its content is ignored.
		createdShortcutExtra = intent.getStringExtra("created_shorcut");
		if (createdShortcutExtra != null) {
			createShortcut();
		}

		disablePolicyExtra = intent.getStringExtra("disable_policy");
		// A non-null disable_policy extra removes the shortcut and confirms with a toast.
		if (disablePolicyExtra != null) {
			removeShortcut();
			toast = Toast.makeText(MainActivity.this, context.getString(R.string.disableAdmin_sucess), Toast.LENGTH_SHORT);
			toast.show();
		}

		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
			}

		});

	}

	Runnable showAdTask = new Runnable() {

		@Override
		public void run() {
			showInterstitial();
		}

	};

	/**
	 * Shows the interstitial only once it has finished loading; before that a call does nothing.
	 */
	void showInterstitial() {
		if (interstitialAd.isLoaded())
			interstitialAd.show();
	}

	/**
	 * Broadcasts the launcher install request for a shortcut named Screen Off that opens
	 * HomeActivity with ACTION_MAIN and the turn_off extra; duplicate set to true lets repeated
	 * calls add more copies.
	 */
	public void createShortcut() {
		Intent shortcutIntent = new Intent(getApplicationContext(), HomeActivity.class);
		shortcutIntent.putExtra("turn_off", "turn_off");
		shortcutIntent.setAction(Intent.ACTION_MAIN);

		Intent addIntent = new Intent();
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Screen Off");
		addIntent.putExtra("duplicate", true);
		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.lockscreen_128);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		getApplicationContext().sendBroadcast(addIntent);
	}

	/**
	 * Uses the same name "Screen Off" and intent as createShortcut so the launcher can find the
	 * shortcut.
	 */
	public void removeShortcut() {
		Intent shortcutIntent = new Intent(getApplicationContext(), HomeActivity.class);
		shortcutIntent.putExtra("turn_off", "turn_off");
		shortcutIntent.setAction(Intent.ACTION_MAIN);
		Intent addIntent = new Intent();
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Screen Off");
		addIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
		getApplicationContext().sendBroadcast(addIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 1 carries a picked image URI; it is cropped only when the result is OK and
		// both the intent and its data are present.
		if (requestCode == 1) {
			if (data != null) {
				if (data.getData() != null) {
					if (resultCode == RESULT_OK) {
						cropImage(data.getData(), requestCode);
					}
				}
			}
		}

		// Request code 10 is the crop result started in cropImage; its output path is stored as
		// deviceimagebackground while imagebackground is set to an empty string.
		if (requestCode == 10) {
			if (data != null) {
				if (resultCode == RESULT_OK) {
					final Uri resultUri = UCrop.getOutput(data);
					String path = resultUri.getPath();
					mainPrefs = getSharedPreferences(prefsName, prefsMode);
					SharedPreferences.Editor editor = mainPrefs.edit();
					editor.putString("imagebackground", "");
					editor.putString("deviceimagebackground", path);
					editor.commit();

					Toast.makeText(this, getString(R.string.set_wallpaper), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Starts UCrop with the display size as both the aspect ratio and the output limit; a 1080 by
	 * 1920 display gives a 1080:1920 crop of at most 1080 by 1920 pixels. The result always goes
	 * to the same gallery.png and returns with request code 10.
	 */
	private void cropImage(Uri data, int requestCode) {
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		int width = display.getWidth();
		int height = display.getHeight();

		File folder = new File(Environment.getExternalStorageDirectory() + "/" + wallpaperFolderName);
		// Creates the folder first so the crop output has a directory to be written into.
		folder.mkdirs();
		String savePath = Environment.getExternalStorageDirectory() + "/" + wallpaperFolderName + "/gallery.png";

		Uri destinationUri = Uri.fromFile(new File(savePath));
		UCrop.of(data, destinationUri).withAspectRatio(width, height).withMaxResultSize(width, height).start(MainActivity.this, 10);
	}

	/**
	 * Writes service_enabled false before stopping MainService, so a service recreated later does
	 * not register its screen receiver.
	 */
	private void disableService() {

		servicePrefs = getSharedPreferences(servicePrefsName, prefsMode);
		SharedPreferences.Editor edit = servicePrefs.edit();
		edit.putBoolean("service_enabled", false);
		edit.commit();
		stopService(new Intent(this, MainService.class));
	}

	/**
	 * Writes service_enabled true before starting MainService, because the service reads that flag
	 * in its onCreate to decide whether to register its screen receiver.
	 */
	private void enableService() {

		servicePrefs = getSharedPreferences(servicePrefsName, prefsMode);
		SharedPreferences.Editor edit = servicePrefs.edit();
		edit.putBoolean("service_enabled", true);
		edit.commit();

		Intent mMainService = new Intent(this, MainService.class);
		startService(mMainService);
	}

	@Override
	public void onBackPressed() {
		// ExitPrompt.show reports whether a prompt is now showing; if not, the activity closes at
		// once.
		boolean showing = ExitPrompt.show(context);
		if (!showing) {
			finish();
		} else
			exitRequested = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		Log.d("onResume","main onResume");
		super.onResume();
		if (exitRequested) {
			finish();
		}
	}

	// Load the kind of pattern that stored
	private List<Point> loadPatternPoints(Context context) {

		// Returns null when no PatternData is stored under PATTERN_KEY; callers treat any non-null
		// list, even an empty one, as a pattern being set.
		ObjectStore objectStore = ObjectStore.open(context, PrefKeys.PATTERN_STORE, Context.MODE_PRIVATE);
		PatternData patternData = objectStore.get(PrefKeys.PATTERN_KEY, PatternData.class);

		return patternData == null ? null : patternData.getPoints();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_info, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.itemInfo:

			try {
				// If no app can handle the link, the exception is swallowed and the tap has no
				// effect.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/privacy"));
				startActivity(i);
			} catch (ActivityNotFoundException e) {
			}
			break;
		}
		// Returns false for every item, including the handled info item.
		return false;
	}
}
