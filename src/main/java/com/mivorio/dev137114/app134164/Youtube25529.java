/*
 * A screen that lists one YouTube feed's videos. On create it finds or adds the channel row for
 * the feed URL in the string resources. It then queries the provider's entry list for that channel
 * and binds the cursor to an EntryCursorAdapter under a pull-to-refresh header. It listens for
 * RssService's start and finish broadcasts to drive the header, and starts the service for a
 * refresh. That refresh happens on a first creation, from the refresh menu item, or through
 * handleCallback.
 */
package com.mivorio.dev137114.app134164;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * The videos of a YouTube channel's feed, newest first, in a pull-to-refresh list; RssService
 * reads the feed into the YouTube provider. A tap opens the video outside the app.
 */
public class Youtube25529 extends SherlockActivity implements AdapterView.OnItemClickListener {
    private PullToRefreshListView refreshList;
    private EntryCursorAdapter adapter;
    /**
     * The channel row id from findChannel. onCreate sets it before the list query and before any
     * refresh, which use it as the selection argument and the CHANNEL_ID extra.
     */
    private long channelId;
    /** RssService's broadcasts for this screen's feed: the refresh header follows them. */
    private final BroadcastReceiver feedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions are shared by every feed, so broadcasts carrying another URL are
            // ignored.
            if (getString(R.string.Youtube25529_feed_url).equals(intent.getStringExtra("URL"))) {
                // A true STARTING extra calls c on the list; a false or absent one calls d.
                if (intent.getBooleanExtra("STARTING", false)) {
                    refreshList.c();
                } else {
                    refreshList.d();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtube25529);
        AnalyticsHelper.initialize(this);
        LifecycleTracker.onCreate();
        LifecycleTracker.register(this);
        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.setupActionBar(actionBar, false, true);
        ActionBarHelper.applyTheme(this, actionBar, ActionBarHelper.getActivityIndex(this));

        refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        refreshList.setOnRefreshListener(new YoutubeCallbackAdapter(this));
        ListView listView = refreshList.getRefreshableView();
        listView.setOnItemClickListener(this);
        channelId = findChannel();
        // Filters on this channel's id as text; the cursor stays with the adapter until onDestroy.
        Cursor cursor = getContentResolver().query(EntriesContract2.LIST_CONTENT_URI, null, "channel_id=?",
                new String[] { String.valueOf(channelId) }, "pubdate DESC");
        adapter = new EntryCursorAdapter(this, cursor, listView, R.layout.rss_media_entry_row);
        adapter.hasHeaderView = true;
        listView.setAdapter(adapter);

        // Both actions are needed, one for a refresh starting and one for it ending.
        IntentFilter filter = new IntentFilter("com.mivorio.dev137114.app134164.intent.action.FEED_STARTING");
        filter.addAction("com.mivorio.dev137114.app134164.intent.action.FEED_PROCESSED");
        // An intent matches only if the filter holds all its categories, so this lets broadcasts
        // that carry CATEGORY_DEFAULT through.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered before handleCallback starts the service, so the service's first broadcast
        // finds the receiver.
        registerReceiver(feedReceiver, filter);
        // A screen made again (after a rotation) keeps the videos of the refresh it made before.
        handleCallback(savedInstanceState == null);
    }

    /** The channel of this screen's feed, added on first use. */
    private long findChannel() {
        String url = getString(R.string.Youtube25529_feed_url);
        Cursor cursor = getContentResolver().query(ChannelsContract2.CONTENT_URI, new String[] { ChannelsContract2._ID },
                "link=?", new String[] { url }, null);
        // -1 when no channel row links to this feed URL.
        long id = cursor.moveToFirst() ? cursor.getLong(0) : -1;
        cursor.close();
        // On first use the URL serves as both the title and the link, and parseId takes the new
        // row's id from the end of the returned URI.
        if (id < 0) {
            ContentValues values = new ContentValues();
            values.put("title", url);
            values.put("link", url);
            id = ContentUris.parseId(getContentResolver().insert(ChannelsContract2.CONTENT_URI, values));
        }
        return id;
    }

    /**
     * Refreshes the feed through RssService as a video feed. Unless forced, a feed that has a
     * refresh date already is left as it is.
     */
    void handleCallback(boolean force) {
        // Only whether the preference file has a key for this channel is checked (e.g. "5" for
        // channel 5); the stored date itself is not read.
        if (!force && getSharedPreferences("com.mivorio.dev137114.app134164.RssRefreshDates", MODE_PRIVATE)
                .contains(String.valueOf(channelId))) {
            return;
        }
        Intent intent = new Intent(this, RssService.class);
        intent.putExtra("CHANNEL_ID", channelId);
        intent.putExtra("URL", getString(R.string.Youtube25529_feed_url));
        // Marks the refresh as a video feed, so the service stores it through the YouTube
        // provider.
        intent.putExtra("YOU_TUBE_FEED", true);
        startService(intent);
    }

    /** Opens the video's watch page; the list's first row is the refresh header. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = adapter.getCursor();
        // The header takes list position 0, so position 1 is cursor row 0; a tap on the header
        // asks for row -1, which moveToPosition rejects, and nothing opens.
        if (cursor.moveToPosition(position - 1)) {
            // video_id is the part the provider cut from the entry's guid.
            ExternalLinkOpener.openLink(this, "https://www.youtube.com/watch?v="
                    + cursor.getString(cursor.getColumnIndexOrThrow("video_id")));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.rss_list_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu's refresh always goes to the service, whether or not a refresh date is stored.
        if (item.getItemId() == R.id.refresh) {
            handleCallback(true);
            return true;
        }
        // Items the refresh branch doesn't take go to the shared action-bar handling, then to the
        // superclass.
        return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onStart(this);
        AnalyticsHelper.trackActivityView(this, "YouTube");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LifecycleTracker.onResume(this);
    }

    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LifecycleTracker.onStop(this);
        AnalyticsHelper.onActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered here to pair with the registration in onCreate; the adapter is given null
        // in place of the list cursor.
        unregisterReceiver(feedReceiver);
        adapter.changeCursor(null);
        LifecycleTracker.onDestroy(this);
        super.onDestroy();
    }
}
