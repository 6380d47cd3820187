/*
 * Applies pinch-scale steps to an ImageViewTouch, multiplying its stored scaleFactor and clamping
 * the result between 0.9 and the maximum zoom.
 */
package com.mivorio.dev137114.app134164;

final class ZoomScaleListener
  implements OnScaleListener
{
  final ImageViewTouch imageView;
  
  private ZoomScaleListener(ImageViewTouch imageView)
  {
    this.imageView = imageView;
  }
  
  /**
   * The byte argument is ignored; it only delegates to the private constructor.
   */
  ZoomScaleListener(ImageViewTouch imageView, byte dummy)
  {
    this(imageView);
  }
  
  @Override
  public final boolean onScale(float factor, float focusX, float focusY)
  {
    // Marks that a pinch happened, which stops long presses from firing a long click.
    this.imageView.wasScaled = true;
    
    // A stored 2.0 and a factor of 1.1 give 2.2, which is then clamped.
    float scale = this.imageView.scaleFactor * factor;
    float newScale = Math.min(this.imageView.getMaxZoom(), Math.max(scale, 0.9F));
    
    this.imageView.zoomTo(newScale, focusX, focusY);
    this.imageView.scaleFactor = Math.min(this.imageView.getMaxZoom(), Math.max(newScale, 0.9F));
    this.imageView.scaleState = 1;
    this.imageView.invalidate();
    return true;
  }
}
