/*
 * Caches one row's child views and the entry id bound to it; a null view means bindView skips that
 * part.
 */
package com.mivorio.dev137114.app134164;

import android.widget.ImageView;
import android.widget.TextView;

public final class EntryViewHolder2 {
    int entryId = 0;
    ImageView thumbView = null;
    TextView dateView = null;
    TextView descriptionView = null;
    TextView titleView = null;

    protected EntryViewHolder2() {
    }
}
