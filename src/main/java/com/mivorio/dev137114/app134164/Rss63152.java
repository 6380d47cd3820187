/*
 * Displays one RSS feed in a pull-to-refresh list and fills in the base class's hooks for feed
 * URL, row layout, list, adapter and mode flags. List positions include a header row, so clicks
 * are shifted by pageOffset before they reach the base entry handlers. The scroll position is
 * saved with the instance state and applied once in onResume.
 */
package com.mivorio.dev137114.app134164;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

public class Rss63152 extends RSSActivityBase
		implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	
	/**
	 * Static and shared by all instances; its answer for the "classic" key decides isClassicMode.
	 */
	private static HomeAsUpHelper classicChecker = new HomeAsUpHelper();

	private PullToRefreshListView refreshList;
	private boolean thumbnailsEnabled = false;
	private boolean videoEnabled = false;
	ClickAction contentMode = ClickAction.SHOW_RSS_CONTENT;
	private Parcelable listState = null;
	/**
	 * Decremented to -1 in onCreate so header position 0 maps to no entry.
	 */
	private int pageOffset = 0;
	/**
	 * 0 means a divider list and 1 means card rows; no code in this class changes it from 0.
	 */
	private int layoutStyle = 0;
	@Override
	protected final ClickAction getContentMode() {
		return contentMode;
	}

	@Override
	protected final void setAdapter(EntryListAdapter adapter) {
		if(refreshList != null) {
			ListView listView = refreshList.getRefreshableView();
			if(listView != null) {
				listView.setAdapter(adapter);
			}
		}
	}
	
	@Override
	protected final String getFeedUrl() {
		return getString(R.string.Rss63152_rss_feed_url);
	}

	@Override
	protected final boolean isThumbnailsEnabled() {
		return thumbnailsEnabled;
	}

	@Override
	protected final boolean isVideoEnabled() {
		return videoEnabled;
	}

	@Override
	protected final int getRowLayout() {
		// Chooses between the media and plain row layouts by the thumbnail and video flags, then
		// the card or standard variant by layoutStyle; the defaults here give rss_entry_row.
		return (this.thumbnailsEnabled || this.videoEnabled) ? (layoutStyle == 1) ? R.layout.rss_media_entry_row_card
				: R.layout.rss_media_entry_row
				: (layoutStyle == 1) ? R.layout.rss_entry_row_card
						: R.layout.rss_entry_row;
	}

	@Override
	protected final ListView getListView() {
		return (refreshList != null) ? refreshList.getRefreshableView() : null;
	}

	@Override
	protected final EntryListAdapter getAdapter() {
		EntryListAdapter adapter = null;
		if(refreshList != null) {
			ListView listView = refreshList.getRefreshableView();
			if(listView != null) {
				// Relies on the list having wrapped the adapter in a HeaderViewListAdapter for its
				// header; the inner EntryListAdapter is returned.
				adapter = (EntryListAdapter) ((HeaderViewListAdapter) listView
						.getAdapter()).getWrappedAdapter();
			}
		}
		return adapter;
	}

	@Override
	protected final String getSourceName() {
		return "RSS";
	}

	@Override
	protected final void showRefreshing() {
		if(refreshList != null) {
			refreshList.c();
		}
	}
	
	@Override
	protected final void hideRefreshing() {
		if(refreshList != null) {
			refreshList.d();
		}
	}
	
	@Override
	protected final Class<?> getClassicActivity() {
		return RSSClassicContentActivity.class;
	}
	
	@Override
	protected final boolean isClassicMode() {
		return classicChecker.shouldUseHomeAsUp(this, "classic");
	}
	
	@Override
	protected final Intent createIntent() {
		return ActionBarHelper.buildIntent(this, Rss63152.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The layout and list listeners are in place before super.onCreate, so the base class can
		// reach them during its own onCreate.
		setContentView(R.layout.rss_list_rss63152);

		// Initialize PullToRefreshListView
		refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		// list positions include the header row
		pageOffset--;

		if(refreshList != null) {
			// Set a listener to be invoked when the list should be refreshed.
			refreshList.setOnRefreshListener(new Rss63152RefreshListener(this));

			ListView listView = refreshList.getRefreshableView();

			if(listView != null) {

				listView.setFooterDividersEnabled(false);

				if(layoutStyle == 0)
				{
					listView.setDivider(new ColorDrawable(getResources()
							.getColor(R.color.list_divider_color)));
					// Standard style uses a 2-pixel coloured divider; the card style below turns
					// dividers off.
					listView.setDividerHeight(2);
				} else if(layoutStyle == 1)
				{
					listView.setDivider(null);
					listView.setDividerHeight(0);
				}

				listView.setOnItemLongClickListener(this);
				listView.setOnItemClickListener(this);
			}
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.rss_list_options_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Example: position 3 with offset -1 opens entry 2.
		onEntryClick(position + pageOffset);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		onEntryLongClick(position + pageOffset);
		// Returning true marks the long press as handled, so it is not also treated as a click.
		return true;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Held until onResume, which applies it to the list and clears it.
		listState = savedInstanceState.getParcelable("listState");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		if(listState != null)
		{
			if(refreshList != null) {
				refreshList.getRefreshableView().onRestoreInstanceState(
						listState);
			}
			listState = null;
		}
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		if(refreshList != null) {
			listState = refreshList.getRefreshableView().onSaveInstanceState();
		}
		// Stores null if the list is absent and nothing was saved earlier.
		savedInstanceState.putParcelable("listState", listState);
	}

}
