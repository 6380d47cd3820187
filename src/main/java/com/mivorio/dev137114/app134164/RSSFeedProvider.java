/*
 * Content provider over rssfeed_channel and rssfeed_entry, addressed through five URI patterns
 * under ChannelsContract's authority. query, update and delete share the table, where and
 * whereArgs helpers, which turn a row uri into an _id condition placed before the caller's
 * selection. An entry insert first looks for the same entry in its channel. A new entry row gets a
 * cache file path in _data, which openFile serves. Every write notifies either the channels uri or
 * both entry uris, so open cursors are told to reload.
 */
package com.mivorio.dev137114.app134164;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The RSS screens' channels and entries (rssfeed.db). An entry inserted again for its channel
 * (the same guid, else link, else title) updates its row, so a refresh adds only new entries and
 * marks the entries it saw with its time. Each entry's thumbnail is a file named by its _data.
 */
public class RSSFeedProvider extends ContentProvider {
    /**
     * MATCHER's codes. channels/# and entries/# name single rows, and entrieslist reads the same
     * entry table as entries.
     */
    private static final int CHANNELS = 1, CHANNEL = 2, ENTRIES = 3, ENTRY = 4, ENTRIES_LIST = 5;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        String authority = ChannelsContract.CONTENT_URI.getAuthority();
        MATCHER.addURI(authority, "channels", CHANNELS);
        MATCHER.addURI(authority, "channels/#", CHANNEL);
        MATCHER.addURI(authority, "entries", ENTRIES);
        MATCHER.addURI(authority, "entries/#", ENTRY);
        MATCHER.addURI(authority, "entrieslist", ENTRIES_LIST);
    }
    private FeedDatabaseHelper helper;

    @Override
    public boolean onCreate() {
        helper = new FeedDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
        // This cursor is told of changes to this uri. The uris that notifyChanged uses are the
        // ones that reach it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Only the channels uri inserts a channel. Every other uri takes the entry path below.
        if (MATCHER.match(uri) == CHANNELS) {
            long id = db.insert("rssfeed_channel", null, values);
            notifyChanged(uri);
            // A failed insert returns -1 and gives a null uri.
            return id < 0 ? null : ContentUris.withAppendedId(ChannelsContract.CONTENT_URI, id);
        }
        // The values are copied, so removing has_date does not change the caller's values.
        values = new ContentValues(values);
        Boolean hasDate = values.getAsBoolean("has_date");
        values.remove("has_date");
        String key = !TextUtils.isEmpty(values.getAsString("guid")) ? "guid"
                : !TextUtils.isEmpty(values.getAsString("link")) ? "link" : "title";
        long id = -1;
        Cursor same = db.query("rssfeed_entry", new String[] { "_id" }, "channel_id=? AND " + key + "=?",
                new String[] { values.getAsString("channel_id"), values.getAsString(key) }, null, null, null);
        if (same.moveToFirst()) {
            id = same.getLong(0);
        }
        same.close();
        // A match updates the stored row, so its _id stays the same across refreshes.
        if (id >= 0) {
            // An entry without a date of its own keeps the date it was first stored with.
            if (Boolean.FALSE.equals(hasDate)) {
                values.remove("pubdate");
            }
            db.update("rssfeed_entry", values, "_id=?", new String[] { String.valueOf(id) });
        } else {
            // The new row's _data, a file in the external cache named by its _id, is set in a
            // second update, because the id is known only after the insert.
            id = db.insert("rssfeed_entry", null, values);
            ContentValues file = new ContentValues();
            file.put("_data", new File(getContext().getExternalCacheDir(), String.valueOf(id)).getPath());
            db.update("rssfeed_entry", file, "_id=?", new String[] { String.valueOf(id) });
        }
        notifyChanged(uri);
        // Returns the entries/# uri of the row that was updated or inserted.
        return ContentUris.withAppendedId(EntriesContract.ENTRIES_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values, where(uri, selection), whereArgs(uri, selectionArgs));
        notifyChanged(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), where(uri, selection), whereArgs(uri, selectionArgs));
        notifyChanged(uri);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Example: channels/3 gives vnd.android.cursor.item/vnd.rssfeed_channel, and entrieslist
        // gives vnd.android.cursor.dir/vnd.rssfeed_entry.
        return (isRow(uri) ? "vnd.android.cursor.item/vnd." : "vnd.android.cursor.dir/vnd.") + table(uri);
    }

    /** The thumbnail file of entries/#. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // openFileHelper opens the file whose path is in the row's _data column, as set in insert.
        return openFileHelper(uri, mode);
    }

    private static String table(Uri uri) {
        int match = MATCHER.match(uri);
        // query, update, delete and getType all reject an unknown uri here.
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match == CHANNELS || match == CHANNEL ? "rssfeed_channel" : "rssfeed_entry";
    }

    private static boolean isRow(Uri uri) {
        int match = MATCHER.match(uri);
        return match == CHANNEL || match == ENTRY;
    }

    /** The row the uri names, as a parameter joined to the selection. */
    private static String where(Uri uri, String selection) {
        if (!isRow(uri)) {
            return selection;
        }
        // Example: entries/42 with selection read=0 becomes _id=? AND (read=0). whereArgs puts 42
        // first.
        return TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (!isRow(uri)) {
            return selectionArgs;
        }
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        // The id goes first to match the _id=? that where puts at the front of the selection.
        args[0] = uri.getLastPathSegment();
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }

    /** Entries are listed through entrieslist and stored through entries: both hear of a change. */
    private void notifyChanged(Uri uri) {
        // Channel writes notify the channels uri. All other writes notify both entry uris, because
        // the list screens query entrieslist while writes go through entries.
        if (MATCHER.match(uri) == CHANNELS || MATCHER.match(uri) == CHANNEL) {
            getContext().getContentResolver().notifyChange(ChannelsContract.CONTENT_URI, null);
        } else {
            getContext().getContentResolver().notifyChange(EntriesContract.ENTRIES_URI, null);
            getContext().getContentResolver().notifyChange(EntriesContract.ENTRIES_LIST_URI, null);
        }
    }
}
