/*
 * A content provider over FeedDatabaseHelper2 that maps three URIs onto two tables: channels goes
 * to youtubefeed_channel, and both entries and entrieslist go to youtubefeed_entry. Queries,
 * updates and deletes pass straight through to the matched table. A channel insert is a plain
 * insert, while an entry insert is an upsert keyed on the channel id and the video id. Every write
 * notifies observers: the channels URI for channel changes, and both entry URIs for entry changes,
 * so a list cursor refreshes after an insert through entries.
 */
package com.mivorio.dev137114.app134164;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The YouTube screen's channels and videos (youtubefeed.db). RssService stores a video feed's
 * entries here as it stores RSS entries: the video id is the end of the entry's id
 * ("yt:video:ID"), and a video stored again updates its row.
 */
public class YouTubeFeedProvider extends ContentProvider {
    /**
     * Match codes for the URI paths; table() sends ENTRIES and ENTRIES_LIST to the same table.
     */
    private static final int CHANNELS = 1, ENTRIES = 2, ENTRIES_LIST = 3;
    /**
     * The only columns copied from the incoming values into a video row; every other key, such as
     * guid, is read but not stored as a column of its own.
     */
    private static final String[] ENTRY_COLUMNS = { "channel_id", "title", "description", "pubdate", "thumb", "last_update" };
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // All three paths share the authority of ChannelsContract2's URI.
        String authority = ChannelsContract2.CONTENT_URI.getAuthority();
        MATCHER.addURI(authority, "channels", CHANNELS);
        MATCHER.addURI(authority, "entries", ENTRIES);
        MATCHER.addURI(authority, "entrieslist", ENTRIES_LIST);
    }
    private FeedDatabaseHelper2 helper;

    @Override
    public boolean onCreate() {
        helper = new FeedDatabaseHelper2(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // table() throws IllegalArgumentException for an unmatched URI, so such a query never
        // reaches the database.
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to the queried URI, so notifyChanged on that URI makes an observing list
        // reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // A channel row is inserted as given; a failed insert returns -1, which is turned into a
        // null URI.
        if (MATCHER.match(uri) == CHANNELS) {
            long id = db.insert("youtubefeed_channel", null, values);
            notifyChanged(uri);
            return id < 0 ? null : ContentUris.withAppendedId(ChannelsContract2.CONTENT_URI, id);
        }
        // Every URI other than channels takes this entry path.
        ContentValues video = new ContentValues();
        for (String column : ENTRY_COLUMNS) {
            // getAsString yields null for a missing key, so an absent column is written as null.
            video.put(column, values.getAsString(column));
        }
        String guid = values.getAsString("guid");
        // The video id is whatever follows the last colon, e.g. "yt:video:abc123" gives "abc123";
        // a guid with no colon is kept whole, since lastIndexOf returns -1. The guid must be
        // present.
        video.put("video_id", guid.substring(guid.lastIndexOf(':') + 1));
        String[] same = { video.getAsString("channel_id"), video.getAsString("video_id") };
        long id = -1;
        // Looks for a row with the same channel and video; only the first match's _id is used.
        Cursor cursor = db.query("youtubefeed_entry", new String[] { "_id" }, "channel_id=? AND video_id=?", same, null, null, null);
        if (cursor.moveToFirst()) {
            id = cursor.getLong(0);
        }
        cursor.close();
        // An existing row keeps its _id and has its columns overwritten, so the returned URI
        // points at the same row as before.
        if (id >= 0) {
            db.update("youtubefeed_entry", video, "_id=?", new String[] { String.valueOf(id) });
        } else {
            id = db.insert("youtubefeed_entry", null, video);
        }
        notifyChanged(uri);
        return ContentUris.withAppendedId(EntriesContract2.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        notifyChanged(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        notifyChanged(uri);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // For example, both entry URIs report "vnd.android.cursor.dir/vnd.youtubefeed_entry".
        return "vnd.android.cursor.dir/vnd." + table(uri);
    }

    private static String table(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match == CHANNELS ? "youtubefeed_channel" : "youtubefeed_entry";
    }

    /** Videos are listed through entrieslist and stored through entries: both hear of a change. */
    private void notifyChanged(Uri uri) {
        if (MATCHER.match(uri) == CHANNELS) {
            getContext().getContentResolver().notifyChange(ChannelsContract2.CONTENT_URI, null);
        } else {
            getContext().getContentResolver().notifyChange(EntriesContract2.CONTENT_URI, null);
            getContext().getContentResolver().notifyChange(EntriesContract2.LIST_CONTENT_URI, null);
        }
    }
}
