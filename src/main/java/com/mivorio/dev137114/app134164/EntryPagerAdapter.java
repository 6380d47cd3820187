/*
 * Supplies one RSSContentFragment per cursor row. createFragment reads title, link and pubdate
 * from the row and takes the body from RSSClassicContentActivity.getEntryContent. The date is
 * formatted relative to now, or left empty if it is missing or unparseable. Every fragment gets
 * the activity's shared fragmentOptions.
 */
package com.mivorio.dev137114.app134164;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.Date;

public final class EntryPagerAdapter extends CursorFragmentPagerAdapter {

	final RSSClassicContentActivity activity;
	
	public EntryPagerAdapter(final RSSClassicContentActivity activity, final Context context, 
			FragmentManager fm, Cursor c) {
		super(context, fm, c);
		this.activity = activity;
	}

	@Override
	public final Fragment createFragment(Cursor cursor) {
		String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
		String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
		String content = RSSClassicContentActivity.getEntryContent(cursor);
		
		String dateString = "";
		String pubDate = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));
		if (pubDate != null && !pubDate.equals("")) {
			Date date = DateParser.parse(pubDate);
			Date now = new Date();
			dateString = date != null ? DateParser.formatRelative(date, now) : "";
		}
		
		return RSSContentFragment.newInstance(title, link, content, dateString, activity.fragmentOptions);
	}
}
