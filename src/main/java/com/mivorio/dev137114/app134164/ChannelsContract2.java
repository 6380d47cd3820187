/*
 * Holds the content URI for the channels path of the feed content provider, plus the BaseColumns
 * names.
 */
package com.mivorio.dev137114.app134164;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ChannelsContract2
implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://com.mivorio.dev137114.app134164.provider.YouTubeFeed/channels");
}
