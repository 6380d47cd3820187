/*
 * Holds the content URI for the provider's channels path, plus the inherited BaseColumns names.
 */
package com.mivorio.dev137114.app134164;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ChannelsContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://com.mivorio.dev137114.app134164.provider.RSSFeed/channels");
}
