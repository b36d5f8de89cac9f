/*
 * Converts images in two directions: Base64 text into a Drawable, and a Bitmap into PNG bytes.
 * Each method returns null on the failures it catches, and each catches a different kind of
 * failure.
 */
package com.lanviza.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import feedback.Tags;

/**
 * Utility class for bitmap encoding / decoding
 *
 */
public class BitmapUtils {

	public static Drawable decodeDrawable(Resources resources, String base64) {

		try {
			// Base64.DEFAULT tolerates line breaks in the text; malformed input throws
			// IllegalArgumentException, which this method does not catch.
			byte[] encoded = Base64.decode(base64, Base64.DEFAULT);
			ByteArrayInputStream buffer = new ByteArrayInputStream(encoded);
			return new BitmapDrawable(resources, buffer);
		} catch (OutOfMemoryError error) {
			// Only memory exhaustion is caught; after logging, control falls through to the null
			// return.
			Log.w(Tags.TAG, "Out of memory, ignoring bitmap", error);
		}
		return null;
	}

	/**
	 * Convert bitmap to PNG bytes
	 * 
	 * @param bitmap The bitmap to convert
	 * @return The PNG raw bytes for the given bitmap
	 */
	public static byte[] toPngBytes(Bitmap bitmap) {

		byte[] bitmapArray = null;
		ByteArrayOutputStream outputStream = null;

		try {
			outputStream = new ByteArrayOutputStream();
			// PNG is lossless, so the encoder ignores the quality argument of 0.
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
			bitmapArray = outputStream.toByteArray();
		} catch (Throwable e) {
			// Any Throwable, including one from a null bitmap, yields null; the finally block
			// still closes the stream first.
			return null;
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return bitmapArray;
	}
}
