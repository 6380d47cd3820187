/*
 * Checks that inserts through the entries content URI merge into an existing row instead of adding
 * a new one. An entry matches by guid, by link when guid is empty, or by title when both are
 * empty, and only within its own channel_id. store builds one insert and row reads a stored row
 * back through the same resolver. The final count on the rssfeed_entry table shows that the eight
 * inserts left four rows.
 */
package com.mivorio.dev137114.app134164;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The RSS provider keeps one row per entry of a channel however often a refresh stores it. */
@RunWith(RobolectricTestRunner.class)
public class RSSFeedProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * last_update is given the title, so row can show which insert last wrote the row. has_date
     * goes in as a boolean that decides whether the provider takes the new pubdate.
     */
    private Uri store(long channel, String guid, String link, String title, String pubdate, boolean hasDate) {
        ContentValues values = new ContentValues();
        values.put("channel_id", channel);
        values.put("guid", guid);
        values.put("link", link);
        values.put("title", title);
        values.put("pubdate", pubdate);
        values.put("has_date", hasDate);
        values.put("last_update", title);
        return resolver.insert(EntriesContract.ENTRIES_URI, values);
    }

    private String row(Uri uri) {
        // Returns title, pubdate and last_update of the single row at uri, joined with "|", such
        // as "First|<pubdate>|First" after the first insert.
        try (Cursor cursor = resolver.query(uri, new String[] { "title", "pubdate", "last_update" }, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0) + "|" + cursor.getString(1) + "|" + cursor.getString(2);
        }
    }

    @Test
    public void anEntryStoredAgainUpdatesItsRow() {
        Uri first = store(1, "g1", "http://h/1", "First", "2025-03-01", true);
        // Same channel and guid with a different link still matches. The provider returns the
        // first row's URI and overwrites title, pubdate and last_update.
        assertEquals(first, store(1, "g1", "http://h/other", "First again", "2025-03-02", true));
        assertEquals("First again|2025-03-02|First again", row(first));
        // Without a date of its own it keeps the one it has.
        assertEquals(first, store(1, "g1", "", "Undated", "2025-03-09", false));
        assertEquals("Undated|2025-03-02|Undated", row(first));

        // An empty guid makes the link the matching key. The second pair below leaves guid and
        // link both empty, so the title is the key.
        Uri byLink = store(1, "", "http://h/2", "Second", "2025-03-01", true);
        assertEquals(byLink, store(1, "", "http://h/2", "Second again", "2025-03-01", true));
        Uri byTitle = store(1, "", "", "Third", "2025-03-01", true);
        assertEquals(byTitle, store(1, "", "", "Third", "2025-03-01", true));
        // Channel 2 with the same guid, link and title gets a row of its own, so a match does not
        // cross channels.
        assertNotEquals(first, store(2, "g1", "http://h/1", "Other channel", "2025-03-01", true));
        // Opens the provider's database directly through FeedDatabaseHelper. The four rows are g1
        // in channel 1, the link entry, the title entry and g1 in channel 2.
        assertEquals(4, DatabaseUtils.queryNumEntries(
                new FeedDatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase(), "rssfeed_entry"));
    }
}
