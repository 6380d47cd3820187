/*
 * A ViewPager that lets an ExtendedWebView child keep a horizontal drag while it can still scroll
 * that way, asking it with the negated delta; other children get the default check.
 */
package com.mivorio.dev137114.app134164;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class WebViewPager extends ViewPager{

    public WebViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final boolean canScroll(View v, boolean checkV, int dx,
            int x, int y) {
        if(v instanceof ExtendedWebView) {
            return ((ExtendedWebView)v).canScrollHorizontallyIn(-dx);
        } else {
            return super.canScroll(v, checkV, dx, x, y);
        }
    }
	
}
