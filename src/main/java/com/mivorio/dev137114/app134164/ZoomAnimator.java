/*
 * Runs one frame of a zoom animation and re-posts itself until the duration has passed. The scale
 * grows linearly, so zoomDelta is a per-millisecond rate; e.g. a start of 1, a delta of 0.005 and
 * 200 ms reach 1.5 at 100 ms and 2.0 at the end.
 */
package com.mivorio.dev137114.app134164;

final class ZoomAnimator
  implements Runnable
{
  final ImageViewTouchBase base;
  final float durationMs;
  final long startTime;
  final float startZoom;
  final float zoomDelta;
  final float focusX;
  final float focusY;
  
  ZoomAnimator(ImageViewTouchBase base, float durationMs, long startTime, float startZoom, float zoomDelta, float focusX, float focusY)
  {
    this.base = base;
    this.durationMs = durationMs;
    this.startTime = startTime;
    this.startZoom = startZoom;
    this.zoomDelta = zoomDelta;
    this.focusX = focusX;
    this.focusY = focusY;
  }
  
  @Override
  public final void run()
  {
    long now = System.currentTimeMillis();
    // Capping elapsed time makes the last frame land on startZoom plus zoomDelta times durationMs.
    float elapsed = Math.min(durationMs, now - startTime);
    float scale = startZoom + zoomDelta * elapsed;
    base.zoomTo(scale, focusX, focusY);
    
    if (elapsed < durationMs)
    {
      base.handler.post(this);
    }
  }
}
