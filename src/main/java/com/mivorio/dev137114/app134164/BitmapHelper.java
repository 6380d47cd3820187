/*
 * Computes a power-of-two decode scale from bounds already read into the options; a single static
 * method with no state.
 */
package com.mivorio.dev137114.app134164;

import android.graphics.BitmapFactory;

/**
 * Picks the decode sample size for an image whose bounds were read with inJustDecodeBounds.
 */
final class BitmapHelper {
	private BitmapHelper() {
	}

	/**
	 * The largest power of two that keeps both sides at least as large as the requested size,
	 * e.g. 4000x3000 for 1024x1024 gives 2.
	 */
	static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		int halfHeight = options.outHeight / 2;
		int halfWidth = options.outWidth / 2;
		// If either side is under twice its requested size, the loop never runs and 1 is returned.
		while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
