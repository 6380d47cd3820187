/*
 * Shows or hides one ImageView through a PhotoViewPager. The view is held weakly and set with
 * setView; showImage and hideImage do nothing when no view is set, the view has been collected, or
 * no pager is present.
 */
package com.mivorio.dev137114.app134164;

import android.widget.ImageView;

import java.lang.ref.WeakReference;

public final class PhotoPagerController
{

    public PhotoPagerController(PhotoViewPager photoviewpager)
    {
        viewRef = null;
        pager = null;
        pager = photoviewpager;
        setView(null);
    }

    private ImageView getView()
    {
        ImageView imageview;
        if(viewRef != null)
            imageview = (ImageView)viewRef.get();
        else
            imageview = null;
        return imageview;
    }

    public final void showImage()
    {
        ImageView imageview = getView();
        if(imageview != null && pager != null)
            pager.setImageShown(imageview, true);
    }

    public final void setView(ImageView imageview)
    {
        // A null view is wrapped too; getView then returns null.
        viewRef = new WeakReference<ImageView>(imageview);
    }

    public final void hideImage()
    {
        ImageView imageview = getView();
        if(imageview != null && pager != null)
            pager.setImageShown(imageview, false);
    }

    PhotoViewPager pager;
    private WeakReference<ImageView> viewRef;
}
