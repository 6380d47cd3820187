/*
 * Adds a reset entry point, so a page that gets a new photo starts at the fitted size with double
 * taps zooming in.
 */
package com.mivorio.dev137114.app134164;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

/**
 * The zoomable photo of one gallery page.
 */
public class PhotoPagerImageView extends ImageViewTouch
{
  public PhotoPagerImageView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  /**
   * Shows a newly loaded photo at its fitted size.
   */
  void setImageBitmapReset(Bitmap bitmap)
  {
    setImage(bitmap, null, true);
    // setImage resets only the matrices. The pinch start scale and the double-tap direction live
    // in ImageViewTouch, so they are reset here.
    scaleFactor = 1.0F;
    scaleState = 1;
  }
}
