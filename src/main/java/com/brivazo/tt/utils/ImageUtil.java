/*
 * Reads one file twice: first only its bounds to choose a sample size, then its pixels at that
 * size.
 */
package com.brivazo.tt.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

public class ImageUtil {

	/**
	 * Decodes a local image file, scaled down by a power of two so that it is no wider or taller
	 * than twice the screen. Null when the file cannot be decoded.
	 */
	public static Bitmap getBigBitmapForDisplay(String imagePath, Context context) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, the first decode only fills outWidth and outHeight and
		// allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int max = 2 * Math.max(dm.widthPixels, dm.heightPixels);
		int sample = 1;
		// Doubling keeps inSampleSize a power of two. For example, a 1080×1920 screen gives max
		// 3840, and a 9000-pixel side needs sample 4, since 9000/2 = 4500 is still above 3840 and
		// 9000/4 = 2250 is not.
		while (Math.max(options.outWidth, options.outHeight) / sample > max) {
			sample *= 2;
		}
		// The flag must be cleared, or the second decode would also return no bitmap.
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(imagePath, options);
	}
}
