/*
 * Creates and versions the SQLite database of channel and entry tables, and trims old entries each
 * time an instance is built. The constructor opens a writable database right away, so onCreate or
 * onUpgrade runs before trimming. Upgrades from versions 1 to 3 add the missing entry columns in
 * place. Any other old version drops both tables, deletes the files in the external cache
 * directory and recreates the schema.
 */
package com.mivorio.dev137114.app134164;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;

import java.io.File;

final class FeedDatabaseHelper extends SQLiteOpenHelper
{
    /**
     * Uses RSSFeedProvider's assertion status, so the version check in onUpgrade runs only when
     * assertions are enabled for that class.
     */
    private static final boolean assertionsDisabled = !RSSFeedProvider.class.desiredAssertionStatus();
    /**
     * Raising this triggers onUpgrade; a new column needs both a case there and a place in
     * onCreate.
     */
    public static final int DATABASE_VERSION = 4;

    FeedDatabaseHelper(Context context)
    {
        super(context, "rssfeed.db", null, DATABASE_VERSION);
        // Opens the database here, which runs onCreate or onUpgrade first, then trims.
        trimOldEntries();
    }
    
    private static void deleteCacheFiles() {
    	// If the directory does not exist, nothing is deleted.
    	File cacheDir = new File(Environment.getExternalStorageDirectory()+"/Android/data/com.mivorio.dev137114.app134164/cache");
    	if (cacheDir.isDirectory()) {
    		String[] children = cacheDir.list();
    		for (int ix = 0; ix < children.length; ix++) {
    			new File(cacheDir, children[ix]).delete();
    		}
    	}
    }
    
    private void trimOldEntries() {
    	// Clear out old entries and the related cache images.

    	final int MAX_ENTRIES = 200;
    	
    	SQLiteDatabase db = getWritableDatabase();
    	Cursor cursor = null;

    	Cursor channelCursor = db.rawQuery("SELECT * FROM rssfeed_channel" , null);
    	if (channelCursor != null && channelCursor.moveToFirst()) {
    		do {
    			// Column 0 is the channel _id, the first column in the created schema.
    			long channelId = channelCursor.getLong(0);
    			// Count the entries of this channel
    			SQLiteStatement countQuery = db.compileStatement("SELECT COUNT(*) FROM rssfeed_entry WHERE channel_id="+channelId);
    			long channelCount = countQuery.simpleQueryForLong();
    			
    			if (channelCount > MAX_ENTRIES) {
    				// Delete the cache files
    				cursor = db.rawQuery("SELECT * FROM rssfeed_entry WHERE _id in( SELECT _id FROM rssfeed_entry WHERE channel_id="+channelId+" ORDER BY pubdate DESC LIMIT -1 OFFSET "+(MAX_ENTRIES-MAX_ENTRIES/2)+")", null);
    				if (cursor.moveToFirst()) {
    					do {
        					// _data holds an entry's cached file path, whose file is removed
        					// before its row.
        					int colIndex = cursor.getColumnIndex("_data");
        					if (colIndex != -1) {
        						String cacheFileName = cursor.getString(colIndex);
        						File cacheFile = new File(cacheFileName);
        						if (cacheFile.exists()) {
        							// The underlying cache file is there, so lets delete it
        							cacheFile.delete();
        						}
        					}
	    				} while (cursor.moveToNext());
    				}
    				// Removes the same rows whose files were deleted above, picked by the same
    				// subquery.
    				db.execSQL("DELETE FROM rssfeed_entry WHERE _id in( SELECT _id FROM rssfeed_entry WHERE channel_id="+channelId+" ORDER BY pubdate DESC LIMIT -1 OFFSET "+(MAX_ENTRIES-MAX_ENTRIES/2)+")");
    			}
    		} while (channelCursor.moveToNext());
        }
        
        if (channelCursor != null) {
        	channelCursor.close();
        }
        if (cursor != null) {
        	cursor.close();
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase db)
    {
    	// UNIQUE title and link make an insert fail when either value already belongs to a
    	// channel.
    	db.execSQL("CREATE TABLE rssfeed_channel (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT UNIQUE,link TEXT UNIQUE,last_update TEXT);");
    	db.execSQL("CREATE TABLE rssfeed_entry (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER,title TEXT,description TEXT,summary TEXT,content TEXT,link TEXT,pubdate TEXT,updated TEXT,author TEXT,thumb TEXT,has_been_read boolean,media_link TEXT,guid TEXT,last_update TEXT,_data TEXT);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    	if (!assertionsDisabled && newVersion != DATABASE_VERSION)
            throw new AssertionError();
        // Try to just add columns
        boolean dropTables = newVersion != DATABASE_VERSION || oldVersion <= 0 || oldVersion > DATABASE_VERSION;
        if (!dropTables)
        {
            // each older version falls through to the later additions
            switch(oldVersion)
            {
            // Each ALTER catches SQLException, so a column that already exists does not stop the
            // later steps. From version 2, for example, only guid and last_update are added.
            case 1:
                try
                {
                    db.execSQL("ALTER TABLE rssfeed_entry ADD COLUMN media_link TEXT");
                }
                catch (SQLException sqlexception) { }

            case 2:
                try {
                    db.execSQL("ALTER TABLE rssfeed_entry ADD COLUMN guid TEXT");
                } catch (SQLException sqlexception) { }

            case 3:
                try {
                    db.execSQL("ALTER TABLE rssfeed_entry ADD COLUMN last_update TEXT");
                } catch (SQLException sqlexception) { }
            }
        } else {
	        // Drop tables
	        db.execSQL("DROP TABLE IF EXISTS rssfeed_channel");
	        db.execSQL("DROP TABLE IF EXISTS rssfeed_entry");
	        
	        // delete all the cache files
	        deleteCacheFiles();
	        // Recreates both tables with the current schema once the old ones and the cache files
	        // are gone.
	        onCreate(db);
	    }
    }
}
