package com.mivorio.dev137114.app134164;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ExtendedWebView extends WebView
{
    
    
    public ExtendedWebView(Context context) {
        super(context);
    }
    
    public ExtendedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    
    /**
     * Returns whether the view can scroll horizontally in the given direction.
     * @param direction negative to check scrolling left, otherwise right
     * @return true if scrolling in that direction is possible
     */
    public final boolean canScrollHorizontallyIn(int direction) {
        final int offset = computeHorizontalScrollOffset();
        // The scrollable range is total content width minus visible width, e.g. content 1200 and
        // extent 400 give 800; zero means everything fits and neither direction can scroll.
        final int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        if (range == 0) {
            return false;
        }
        if (direction < 0) {
            return offset > 0;
        } else {
            // The last reachable offset is range - 1 here, so an offset of 799 in an 800 range
            // counts as already at the right edge.
            return offset < range - 1;
        }
    }
    
}
