/*
 * Opens the SQLite database youtubefeed.db at schema version 1, with one channel table and one
 * entry table, and prunes old entries each time the helper is built. The constructor calls
 * getWritableDatabase right away, so the database is created or upgraded, and pruning is done,
 * before it returns. Pruning removes cached Picasso thumbnails for deleted entries, and an upgrade
 * that drops the tables clears Picasso's whole cache, so the image cache stays in step with the
 * rows.
 */
package com.mivorio.dev137114.app134164;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

final class FeedDatabaseHelper2
extends SQLiteOpenHelper {
    private static final boolean assertionsDisabled;
    Context context;

    static {
        // Read once at class load; with assertions disabled, the version check in onUpgrade is
        // skipped.
        boolean disabled = !YouTubeFeedProvider.class.desiredAssertionStatus();
        assertionsDisabled = disabled;
    }

    FeedDatabaseHelper2(Context context) {
        super(context, "youtubefeed.db", null, 1);
        this.context = context;
        this.trimOldEntries(context);
    }

    // Channels with more than 200 entries keep only their newest 100; thumbnails of removed entries leave the cache.
    private void trimOldEntries(Context context) {
        // Opening the writable database runs onCreate or onUpgrade first, when needed.
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor channelCursor = database.rawQuery("SELECT * FROM youtubefeed_channel", null);
        Cursor cursor = null;
        if (channelCursor != null) {
            if (channelCursor.moveToFirst()) {
                int thumbIndex;
                cursor = null;
                do {
                    long channelId = channelCursor.getLong(0);
                    // Entries are counted per channel, and only channels with more than 200 are
                    // pruned; a channel with 150 keeps them all.
                    long entryCount = database.compileStatement("SELECT COUNT(*) FROM youtubefeed_entry WHERE channel_id=" + channelId).simpleQueryForLong();
                    if (entryCount <= 200) continue;
                    // ORDER BY pubdate DESC with LIMIT -1 OFFSET 100 selects every row after the
                    // newest 100, since SQLite reads LIMIT -1 as no limit. For example, 250
                    // entries select 150. pubdate is TEXT, so newest means greatest in text order.
                    cursor = database.rawQuery("SELECT * FROM youtubefeed_entry WHERE _id in( SELECT _id FROM youtubefeed_entry WHERE channel_id=" + channelId + " ORDER BY pubdate DESC LIMIT -1 OFFSET 100)", null);
                    new StringBuilder("Deleting thumbnail entries from channel id: ").append(Long.toString(channelId)).toString();
                    if (cursor.moveToFirst()) {
                        do {
                            // Rows without a thumb column are skipped; each thumbnail URL is
                            // invalidated in Picasso before its row is deleted.
                            if ((thumbIndex = cursor.getColumnIndex("thumb")) == -1) continue;
                            Picasso.with(context).invalidate(cursor.getString(thumbIndex));
                        } while (cursor.moveToNext());
                    }
                    // The same subquery as the select, so the deleted rows are the ones whose
                    // thumbnails were just invalidated.
                    database.execSQL("DELETE FROM youtubefeed_entry WHERE _id in( SELECT _id FROM youtubefeed_entry WHERE channel_id=" + channelId + " ORDER BY pubdate DESC LIMIT -1 OFFSET 100)");
                } while (channelCursor.moveToNext());
            }
        }
        if (channelCursor != null) {
            channelCursor.close();
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        // title and link are UNIQUE, so inserting a channel with an existing title or link fails.
        database.execSQL("CREATE TABLE youtubefeed_channel (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT UNIQUE,link TEXT UNIQUE,last_update TEXT);");
        // channel_id holds a channel row's _id; no foreign key is declared.
        database.execSQL("CREATE TABLE youtubefeed_entry (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER,title TEXT,video_id TEXT,description TEXT,pubdate TEXT,thumb TEXT,has_been_read boolean,last_update TEXT);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Runs only with assertions enabled and requires the target version to be 1.
        if (!(assertionsDisabled || newVersion == 1)) {
            throw new AssertionError();
        }
        // Data is kept only when moving from version 1 to 1; any other pair drops both tables,
        // clears Picasso's cache and rebuilds the schema.
        if (newVersion != 1 || oldVersion <= 0 || oldVersion > 1) {
            Log.w("YouTubeFeedProvider", "Upgrading database from version " + oldVersion + " to " + newVersion + "which will destroy all old data");
            database.execSQL("DROP TABLE IF EXISTS youtubefeed_channel");
            database.execSQL("DROP TABLE IF EXISTS youtubefeed_entry");
            // Otherwise cached thumbnails would outlive the rows that pointed to them.
            PicassoTools.clearCache(Picasso.with(this.context));
            this.onCreate(database);
        }
    }
}
