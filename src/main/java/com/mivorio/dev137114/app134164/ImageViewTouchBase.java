/*
 * Keeps three matrices. Base fits the bitmap into the view, supp holds the user's zoom and pan,
 * and display is base followed by supp and is pushed to the ImageView on each show(). Every zoom
 * or pan changes supp and then calls show(). getCenter then measures where the image landed, so it
 * can be moved back to centred or edge-to-edge. An image set before layout is parked as a runnable
 * and applied on the next onLayout.
 */
package com.mivorio.dev137114.app134164;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that fits its bitmap into the view (the base matrix) and zooms and pans it for the
 * user (the supp matrix). Scale 1 is the fitted size.
 */
public class ImageViewTouchBase extends ImageView
{
  /**
   * Posts animation steps on the thread that created the view.
   */
  final Handler handler = new Handler();
  private final Matrix baseMatrix = new Matrix();
  private final Matrix suppMatrix = new Matrix();
  private final Matrix displayMatrix = new Matrix();
  /**
   * Scratch array reused by getScale so each read does not allocate.
   */
  private final float[] values = new float[9];
  private Bitmap bitmap;
  private Runnable pendingImage;
  
  public ImageViewTouchBase(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setScaleType(ImageView.ScaleType.MATRIX);
  }
  
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);
    // The pending image is cleared before it runs, so a later layout does not apply it again.
    Runnable image = pendingImage;
    pendingImage = null;
    if (image != null)
    {
      image.run();
    }
    else if (changed && bitmap != null)
    {
      // A size change refits only the base matrix. Supp is kept, so the user's zoom and pan carry
      // over.
      fit();
    }
  }
  
  /**
   * Shows the bitmap fitted to the view; reset drops the user's zoom and pan, a matrix replaces
   * them. Before the view has a size this waits for its layout.
   */
  void setImage(Bitmap bitmap, Matrix matrix, boolean reset)
  {
    // With a width of 0, fit would compute a scale of 0, so the image is parked until onLayout has
    // a real size.
    if (getWidth() <= 0)
    {
      pendingImage = new ImageSetRunnable(this, new ImageHolder(bitmap, matrix), reset);
      return;
    }
    this.bitmap = bitmap;
    setImageBitmap(bitmap);
    if (reset)
    {
      suppMatrix.reset();
    }
    // The given matrix is copied over supp after the optional reset, so a matrix always wins over
    // reset.
    if (matrix != null)
    {
      suppMatrix.set(matrix);
    }
    fit();
  }
  
  private void fit()
  {
    float width = bitmap.getWidth();
    float height = bitmap.getHeight();
    // A 1000x500 bitmap in a 500x800 view gives min(0.5, 1.6) = 0.5, so the image shows at
    // 500x250. It is then shifted down by (800-250)/2 = 275 to centre it.
    float scale = Math.min(getWidth() / width, getHeight() / height);
    baseMatrix.setScale(scale, scale);
    baseMatrix.postTranslate((getWidth() - width * scale) / 2.0F, (getHeight() - height * scale) / 2.0F);
    show();
  }
  
  private void show()
  {
    displayMatrix.set(baseMatrix);
    // postConcat applies supp after base, so zoom and pan work in view coordinates. That is why
    // zoomTo can take a screen point as its centre.
    displayMatrix.postConcat(suppMatrix);
    setImageMatrix(displayMatrix);
  }
  
  float getScale()
  {
    suppMatrix.getValues(values);
    // The x scale of supp is the zoom relative to the fitted size, where 1 means fitted.
    return values[Matrix.MSCALE_X];
  }
  
  float getMaxZoom()
  {
    return 4.0F;
  }
  
  /**
   * Zooms to the scale about the point, keeping the image on screen.
   */
  void zoomTo(float scale, float centerX, float centerY)
  {
    // The ratio turns an absolute target into a step. At scale 2, a target of 4 posts a factor of
    // 2 about the centre point.
    float delta = scale / getScale();
    suppMatrix.postScale(delta, delta, centerX, centerY);
    show();
    // show() has already updated the display matrix, so the correction is measured on the zoomed
    // image.
    RectF center = getCenter();
    panBy(center.left, center.top);
  }
  
  void panBy(float dx, float dy)
  {
    suppMatrix.postTranslate(dx, dy);
    show();
  }
  
  /**
   * Pans, then moves back what would leave a gap at an edge.
   */
  void scrollBy(float x, float y)
  {
    panBy(x, y);
    RectF center = getCenter();
    panBy(center.left, center.top);
  }
  
  /**
   * In left and top, the move that centres an image smaller than the view, or closes a gap between
   * a larger image's edge and the view's.
   */
  RectF getCenter()
  {
    RectF shown = shownRect();
    return new RectF(correction(shown.left, shown.right, getWidth()), correction(shown.top, shown.bottom, getHeight()), 0.0F, 0.0F);
  }
  
  private static float correction(float start, float end, float size)
  {
    if (end - start < size)
    {
      // An image 300 wide spanning 50 to 350 in a 500 view gives (500-300)/2 - 50 = 50, which
      // moves it to 100 to 400, centred.
      return (size - (end - start)) / 2.0F - start;
    }
    // For an image larger than the view, a gap on the left (start 20) gives -20. A gap on the
    // right (end 480 in a 500 view) gives 20. Otherwise the result is 0.
    return start > 0.0F ? -start : (end < size ? size - end : 0.0F);
  }
  
  private RectF shownRect()
  {
    RectF shown = new RectF();
    // Maps the bitmap's bounds through the display matrix to find where the image sits on screen.
    // Without a bitmap, an empty rect at the origin is returned.
    if (bitmap != null)
    {
      shown.set(0.0F, 0.0F, bitmap.getWidth(), bitmap.getHeight());
      displayMatrix.mapRect(shown);
    }
    return shown;
  }
  
  /**
   * Whether a drag by dx (finger movement) still pans the image rather than hitting its edge.
   */
  boolean canPan(int dx)
  {
    RectF shown = shownRect();
    // The half-pixel slack keeps rounding from reporting room to pan at an edge that has already
    // been reached. A dx of 0 never pans.
    return dx > 0 ? shown.left < -0.5F : dx < 0 && shown.right > getWidth() + 0.5F;
  }
}
