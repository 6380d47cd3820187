/*
 * Provides one shared instance for all TextViews that use it, and the message format sits in a
 * static field that every user shares. Touch handling wraps the standard link handling and only
 * acts when no activity can open the link.
 */
package com.mivorio.dev137114.app134164;

import android.content.ActivityNotFoundException;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

// Shows a toast instead of crashing when no activity can open a tapped link.
final class ToastLinkMovementMethod extends LinkMovementMethod {
    private static ToastLinkMovementMethod instance;
    private static String toastFormat;

    /**
     * The first call creates the instance, and each later call clears any format set before it. To
     * keep a format, call setToastFormat after getInstance.
     */
    public static ToastLinkMovementMethod getInstance() {
        if (instance == null) {
            instance = new ToastLinkMovementMethod();
        } else {
            toastFormat = null;
        }
        return instance;
    }

    /**
     * The format receives the URL as its single argument through String.format, so "Cannot open
     * %s" shows the tapped URL. This returns the instance made by getInstance.
     */
    public static ToastLinkMovementMethod setToastFormat(String format) {
        toastFormat = format;
        return instance;
    }

    @Override
    public final boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        boolean result;
        try {
            result = super.onTouchEvent(widget, buffer, event);
        } catch (ActivityNotFoundException e) {
            // The event is reported as handled even though the link could not be opened.
            result = true;

            // The tapped link is looked up only when the finger is lifted.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts view coordinates into layout coordinates: a touch at x 120 with left
                // padding 16 and no horizontal scroll maps to x 104.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
                // Only the first span at the offset is used. No toast appears without a span, a
                // format or a URL.
                if (link.length != 0) {
                    String url = link[0].getURL();
                    if(toastFormat != null && url != null) {
                        String errorMsg = String.format(toastFormat, url);
                        Toast.makeText(widget.getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        return result;
    }
}
