/*
 * Records the one image currently on screen. When ViewPager asks whether a child can scroll, it
 * answers from that image's pan room, so a zoomed photo pans before the pager turns the page.
 */
package com.mivorio.dev137114.app134164;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ViewPager that lets the image shown on screen keep the horizontal drags it can still pan.
 */
public class PhotoViewPager extends ViewPager {
    private ImageView shownImage;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    final void setImageShown(ImageView image, boolean shown) {
        if (shown) {
            shownImage = image;
        } else if (shownImage == image) {
            shownImage = null;
        }
    }

    @Override
    protected final boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v == shownImage && v instanceof ImageViewTouchBase) {
            // dx is the drag direction ViewPager is testing. Returning true keeps the drag for the
            // image instead of paging.
            return ((ImageViewTouchBase) v).canPan(dx);
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
