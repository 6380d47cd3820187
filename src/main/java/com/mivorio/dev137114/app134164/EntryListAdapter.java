/*
 * Binds rows of an entry cursor to list item views and keeps the looked-up child views in an
 * EntryViewHolder stored as each view's tag. newView inflates the layout and fills the holder
 * once. bindView then fills the title (as HTML, with images swapped for a transparent drawable),
 * the summary, a relative date and, when enabled, a thumbnail. Thumbnails come from a static
 * soft-reference cache keyed by entry URI, or a ThumbnailLoadTask loads them and fills that cache.
 * onContentChanged keeps the same entry at the top of the list after a requery.
 */
package com.mivorio.dev137114.app134164;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

public final class EntryListAdapter extends CursorAdapter {
	/**
	 * Shared transparent drawable that PlaceholderImageGetter returns for every image in title
	 * HTML.
	 */
	static protected ColorDrawable emptyDrawable = new ColorDrawable(Color.TRANSPARENT);
	
	/**
	 * Thumbnail cache shared by all adapters and keyed by the entry URI string. Soft references
	 * let the GC reclaim bitmaps under memory pressure, and bindView removes cleared entries when
	 * it finds them. 15 is only the initial capacity.
	 */
	protected final static ConcurrentHashMap<String, SoftReference<Bitmap>> bitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(15);
	
	static Html.ImageGetter imageGetter = new PlaceholderImageGetter();
		
	protected Context context;
	protected final LayoutInflater inflater;

	protected int layoutResId;
	protected int titleViewId;
	protected int descriptionViewId;
	protected int dateViewId;
	/**
	 * Only the thumbnail constructor sets this; it stays 0 otherwise, while thumbnails also stay
	 * disabled.
	 */
	protected int thumbViewId;
	
	/**
	 * When true, media_link is tried before thumb when checking for a thumbnail source; both
	 * constructors leave it false.
	 */
	protected boolean useMediaLink = false;
	protected int idColumn;
	protected int titleColumn;
	protected int summaryColumn;
	protected int linkColumn;
	protected int contentColumn;
	protected int pubdateColumn;
	protected int thumbColumn;
	protected int mediaLinkColumn;
	protected boolean thumbnailsEnabled = false;
	/**
	 * True when one header row precedes the cursor rows, so list positions run one ahead of cursor
	 * positions; onContentChanged corrects for this.
	 */
	protected boolean hasHeaderOffset;
	/**
	 * Thumbnail size in pixels; if either value is 0, newView keeps the layout's own size.
	 */
	protected int thumbWidth = 0;
	protected int thumbHeight = 0;
	protected int thumbGravity = Gravity.CENTER;
	/**
	 * When true, newView hides the date view and drops it from the holder.
	 */
	protected boolean hideDateView;
	protected ListView listView;
	
	/**
	 * Resolves every column index once, so the cursor must contain all these columns or
	 * getColumnIndexOrThrow throws. Thumbnails stay disabled here. The true flag makes
	 * CursorAdapter requery on content changes, and that is what calls onContentChanged.
	 */
	public EntryListAdapter(final Context context, Cursor c, final ListView listView, int layoutResourceId) {
		super(context, c, true);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.layoutResId = layoutResourceId;
		idColumn = c.getColumnIndexOrThrow(EntriesContract._ID);
		titleColumn = c.getColumnIndexOrThrow("title");
		summaryColumn = c.getColumnIndexOrThrow("summary");
		linkColumn = c.getColumnIndexOrThrow("link");
		contentColumn = c.getColumnIndexOrThrow("content");
		pubdateColumn = c.getColumnIndexOrThrow("pubdate");
		thumbColumn = c.getColumnIndexOrThrow("thumb");
		mediaLinkColumn = c.getColumnIndexOrThrow("media_link");
		titleViewId = R.id.entry_title;
		descriptionViewId = R.id.entry_description;
		dateViewId = R.id.entry_date;
		this.listView = listView;
		hasHeaderOffset = false;
		hideDateView = false;
	}
	
