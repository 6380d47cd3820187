/*
 * Shows one RSS channel's entries as pages that swipe from one to the next. onCreate queries the
 * channel's entries with the same channel_id filter and pubdate order as the list screen, so a
 * POSITION from the list points at the same entry. The cursor goes to an EntryPagerAdapter on the
 * WebViewPager, lives as long as the activity and is closed in onDestroy.
 */
package com.mivorio.dev137114.app134164;

import android.database.Cursor;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * The entries of an RSS screen's channel as pages, newest first, opened at the entry tapped;
 * a swipe moves to the next one.
 */
public class RSSClassicContentActivity extends SherlockFragmentActivity {
    /** Handed to each page: what this screen was opened with. */
    Bundle fragmentOptions;
    private Cursor cursor;

    /** The entry's content, else its description, else its summary. */
    static String getEntryContent(Cursor cursor) {
        // The columns are tried in order and the first non-empty one wins. Example: empty content
        // and a non-empty description give the description. If all three are null or empty,
        // summary's value is returned as read, which may be null.
        String text = null;
        for (String column : new String[] { "content", "description", "summary" }) {
            text = cursor.getString(cursor.getColumnIndexOrThrow(column));
            if (text != null && !text.isEmpty()) {
                break;
            }
        }
        return text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rss_content);
        ActionBarHelper.setupActionBar(getSupportActionBar(), false, true);
        ActionBarHelper.setTitle(getSupportActionBar(), getIntent().getStringExtra("TITLE"));
        // The whole extras bundle, CHANNEL_ID, POSITION and TITLE included, is passed to each
        // page.
        fragmentOptions = getIntent().getExtras();
        // Without a CHANNEL_ID extra, this queries channel -1.
        cursor = getContentResolver().query(EntriesContract.ENTRIES_LIST_URI, null, "channel_id=?",
                new String[] { String.valueOf(getIntent().getLongExtra("CHANNEL_ID", -1)) }, "pubdate DESC");
        WebViewPager pager = (WebViewPager) findViewById(R.id.pager);
        pager.setAdapter(new EntryPagerAdapter(this, this, getSupportFragmentManager(), cursor));
        // Only a first start jumps to the tapped entry. After a rotation, the pager keeps the page
        // it restored.
        if (savedInstanceState == null) {
            pager.setCurrentItem(getIntent().getIntExtra("POSITION", 0));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button closes the pages and goes back to the list.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Closes the cursor the pager adapter reads from. Nothing may use it after this.
        cursor.close();
        super.onDestroy();
    }
}
