/*
 * Sends every touch event to two detectors that drive the base view's zoom and pan. A pinch goes
 * to a ScaleGestureDetector, and its per-step factor and focus are forwarded to a
 * ZoomScaleListener. Taps, drags and flings go to a GestureListener. The package-visible fields
 * hold gesture state: wasScaled is reset at each new touch, and scaleFactor and scaleState are
 * reset per photo. nextDoubleTapScale, animateZoomTo and flingBy supply the stepped zoom and the
 * timed zoom and scroll animations.
 */
package com.mivorio.dev137114.app134164;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Zooms and pans its image by touch: a pinch zooms (ZoomScaleListener), a double tap steps the zoom
 * (GestureListener), a drag or fling pans a zoomed image.
 */
public class ImageViewTouch extends ImageViewTouchBase
{
  /** A pinch happened during this touch, so a long press no longer counts. */
  boolean wasScaled;
  /** The scale a pinch starts from. */
  float scaleFactor = 1.0F;
  /** 1 while double taps zoom in, -1 when the next one zooms back out. */
  int scaleState = 1;
  final ScaleGestureDetector scaleDetector;
  private final GestureDetector gestureDetector;
  
  public ImageViewTouch(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    // The detector callback below only unpacks the factor and focus point and forwards them to
    // this listener, whose answer becomes the detector's own answer.
    final OnScaleListener scaleListener = new ZoomScaleListener(this, (byte) 0);
    scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
    {
      @Override
      public boolean onScale(ScaleGestureDetector detector)
      {
        return scaleListener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
      }
    });
    gestureDetector = new GestureDetector(context, new GestureListener(this));
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // ACTION_DOWN starts a new touch, so the pinch flag from the previous gesture is cleared
    // before either detector sees this event.
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
    {
      wasScaled = false;
    }
    // Both detectors receive every event, the scale detector first.
    scaleDetector.onTouchEvent(event);
    gestureDetector.onTouchEvent(event);
    // Returning true claims the whole touch stream, so move and up events keep arriving even if
    // neither detector used the down event.
    return true;
  }
  
  /**
   * The next double tap's scale: doubling up to the maximum, then back to the fitted size.
   */
  float nextDoubleTapScale(float scale, float maxZoom)
  {
    // With maxZoom 4 and scale 1, 2 < 3.999, so 2 is returned. At 2, 4 is not below 3.999, so 4 is
    // returned and the state flips. The next tap returns 1.
    if (scaleState == 1)
    {
      // An animated zoom lands within rounding of its target (1.9999999 for 2), and that doubled
      // still reaches the maximum.
      if (scale * 2.0F < maxZoom - 0.001F)
      {
        return scale * 2.0F;
      }
      scaleState = -1;
      return maxZoom;
    }
    scaleState = 1;
    return 1.0F;
  }
  
  /**
   * Zooms to the scale about the point over the duration, a step each time the handler runs.
   */
  void animateZoomTo(float scale, float centerX, float centerY, float durationMs)
  {
    float current = getScale();
    // Passes the start time and the scale change per millisecond. For example, going from 1 to 2
    // over 300 ms gives about 0.0033 per ms.
    handler.post(new ZoomAnimator(this, durationMs, System.currentTimeMillis(), current, (scale - current) / durationMs, centerX, centerY));
  }
  
  void flingBy(float x, float y)
  {
    // Posted on the view's handler with the current time as the start of the scroll.
    handler.post(new ScrollAnimator(this, System.currentTimeMillis(), x, y));
  }
  
  /**
   * The long click itself is all a long press does here.
   */
  static void onLongPressPerformed()
  {
  }
}
