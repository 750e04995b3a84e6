package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** Decodes images scaled down to about the size they are shown at. */
public class BitmapLoader {

	/** An image from the app's assets, or null when it cannot be read. */
	public static Bitmap loadFromAsset(Context context, String assetPath, int width, int height) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(context.getAssets().open(assetPath), options);
			options.inSampleSize = sampleSize(options, width, height);
			options.inJustDecodeBounds = false;
			return decode(context.getAssets().open(assetPath), options);
		} catch (IOException e) {
			return null;
		}
	}

	/** An image behind a file or content Uri; throws when it cannot be read or decoded. */
	public static Bitmap loadFromUri(Context context, Uri uri, int width, int height)
			throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(context.getContentResolver().openInputStream(uri), options);
		options.inSampleSize = sampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = decode(context.getContentResolver().openInputStream(uri), options);
		if (bitmap == null)
			throw new IOException("not an image: " + uri);
		return bitmap;
	}

	private static Bitmap decode(InputStream in, BitmapFactory.Options options) throws IOException {
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/** The largest power of two that keeps both sides at or above the wanted size. */
	static int sampleSize(BitmapFactory.Options options, int width, int height) {
		int sample = 1;
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height)
			sample *= 2;
		return sample;
	}
}
