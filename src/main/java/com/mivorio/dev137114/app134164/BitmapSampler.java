/*
 * Decodes an image stream at reduced resolution so that neither side exceeds a size limit. A first
 * bounds-only pass reads the image's dimensions, computeSampleSize picks a power-of-two divisor
 * from them, and a second pass decodes the pixels. The static texture limits, when set above zero,
 * tighten the default 1024 bound.
 */
package com.mivorio.dev137114.app134164;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public final class BitmapSampler
{
  /**
   * Zero means no limit is known, so the 1024 default stays; any positive value replaces it.
   */
  static int maxTextureWidth = 0;
  static int maxTextureHeight = 0;
  
  /**
   * Doubles inSampleSize until the height fits maxNumOfPixels and the width fits minSideLength;
   * e.g. 3000x2000 with both at 1024 gives 1, then 2 (width 1500 too wide), then 4 (750x500 fits),
   * so it returns 4.
   */
  static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels)
  {
    int origHeight = options.outHeight;
    int origWidth = options.outWidth;
    int reqWidth = 1024;
    int reqHeight = 1024;
    
    if (maxTextureWidth > 0)
    {
      reqWidth = maxTextureWidth;
    }
    
    if (maxTextureHeight > 0)
    {
      reqHeight = maxTextureHeight;
    }
    
    // never ask for more than the texture size allows
    if (1024 > reqWidth)
    {
      // The width limit is only lowered here, so a texture limit above 1024 leaves the passed
      // value in force.
      minSideLength = reqWidth;
    }
    
    if (1024 > reqHeight)
    {
      maxNumOfPixels = reqHeight;
    }  
    
    int inSampleSize = 1;
    
    while (origHeight / inSampleSize > maxNumOfPixels || origWidth / inSampleSize > minSideLength )
    {
      inSampleSize *= 2;
    }
    
    return inSampleSize;
  }
  
  public static Bitmap decodeSampled(InputStream input)
  {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // With this flag set, the first decode only fills outWidth and outHeight and allocates no
    // pixels.
    options.inJustDecodeBounds = true;
    
    BitmapFactory.decodeStream(input, null, options);
    
    options.inSampleSize = computeSampleSize(options, 1024, 1024);
    
    options.inJustDecodeBounds = false;
    
    try
    {
      // The bounds pass consumed the stream, so it must support mark/reset; if reset fails, the
      // warning is logged and decoding continues from wherever the stream now is.
      input.reset();
    }
    catch (IOException tIOex)
    {
      Log.w("ImageUtils", "Attempt to reset image stream failed: " + tIOex);
    }
    
    return BitmapFactory.decodeStream(input, null, options);
  }
}
