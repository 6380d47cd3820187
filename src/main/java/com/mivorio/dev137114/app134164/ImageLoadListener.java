/*
 * Callback through which a finished image decode is handed back, already wrapped as a drawable.
 */
package com.mivorio.dev137114.app134164;

import android.graphics.drawable.BitmapDrawable;

/**
 * Told on the UI thread when an image that BitmapLoader was asked for has been decoded.
 */
public interface ImageLoadListener
{
  void onImageLoaded(BitmapDrawable drawable);
}
