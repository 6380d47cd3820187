package com.mivorio.dev137114.app134164;

import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.SoftReference;

/**
 * Applies a loaded bitmap to a view held through a soft reference. The bitmap is applied only
 * while the view's tag still equals this request's tag.
 */
public final class PhotoLoadCallback
    implements ImageLoadListener
{

    public PhotoLoadCallback(PhotoPagerImageView photopagerimageview, String s)
    {
        viewRef = new SoftReference<PhotoPagerImageView>(photopagerimageview);
        tag = s;
    }

    @Override
    public final void onImageLoaded(BitmapDrawable bitmapdrawable)
    {
        PhotoPagerImageView photopagerimageview;
label0:
        {
            photopagerimageview = (PhotoPagerImageView)viewRef.get();
            if(photopagerimageview != null)
            {
                Object obj = photopagerimageview.getTag();
                // A null tag or a tag that is not a String means the view is no longer waiting for
                // a bitmap, so the result is dropped.
                if(obj != null && (obj instanceof String))
                {
                    obj = (String)obj;
                    boolean flag;
                    if(obj != null)
                        flag = ((String) (obj)).equalsIgnoreCase(tag);
                    else
                        flag = true;
                    // Only apply the bitmap if the view still shows the same image.
                    if(!flag)
                        break label0;
                    photopagerimageview.setImageBitmapReset(bitmapdrawable.getBitmap());
                    // Clearing the tag makes any later callback for this view drop its bitmap.
                    photopagerimageview.setTag(null);
                }
            }
        }
    }

    private final SoftReference<PhotoPagerImageView> viewRef;
    private final String tag;
}
