/*
 * Pairs a bitmap with the matrix it should be shown with, so both wait together until the view has
 * a size and can take them.
 */
package com.mivorio.dev137114.app134164;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A bitmap and the matrix to show it with, kept until the view can take them.
 */
final class ImageHolder
{
  final Bitmap bitmap;
  private final Matrix matrix;
  
  ImageHolder(Bitmap bitmap, Matrix matrix)
  {
    this.bitmap = bitmap;
    this.matrix = matrix;
  }
  
  Matrix getMatrix()
  {
    return matrix;
  }
}