	/**
	 * Same as the other constructor but enables thumbnails in R.id.thumbnail; the byte argument is
	 * ignored and only selects this overload.
	 */
	public EntryListAdapter(final Context context, Cursor c, final ListView listView, int layoutResourceId, byte b) {
		super(context, c, true);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.layoutResId = layoutResourceId;
		idColumn = c.getColumnIndexOrThrow(EntriesContract._ID);
		titleColumn = c.getColumnIndexOrThrow("title");
		summaryColumn = c.getColumnIndexOrThrow("summary");
		linkColumn = c.getColumnIndexOrThrow("link");
		contentColumn = c.getColumnIndexOrThrow("content");
		pubdateColumn = c.getColumnIndexOrThrow("pubdate");
		thumbColumn = c.getColumnIndexOrThrow("thumb");
		mediaLinkColumn = c.getColumnIndexOrThrow("media_link");
		titleViewId = R.id.entry_title;
		descriptionViewId = R.id.entry_description;
		dateViewId = R.id.entry_date;
		thumbViewId = R.id.thumbnail;
		thumbnailsEnabled = true;
		this.listView = listView;
		hasHeaderOffset = false;
		hideDateView = false;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		if (view != null && cursor != null) {
			EntryViewHolder holder = (EntryViewHolder) view.getTag();
			if (holder != null) {
				// Stored so onContentChanged can tell which entry the top row shows.
				holder.entryId = cursor.getInt(idColumn);
				
				if (thumbnailsEnabled && holder.thumbView != null) {
					// in case we re-use the view
					ImageView thumbView = holder.thumbView;
					if (thumbView != null && cursor != null) {
						// Clearing the tag first detaches any task started for the row's previous
						// entry, because ThumbnailLoadTask only draws while it is still the view's
						// tag.
						thumbView.setTag(null);
						try {
							// The cache key is ENTRIES_URI with the entry id appended, e.g. /42
							// for id 42; the load task opens this same URI.
							Uri uri = ContentUris.withAppendedId(EntriesContract.ENTRIES_URI, cursor.getInt(idColumn));
							if (uri != null) {
								final String uriString = uri.toString();
								final SoftReference<Bitmap> softRef = bitmapCache.get(uriString);
								Bitmap bitmap = null;
								if (softRef != null) {
									bitmap = softRef.get();
									if (bitmap == null) {
										// Soft reference was garbage collected, remove it from the cache
										bitmapCache.remove(uriString);
									}
								}
								if (bitmap != null) {
									thumbView.setImageBitmap(bitmap);
									thumbView.setTag(null);
								} else {
									// The URL is only checked for presence; the bitmap itself is
									// read through the entry URI, not from this URL.
									String thumbUrl = null;
									if (useMediaLink) {
										thumbUrl = cursor.getString(mediaLinkColumn);
									}
									if (thumbUrl == null || thumbUrl.equals("")) {
										thumbUrl = cursor.getString(thumbColumn);
									}
									if (thumbUrl == null || thumbUrl.equals("")) {
										thumbView.setImageResource(R.drawable.rss_feed_default);
									} else {
										// Blanks the image so a recycled row does not show another
										// entry's picture while loading.
										thumbView.setImageBitmap(null);
										ThumbnailLoadTask task = new ThumbnailLoadTask(this, thumbView);
										thumbView.setTag(task);
										task.execute(uri);
									}
								}
							}
						} catch (Exception e) {
							// the thumbnail is simply left as it is
						}
					}
					
				}
				
				if (holder.titleView != null) {
					String title = cursor.getString(titleColumn);
					if (title != null) {
						// Titles may hold HTML; images go through imageGetter, and no tag handler
						// is given.
						holder.titleView.setText(Html.fromHtml(title, imageGetter, null));
					} else {
						holder.titleView.setText("");
					}
				}
				if (holder.summaryView != null) {
					String summary = cursor.getString(summaryColumn);
					// A summary equal to the title is dropped so the same text is not shown twice.
					if (summary != null && summary.equals(cursor.getString(titleColumn))) {
						summary = null;
					}
					if (summary != null && !summary.equals("")) {
						// Strips leading whitespace only, e.g. "\n  Text" becomes "Text".
						holder.summaryView.setText(summary.replaceAll("^\\s+", ""));
						if (holder.summaryView.getVisibility() != View.VISIBLE) {
							holder.summaryView.setVisibility(View.VISIBLE);
						}
					} else {
						// GONE rather than INVISIBLE, so the row collapses instead of keeping an
						// empty gap.
						holder.summaryView.setVisibility(View.GONE);
					}
				}
				if (holder.dateView != null) {
					String pubDate = cursor.getString(pubdateColumn);
					if (pubDate == null || pubDate.equals("")) {
						holder.dateView.setText("");
					} else {
						// A date DateParser cannot parse leaves the view with empty text.
						Date date = DateParser.parse(pubDate);
						Date now = new Date();
						if (date != null) {
							holder.dateView.setText(DateParser.formatRelative(date, now));
							holder.dateView.setVisibility(View.VISIBLE);
						} else {
							holder.dateView.setText("");
						}
					}
				}
			}
		}
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflated with attachToRoot false, as AdapterView needs; the list attaches the view
		// itself.
		View view = this.inflater.inflate(this.layoutResId, parent, false);
		if (view != null) {
			EntryViewHolder holder = new EntryViewHolder();
			holder.titleView = (TextView)view.findViewById(titleViewId);
			holder.summaryView = (TextView)view.findViewById(descriptionViewId);
			holder.dateView = (TextView)view.findViewById(dateViewId);
			// Nulling dateView after hiding it makes bindView skip date work for this row from
			// then on.
			if (hideDateView) {
				if (holder.dateView != null) {
					holder.dateView.setVisibility(View.GONE);
				}
				holder.dateView = null;
			}
			if (thumbnailsEnabled) {
				holder.thumbView = (ImageView)view.findViewById(thumbViewId);
			} else {
				holder.thumbView = null;
			}
			// Both sizes must be nonzero to apply; the thumbnail and its selector overlay get the
			// same centered size.
			if (thumbWidth != 0 && thumbHeight != 0 && holder.thumbView != null){
				holder.thumbView.setLayoutParams(new FrameLayout.LayoutParams(thumbWidth, thumbHeight, Gravity.CENTER));
				ImageView imageView = (ImageView)view.findViewById(R.id.thumbnail_selector);
				if (imageView != null) {
					imageView.setLayoutParams(new FrameLayout.LayoutParams(thumbWidth, thumbHeight, Gravity.CENTER));
				}
			}
			view.setTag(holder);
		}
		return view;
	}
	
	
	@Override
	protected final void onContentChanged() {
		int oldTopId = -1;
		int oldTopPosition = 0;
		if (listView != null) {
			oldTopPosition = listView.getFirstVisiblePosition();
			if (hasHeaderOffset) {
				// Removes the header row from the count; a negative result means the header is on
				// top, and nothing is restored.
				oldTopPosition = oldTopPosition - 1;
			}
			if (oldTopPosition >= 0) {
				View topView = listView.getChildAt(0);
				if (topView != null) {
					EntryViewHolder topHolder = (EntryViewHolder)topView.getTag();
					if (topHolder != null) {
						oldTopId = topHolder.entryId;
					}
				}
			}
		}
		// The requery happens here, so entries may now sit at new cursor positions.
		super.onContentChanged();
		if (oldTopId != -1 && listView != null) {
			// Try to move old top view back to top of list
			Cursor cursor = getCursor();
			if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
				int position = 0;
				do {
					int id = cursor.getInt(idColumn);
					if (id == oldTopId) {
						// Found old top view in new list
						if (position != oldTopPosition) {
							// Shifts the first visible position by how far the entry moved.
							// Example: the entry was at position 3 with first visible 3, and two
							// new entries push it to 5, so the selection is 5 - 3 + 3 = 5. The top
							// child's pixel offset is kept.
							int newSelection = position - oldTopPosition + listView.getFirstVisiblePosition();
							int offset = 0;
							View firstChild = listView.getChildAt(0);
							if (firstChild != null) {
								offset = firstChild.getTop();
							}
							listView.setSelectionFromTop(newSelection, offset);
						}
						// Stops once the entry is found, scrolled or not; if the entry is gone,
						// the list stays where the requery left it.
						return;
					}
					position += 1;
				} while (cursor.moveToNext());
			}
		}
	}
}
