/*
 * Holds two content URIs served by the feed content provider, one for the entries path and one for
 * the entrieslist path, plus the BaseColumns names.
 */
package com.mivorio.dev137114.app134164;

import android.net.Uri;
import android.provider.BaseColumns;

public final class EntriesContract2
implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://com.mivorio.dev137114.app134164.provider.YouTubeFeed/entries");
    public static final Uri LIST_CONTENT_URI = Uri.parse("content://com.mivorio.dev137114.app134164.provider.YouTubeFeed/entrieslist");
}
