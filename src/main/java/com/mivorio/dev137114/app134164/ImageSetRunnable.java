/*
 * Deferred task that hands a holder's bitmap and matrix to setImage when it runs.
 */
package com.mivorio.dev137114.app134164;

final class ImageSetRunnable
  implements Runnable
{
  final ImageViewTouchBase base;
  final ImageHolder holder;
  final boolean reset;
  
  ImageSetRunnable(ImageViewTouchBase base, ImageHolder holder, boolean reset)
  {
    this.base = base;
    this.holder = holder;
    this.reset = reset;
  }
  
  @Override
  public final void run()
  {
    this.base.setImage(this.holder.bitmap, this.holder.getMatrix(), this.reset);
  }
}
