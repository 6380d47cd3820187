/*
 * Runs one frame of a fixed 500 ms pan and re-posts itself to the view's handler until the time is
 * up. It then corrects any offset that getCenter still reports.
 */
package com.mivorio.dev137114.app134164;

import android.graphics.RectF;

final class ScrollAnimator
  implements Runnable
{
  final ImageViewTouchBase base;
  final float durationMs;
  final long startTime;
  final float targetX;
  final float targetY;
  /**
   * Eased offsets already applied, so each frame pans only by the difference from the previous
   * frame.
   */
  float lastX;
  float lastY;
  
  ScrollAnimator(ImageViewTouchBase base, long startTime, float targetX, float targetY)
  {
    this.base = base;
    this.durationMs = 500.0F;
    this.startTime = startTime;
    this.targetX = targetX;
    this.targetY = targetY;
    this.lastX = 0.0F;
    this.lastY = 0.0F;
  }
  
  @Override
  public final void run()
  {
    long now = System.currentTimeMillis();
    // Elapsed time is capped at the duration, so the final frame lands exactly on the target.
    float elapsed = Math.min(durationMs, now - startTime);
    float x = Easing.interpolate(elapsed, targetX, durationMs);
    float y = Easing.interpolate(elapsed, targetY, durationMs);
    base.panBy(x - lastX, y - lastY);
    lastX = x;
    lastY = y;
    
    if (elapsed < durationMs)
    {
      base.handler.post(this);
    }
    else
    {
      // animation finished: correct any remaining offset from the center
      RectF center = base.getCenter();
      
      if (center.left != 0.0F || center.top != 0.0F)
      {
        base.scrollBy(center.left, center.top);
      }
    }
  }
}
