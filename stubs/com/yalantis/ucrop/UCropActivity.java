/*
 * Part of the small replacement for the uCrop library (see UCrop). It crops the source image to
 * the aspect ratio around its centre, scales it down to fit the largest size, writes it to the
 * destination (PNG for a .png name, else JPEG) and returns RESULT_OK with that destination; on a
 * failure it returns UCrop.RESULT_ERROR with the error.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Uri destination = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT);
		try {
			Bitmap source = read((Uri) intent.getParcelableExtra(UCrop.EXTRA_INPUT));
			Bitmap cropped = crop(source, intent.getFloatExtra(UCrop.EXTRA_ASPECT_X, 0),
					intent.getFloatExtra(UCrop.EXTRA_ASPECT_Y, 0),
					intent.getIntExtra(UCrop.EXTRA_MAX_WIDTH, 0),
					intent.getIntExtra(UCrop.EXTRA_MAX_HEIGHT, 0));
			OutputStream out = new FileOutputStream(destination.getPath());
			try {
				boolean png = destination.getPath().toLowerCase().endsWith(".png");
				cropped.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT, destination));
		} catch (IOException e) {
			setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
		}
		finish();
	}

	private Bitmap read(Uri uri) throws IOException {
		InputStream in = getContentResolver().openInputStream(uri);
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null)
				throw new IOException("not an image: " + uri);
			return bitmap;
		} finally {
			in.close();
		}
	}

	/** Without an aspect ratio or a largest size, that step leaves the image as it is. */
	static Bitmap crop(Bitmap source, float aspectX, float aspectY, int maxWidth, int maxHeight) {
		int width = source.getWidth();
		int height = source.getHeight();
		if (aspectX > 0 && aspectY > 0) {
			if (width * aspectY > height * aspectX)
				width = Math.round(height * aspectX / aspectY);
			else
				height = Math.round(width * aspectY / aspectX);
		}
		Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
				(source.getHeight() - height) / 2, width, height);
		float scale = 1;
		if (maxWidth > 0 && maxHeight > 0)
			scale = Math.min(1, Math.min(maxWidth / (float) width, maxHeight / (float) height));
		if (scale == 1)
			return cropped;
		return Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(width * scale)),
				Math.max(1, Math.round(height * scale)), true);
	}
}
