/*
 * Defines two content URIs on the same provider authority: one for single entries, which the list
 * adapter appends entry ids to, and one for entry lists.
 */
package com.mivorio.dev137114.app134164;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content URIs for feed entries.
 */
public final class EntriesContract implements BaseColumns {
    public static final Uri ENTRIES_URI = Uri.parse("content://com.mivorio.dev137114.app134164.provider.RSSFeed/entries");
    public static final Uri ENTRIES_LIST_URI = Uri.parse("content://com.mivorio.dev137114.app134164.provider.RSSFeed/entrieslist");
}
