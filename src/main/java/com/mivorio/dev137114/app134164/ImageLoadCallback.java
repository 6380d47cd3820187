/*
 * Applies a loaded drawable to an image view, but only if the view still exists and its tag still
 * names the same URL. Because the view is held softly, a reclaimed view simply drops the result.
 */
package com.mivorio.dev137114.app134164;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageLoadCallback implements ImageLoadListener
{
  private final SoftReference<ImageView> viewRef;
  private final String url;
  
  public ImageLoadCallback(ImageView view, String url)
  {
    viewRef = new SoftReference<ImageView>(view);
    this.url = url;
  }
  
  @Override
  public final void onImageLoaded(BitmapDrawable result)
  {
    ImageView view = viewRef.get();
    
    if (view != null)
    {
      Object urlCheck = view.getTag();
      
      // A tag that is not a String means the view now holds something else, so the result is
      // discarded.
      if (urlCheck != null && urlCheck instanceof String )
      {
        String tempUrl = (String)urlCheck;
        
        if ((tempUrl == null || tempUrl.equalsIgnoreCase(url)))
        {
          view.setImageDrawable(result);
          // Clearing the tag makes a later callback for the same URL leave the view alone.
          view.setTag(null);
        }
      }
    }
  }
}
