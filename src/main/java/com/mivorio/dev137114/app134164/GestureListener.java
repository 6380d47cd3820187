/*
 * Turns tap, fling, long-press and scroll gestures into zoom and pan calls on the owning
 * ImageViewTouch. It reads and writes state it shares with the pinch listener: scaleFactor, which
 * pinch scaling multiplies, and wasScaled, which suppresses long presses after a pinch.
 */
package com.mivorio.dev137114.app134164;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class GestureListener
  extends GestureDetector.SimpleOnGestureListener
{
  final ImageViewTouch imageView;
  
  GestureListener(ImageViewTouch imageView)
  {
    this.imageView = imageView;
  }
  
  /**
   * Clamps the next double-tap zoom to between 0.9 and the maximum zoom, stores it as scaleFactor
   * so later pinches continue from it, and animates to it over 200 ms around the tap point.
   */
  @Override
  public final boolean onDoubleTap(MotionEvent event)
  {
    float scale = imageView.getScale();
    float targetScale = imageView.nextDoubleTapScale(scale, imageView.getMaxZoom());
    float newScale = Math.min(imageView.getMaxZoom(), Math.max(targetScale, 0.9F));
    imageView.scaleFactor = newScale;
    imageView.animateZoomTo(newScale, event.getX(), event.getY(), 200.0F);
    imageView.invalidate();
    return super.onDoubleTap(event);
  }
  
  /**
   * Flings only with one finger and no pinch in progress; the velocity is divided by three before
   * panning.
   */
  @Override
  public final boolean onFling(MotionEvent first, MotionEvent second, float velocityX, float velocityY)
  {
    boolean handled = false;
    
    if (first.getPointerCount() <= 1 && second.getPointerCount() <= 1 && !imageView.scaleDetector.isInProgress())
    {
      imageView.flingBy(velocityX / 3.0F, velocityY / 3.0F);
      imageView.invalidate();
      handled = super.onFling(first, second, velocityX, velocityY);
    }
    
    return handled;
  }
  
  /**
   * A long click fires only while no pinch has set wasScaled.
   */
  @Override
  public final void onLongPress(MotionEvent event)
  {
    super.onLongPress(event);
    
    if (!imageView.wasScaled)
    {
      imageView.performLongClick();
      ImageViewTouch.onLongPressPerformed();
    }
  }
  
  /**
   * Pans only with one finger, no pinch in progress and a zoom other than 1.0; the distances are
   * negated because GestureDetector reports them as the previous position minus the current one.
   */
  @Override
  public final boolean onScroll(MotionEvent first, MotionEvent second, float distanceX, float distanceY)
  {
    boolean handled = false;
    
    if (first != null && second != null && first.getPointerCount() <= 1 && second.getPointerCount() <= 1
        && !imageView.scaleDetector.isInProgress() && imageView.getScale() != 1.0F)
    {
      imageView.scrollBy(-distanceX, -distanceY);
      imageView.invalidate();
      handled = super.onScroll(first, second, distanceX, distanceY);
    }
    
    return handled;
  }
  
  /**
   * The super call runs only when performClick reports that it did not handle the tap.
   */
  @Override
  public final boolean onSingleTapConfirmed(MotionEvent event)
  {
    return (imageView.performClick()) ? true : super.onSingleTapConfirmed(event);
  }
}
