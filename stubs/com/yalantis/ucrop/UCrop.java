/*
 * Small working replacement for the uCrop image-cropping library, which no registry here serves.
 * It has only the members this app calls: UCrop.of(source, destination), the aspect ratio and the
 * largest result size, and start, which opens UCropActivity for a result.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class UCrop {
	public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER;

	static final String EXTRA_INPUT = "com.yalantis.ucrop.InputUri";
	static final String EXTRA_OUTPUT = "com.yalantis.ucrop.OutputUri";
	static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
	static final String EXTRA_ASPECT_X = "com.yalantis.ucrop.AspectRatioX";
	static final String EXTRA_ASPECT_Y = "com.yalantis.ucrop.AspectRatioY";
	static final String EXTRA_MAX_WIDTH = "com.yalantis.ucrop.MaxSizeX";
	static final String EXTRA_MAX_HEIGHT = "com.yalantis.ucrop.MaxSizeY";

	private final Intent cropIntent = new Intent();

	private UCrop(Uri source, Uri destination) {
		cropIntent.putExtra(EXTRA_INPUT, source);
		cropIntent.putExtra(EXTRA_OUTPUT, destination);
	}

	public static UCrop of(Uri source, Uri destination) {
		return new UCrop(source, destination);
	}

	public UCrop withAspectRatio(float x, float y) {
		cropIntent.putExtra(EXTRA_ASPECT_X, x);
		cropIntent.putExtra(EXTRA_ASPECT_Y, y);
		return this;
	}

	public UCrop withMaxResultSize(int width, int height) {
		cropIntent.putExtra(EXTRA_MAX_WIDTH, width);
		cropIntent.putExtra(EXTRA_MAX_HEIGHT, height);
		return this;
	}

	public void start(Activity activity, int requestCode) {
		cropIntent.setClass(activity, UCropActivity.class);
		activity.startActivityForResult(cropIntent, requestCode);
	}

	/** The written image, from a RESULT_OK result. */
	public static Uri getOutput(Intent result) {
		return result.getParcelableExtra(EXTRA_OUTPUT);
	}

	/** What went wrong, from a RESULT_ERROR result. */
	public static Throwable getError(Intent result) {
		return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
	}
}
