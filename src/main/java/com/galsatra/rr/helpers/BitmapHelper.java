package com.galsatra.rr.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Turns a picture stored in the database into PNG bytes for the question page, scaled down by
 * powers of two so its larger side stays within REQUIRED_SIZE.
 */
public class BitmapHelper {

	// Largest side, in pixels, a picture keeps inside a card
	private static final int REQUIRED_SIZE = 1024;

	/**
	 * Returns null when there are no bytes or they are not a picture.
	 */
	public static byte[] decodeFile(byte[] imageBytes) {

		// With no bytes there is nothing to measure or decode, so no picture is returned.
		if (imageBytes == null) {
			return null;
		}

		// Reads only the size first, to choose the sample size before decoding
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
		// held, so even a very large picture costs little to measure.
		BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, bounds);

		int scale = 1;
		// The scale doubles until both sides fit. For example, 3000 by 2000 needs scale 4: 3000 /
		// 2 = 1500 is still too wide, and 3000 / 4 = 750 fits, giving 750 by 500.
		while (bounds.outWidth / scale > REQUIRED_SIZE || bounds.outHeight / scale > REQUIRED_SIZE) {
			scale *= 2;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);

		if (bitmap == null) {
			return null;
		}

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect on the result.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

		return stream.toByteArray();
	}
}
