/*
 * Holds one list row's looked-up views and the id of the entry bound to it; null means absent or
 * disabled.
 */
package com.mivorio.dev137114.app134164;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder for feed entries
 */
public final class EntryViewHolder { 
	TextView titleView;
	TextView summaryView;
	TextView dateView;
	ImageView thumbView;
	int entryId;
	
	protected EntryViewHolder() {
		this.titleView = null;
		this.summaryView = null;
		this.dateView = null;
		this.thumbView = null;
		this.entryId = 0;
	}
}
