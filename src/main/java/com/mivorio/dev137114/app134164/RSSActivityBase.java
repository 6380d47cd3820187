/*
 * Base for the screens that list one RSS feed's entries. onCreate finds or adds the feed's channel
 * row, queries that channel's entries newest first into an EntryListAdapter, listens for
 * RssService's start and finish broadcasts, and asks for a refresh. Subclasses supply the feed
 * URL, list, row layout and options through the abstract methods, and show or hide the refresh
 * indicator when broadcasts for their URL arrive. channelId keys both the entry query and the
 * refresh-dates preferences, so it must be set before either is used.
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
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * An RSS screen: the entries of its feed's channel, newest first, refreshed by RssService when the
 * screen opens, on a pull and from the menu. A tap shows the entry's content, a long press opens
 * its link. The screen has set its content view when this onCreate runs.
 */
public abstract class RSSActivityBase extends SherlockActivity {
    /**
     * The _id of this feed's row in the channels table. It is set once in onCreate, before any
     * query or refresh uses it.
     */
    private long channelId;
    /** RssService's broadcasts for this screen's feed: the refresh header follows them. */
    private final BroadcastReceiver feedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other feeds' broadcasts use the same actions, so only those whose URL extra equals
            // this screen's feed count. A missing extra simply fails the match.
            if (getFeedUrl().equals(intent.getStringExtra("URL"))) {
                // Only STARTING true shows the indicator. Any other broadcast for this feed,
                // including one without the extra, hides it.
                if (intent.getBooleanExtra("STARTING", false)) {
                    showRefreshing();
                } else {
                    hideRefreshing();
                }
            }
        }
    };

    /**
     * SHOW_RSS_CONTENT together with classic mode makes a tap open the entry pages. Any other mode
     * makes a tap open the link.
     */
    protected abstract ClickAction getContentMode();

    protected abstract void setAdapter(EntryListAdapter adapter);

    protected abstract EntryListAdapter getAdapter();

    protected abstract ListView getListView();

    protected abstract String getFeedUrl();

    protected abstract boolean isThumbnailsEnabled();

    protected abstract boolean isVideoEnabled();

    protected abstract int getRowLayout();

    protected abstract String getSourceName();

    protected abstract void showRefreshing();

    protected abstract void hideRefreshing();

    /**
     * The activity that onEntryClick starts with the CHANNEL_ID, POSITION and TITLE extras.
     */
    protected abstract Class<?> getClassicActivity();

    protected abstract boolean isClassicMode();

    protected abstract Intent createIntent();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsHelper.initialize(this);
        LifecycleTracker.onCreate();
        LifecycleTracker.register(this);
        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.setupActionBar(actionBar, false, isClassicMode());
        ActionBarHelper.applyTheme(this, actionBar, ActionBarHelper.getActivityIndex(this));

        // The channel has to be known before the entry query and the refresh, because both filter
        // on it.
        channelId = findChannel();
        // This channel's entries, newest first by pubdate. onDestroy takes the cursor out of the
        // adapter with changeCursor(null).
        Cursor cursor = getContentResolver().query(EntriesContract.ENTRIES_LIST_URI, null, "channel_id=?",
                new String[] { String.valueOf(channelId) }, "pubdate DESC");
        // The constructor with the extra byte argument is used only when thumbnails are on.
        EntryListAdapter adapter = isThumbnailsEnabled()
                ? new EntryListAdapter(this, cursor, getListView(), getRowLayout(), (byte) 0)
                : new EntryListAdapter(this, cursor, getListView(), getRowLayout());
        adapter.hasHeaderOffset = true;
        adapter.useMediaLink = isVideoEnabled();
        setAdapter(adapter);

        IntentFilter filter = new IntentFilter("com.mivorio.dev137114.app134164.intent.action.FEED_STARTING");
        filter.addAction("com.mivorio.dev137114.app134164.intent.action.FEED_PROCESSED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered on every create and unregistered in onDestroy. The two calls must stay
        // paired, since unregistering a receiver that was never registered throws.
        registerReceiver(feedReceiver, filter);
        // A screen made again (after a rotation) keeps the entries of the refresh it made before.
        handleCallback(savedInstanceState == null);
    }

    /** The channel of this screen's feed, added on first use. */
    private long findChannel() {
        String url = getFeedUrl();
        Cursor cursor = getContentResolver().query(ChannelsContract.CONTENT_URI, new String[] { ChannelsContract._ID },
                "link=?", new String[] { url }, null);
        // -1 when no channel row has this URL as its link.
        long id = cursor.moveToFirst() ? cursor.getLong(0) : -1;
        cursor.close();
        // A new channel stores the feed URL as both title and link. Its id is parsed from the row
        // uri that the insert returns.
        if (id < 0) {
            ContentValues values = new ContentValues();
            values.put("title", url);
            values.put("link", url);
            id = ContentUris.parseId(getContentResolver().insert(ChannelsContract.CONTENT_URI, values));
        }
        return id;
    }

    /**
     * Refreshes the feed through RssService. Unless forced, a feed that has a refresh date already
     * is left as it is.
     */
    void handleCallback(boolean force) {
        // A key named by the channel id in this preferences file marks a feed refreshed before.
        // Example: for channel 7 with key "7" present and force false, the method returns without
        // starting RssService.
        if (!force && getSharedPreferences("com.mivorio.dev137114.app134164.RssRefreshDates", MODE_PRIVATE)
                .contains(String.valueOf(channelId))) {
            return;
        }
        Intent intent = new Intent(this, RssService.class);
        intent.putExtra("CHANNEL_ID", channelId);
        intent.putExtra("URL", getFeedUrl());
        // Media is fetched when thumbnails or video are on, and the feed counts as a YouTube feed
        // only with video. Stored entries that are no longer in the feed are dropped.
        intent.putExtra("MEDIA_SUPPORT", isThumbnailsEnabled() || isVideoEnabled());
        intent.putExtra("YOU_TUBE_FEED", isVideoEnabled());
        intent.putExtra("REMOVE_ITEMS_NOT_IN_FEED", true);
        startService(intent);
    }

    /** Shows the entry at the index of the list (header row left out). */
    protected void onEntryClick(int index) {
        // Only this combination opens the entry pages. Every other tap does what a long press
        // does.
        if (getContentMode() == ClickAction.SHOW_RSS_CONTENT && isClassicMode()) {
            Intent intent = new Intent(this, getClassicActivity());
            intent.putExtra("CHANNEL_ID", channelId);
            // POSITION indexes the same newest-first list of the channel's entries that the pages
            // query, so the pager opens at the tapped entry.
            intent.putExtra("POSITION", index);
            intent.putExtra("TITLE", ActionBarHelper.getActivityTitle(this, ActionBarHelper.getActivityIndex(this)));
            startActivity(intent);
        } else {
            onEntryLongClick(index);
        }
    }

    /** Opens the entry's link outside the app (also a tap's action when the screen shows no content). */
    protected void onEntryLongClick(int index) {
        Cursor cursor = getAdapter().getCursor();
        // An index past the cursor's last row opens nothing.
        if (cursor.moveToPosition(index)) {
            ExternalLinkOpener.openLink(this, cursor.getString(cursor.getColumnIndexOrThrow("link")));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The refresh item always forces a fetch, even for a feed that was refreshed before.
        if (item.getItemId() == R.id.refresh) {
            handleCallback(true);
            return true;
        }
        // Other items go to ActionBarHelper first and fall back to the default handling.
        return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onStart(this);
        AnalyticsHelper.trackActivityView(this, getSourceName());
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
        // The receiver is removed first, so no broadcast reaches showRefreshing or hideRefreshing
        // while the screen is being torn down.
        unregisterReceiver(feedReceiver);
        if (getAdapter() != null) {
            // Detaches the entries cursor from the adapter. The check covers an adapter that was
            // never set.
            getAdapter().changeCursor(null);
        }
        LifecycleTracker.onDestroy(this);
        super.onDestroy();
    }
}
