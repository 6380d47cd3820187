package com.mivorio.dev137114.app134164;

import java.util.List;

/**
 * Receives loaded feed entries and channels.
 */
public interface FeedUpdateListener {
	/**
	 * Called with both the entry list and the channel list, which arrive together in one call.
	 */
	void onEntriesLoaded(List<FeedEntry> entries, List<FeedChannel> channels);
}
