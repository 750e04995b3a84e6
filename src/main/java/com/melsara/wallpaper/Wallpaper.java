/*
 * Preference screen for choosing the lock screen background. One entry opens the theme activity
 * and closes this screen. The other asks the system for any image, crops it with UCrop to the
 * display's aspect ratio and size, saves it under a fixed file name in the wallpaper folder on
 * external storage, and records its path in preferences. Request code 1002 marks the picker result
 * and 1009 marks the crop result, so onActivityResult chains the two steps.
 */
package com.melsara.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.melsara.background.ThemeActivity;
import com.melsara.pattern.photo.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;

public class Wallpaper extends PreferenceActivity {

	public static String prefsName = "MY_PREFS";
	public static String prefsFileName = "melsara.preferences";
	Context context;
	private SharedPreferences prefs;
	int prefsMode = Context.MODE_PRIVATE;

	String imageDirection;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaper);
		this.addPreferencesFromResource(R.xml.wallpaper_preference);

		context = this;
		final Preference backgroundPref = findPreference("background");
		Preference devicePref = findPreference("devicebackground");

		PreferenceCategory prefCategory = (PreferenceCategory) findPreference("category");

		devicePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent();
				i.setType("image/*");
				i.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(
						Intent.createChooser(i, "Select Picture"), 1002);
				// Returning false leaves the click to the preference's default handling.
				return false;
			}
		});

		backgroundPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Intent in = new Intent(Wallpaper.this,
						ThemeActivity.class);
				startActivity(in);
				// Finishing here means Back from the theme screen does not return to this one.
				Wallpaper.this.finish();
				return false;
			}
		});

		imageDirection = getIntent()
				.getStringExtra("img_direction_after_crop");
	}

	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {

		// A picked image that has data and RESULT_OK goes on to cropping; cancelled or empty
		// results are ignored.
		if (requestCode == 1002 && data != null && data.getData() != null
				&& resultCode == Activity.RESULT_OK) {
			startCrop(data.getData(), requestCode);
		}

		// The crop output path replaces any earlier device image, and the imagebackground entry is
		// set to an empty string.
		if (requestCode == 1009 && data != null
				&& resultCode == Activity.RESULT_OK) {
			Uri resultUri = UCrop.getOutput(data);
			String path = resultUri.getPath();
			prefs = getSharedPreferences(prefsName, prefsMode);
			SharedPreferences.Editor prefEditor = prefs.edit();

			prefEditor.putString("deviceimagebackground", path);
			prefEditor.putString("imagebackground", "");
			// commit writes synchronously, so both values are saved before finish closes this
			// screen.
			prefEditor.commit();

			Toast.makeText(this, getString(R.string.set_wallpaper),
					Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	private void startCrop(Uri dataUri, int reqCode) {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// The display size in pixels, for example 1080 by 1920, serves both as the crop aspect
		// ratio and as the maximum output size.
		int width = display.getWidth();
		int height = display.getHeight();

		// create destination folder
		File file = new File(Environment.getExternalStorageDirectory() + "/" + com.melsara.main.main.MainActivity.wallpaperFolderName);
		// Creates the folder and any missing parents; if it already exists, nothing changes.
		file.mkdirs();
		// define destination uri
		// Fixed file name, so each new crop overwrites the previous gallery.png.
		Uri destinationUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory()
				+ "/" + com.melsara.main.main.MainActivity.wallpaperFolderName + "/" + "gallery.png"));
		// crop image
		UCrop.of(dataUri, destinationUri).withAspectRatio(width, height)
				.withMaxResultSize(width, height).start(this, 1009);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	};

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
		super.onResume();
	}
}
