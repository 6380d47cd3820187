/*
 * Receives a finished image load and puts its bitmap into a PhotoPagerImageView, but only if that
 * view still exists and its String tag still matches, ignoring case, the tag given at
 * construction. The view is held through a SoftReference, so it may be gone by the time the load
 * ends.
 */
package com.mivorio.dev137114.app134164;

import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.SoftReference;

public final class PhotoLoadCallback
    implements ImageLoadListener
{

    public PhotoLoadCallback(PhotoPagerImageView view, String tag)
    {
        viewRef = new SoftReference<PhotoPagerImageView>(view);
        this.tag = tag;
    }

    @Override
    public final void onImageLoaded(BitmapDrawable drawable)
    {
        PhotoPagerImageView view;
label0:
        {
            view = viewRef.get();
            if(view != null)
            {
                Object viewTag = view.getTag();
                if(viewTag != null && (viewTag instanceof String))
                {
                    boolean sameImage;
                    if(viewTag != null)
                        sameImage = ((String) (viewTag)).equalsIgnoreCase(tag);
                    else
                        sameImage = true;
                    // Only apply the bitmap if the view still shows the same image.
                    if(!sameImage)
                        break label0;
                    view.setImageBitmapReset(drawable.getBitmap());
                    // Clearing the tag means a second callback with the same tag finds no String
                    // tag and changes nothing.
                    view.setTag(null);
                }
            }
        }
    }

    private final SoftReference<PhotoPagerImageView> viewRef;
    private final String tag;
}
