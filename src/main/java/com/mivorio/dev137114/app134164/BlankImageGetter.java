/*
 * Answers every image request from HTML text with the shared transparent drawable, so images
 * render as nothing.
 */
package com.mivorio.dev137114.app134164;

import android.graphics.drawable.Drawable;
import android.text.Html;

final class BlankImageGetter
implements Html.ImageGetter {
    @Override
    public final Drawable getDrawable(String source) {
        return EntryCursorAdapter.emptyDrawable;
    }
}
