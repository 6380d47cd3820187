/*
 * Binds rows of an entry cursor (id, title, description, pubdate, thumb) to list item views.
 * newView inflates a row and caches its child views in an EntryViewHolder2 tag. bindView fills
 * those cached views from the current row: Picasso loads the thumbnail, the title is rendered from
 * HTML without images, and the date is shown relative to now. When the cursor's data changes,
 * onContentChanged notes the entry at the top of the list, lets CursorAdapter requery, then finds
 * that entry again and scrolls so it stays on top.
 */
package com.mivorio.dev137114.app134164;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Date;

public final class EntryCursorAdapter extends CursorAdapter {
    /**
     * Zero-colour drawable shared by all instances and returned for every image in HTML titles.
     */
    protected static ColorDrawable emptyDrawable;
    /**
     * Passed to Html.fromHtml so img tags resolve to emptyDrawable and nothing is fetched.
     */
    static Html.ImageGetter imageGetter;
    /**
     * Column indexes are resolved once in the constructor; bindView assumes every later cursor
     * keeps the same column positions.
     */
    protected int descriptionColumn;
    protected int descriptionViewId;
    protected int idColumn;
    protected final LayoutInflater inflater;
    protected int layoutResId;
    /**
     * Used only by onContentChanged to keep the scroll position; it may be null.
     */
    protected ListView listView;
    protected int pubdateColumn;
    protected int thumbColumn;
    /**
     * When true, newView hides the date view and drops it from the holder, so bindView skips
     * dates.
     */
    protected boolean hideDate = false;
    /**
     * Set when the list has a header row, which makes ListView positions one more than adapter
     * positions.
     */
    protected boolean hasHeaderView = false;
    protected boolean showThumbnails = false;
    /**
     * Both sizes must be non-zero for newView to resize the thumbnail and its selector.
     */
    protected int thumbWidth = 0;
    protected int thumbHeight = 0;
    protected int thumbGravity = 17;
    protected Context context;
    protected int titleColumn;
    protected int dateViewId;
    protected int titleViewId;
    protected int thumbViewId;

    static {
        emptyDrawable = new ColorDrawable(0);
        imageGetter = new BlankImageGetter();
    }

    public EntryCursorAdapter(Context context, Cursor cursor, ListView listView, int layoutResId) {
        // With autoRequery true, CursorAdapter watches the cursor and calls onContentChanged when
        // its data changes.
        super(context, cursor, true);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResId;
        // getColumnIndexOrThrow makes construction fail with IllegalArgumentException if any of
        // these five columns is missing, and the cursor must be non-null.
        this.idColumn = cursor.getColumnIndexOrThrow("_id");
        this.titleColumn = cursor.getColumnIndexOrThrow("title");
        this.descriptionColumn = cursor.getColumnIndexOrThrow("description");
        this.pubdateColumn = cursor.getColumnIndexOrThrow("pubdate");
        this.thumbColumn = cursor.getColumnIndexOrThrow("thumb");
        this.titleViewId = R.id.entry_title;
        this.descriptionViewId = R.id.entry_description;
        this.dateViewId = R.id.entry_date;
        this.thumbViewId = R.id.thumbnail;
        // Thumbnails are turned on for every adapter built through this constructor.
        this.showThumbnails = true;
        this.listView = listView;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        if (view != null && cursor != null) {
            // The holder is the tag set by newView; a view without one is left unbound.
            final EntryViewHolder2 entryViewHolder = (EntryViewHolder2)view.getTag();
            if (entryViewHolder != null) {
                // The id is stored so onContentChanged can find this entry again after a requery.
                entryViewHolder.entryId = cursor.getInt(this.idColumn);
                if (this.showThumbnails && entryViewHolder.thumbView != null) {
                    String thumbUrl = cursor.getString(this.thumbColumn);
                    // Picasso takes no empty path: a row without a thumbnail loads none.
                    if (thumbUrl != null && thumbUrl.trim().length() == 0) {
                        thumbUrl = null;
                    }
                    new StringBuilder("loading thumbnail: ").append(thumbUrl).toString();
                    // No placeholder is shown while loading, and a failed load shows the feed's
                    // default drawable.
                    Picasso.with(entryViewHolder.thumbView.getContext()).load(thumbUrl).placeholder(null).error(R.drawable.youtube_feed_default).into(entryViewHolder.thumbView);
                }
                if (entryViewHolder.titleView != null) {
                    String title = cursor.getString(this.titleColumn);
                    if (title != null) {
                        // Titles may hold HTML whose images become the empty drawable; a null
                        // title clears text left over from a recycled row.
                        entryViewHolder.titleView.setText(Html.fromHtml(title, imageGetter, null));
                    } else {
                        entryViewHolder.titleView.setText("");
                    }
                }
                if (entryViewHolder.descriptionView != null) {
                    String description = cursor.getString(this.descriptionColumn);
                    if (description != null) {
                        // The description is hidden when it is empty or equals the title, so the
                        // same text is not shown twice; leading whitespace is stripped before
                        // display.
                        if (!description.equals(cursor.getString(this.titleColumn)) && !description.equals("")) {
                            entryViewHolder.descriptionView.setText(description.replaceAll("^\\s+", ""));
                            // 0 is View.VISIBLE, so visibility is set only when the view is not
                            // already visible.
                            if (entryViewHolder.descriptionView.getVisibility() != 0) {
                                entryViewHolder.descriptionView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            entryViewHolder.descriptionView.setVisibility(View.GONE);
                        }
                    } else {
                        entryViewHolder.descriptionView.setVisibility(View.GONE);
                    }
                }
                if (entryViewHolder.dateView != null) {
                    String pubdate = cursor.getString(this.pubdateColumn);
                    // A missing date, or one that does not parse to a Date, clears the text but
                    // leaves the visibility as it was.
                    if (pubdate == null || pubdate.equals("")) {
                        entryViewHolder.dateView.setText("");
                    } else {
                        Date date = DateParser.parse(pubdate);
                        Date now = new Date();
                        if (date != null) {
                            // The text is relative to the moment the row is bound, so it reflects
                            // the time of the last bind.
                            entryViewHolder.dateView.setText(DateParser.formatRelative(date, now));
                            entryViewHolder.dateView.setVisibility(View.VISIBLE);
                        } else {
                            entryViewHolder.dateView.setText("");
                        }
                    }
                }
            }
        }
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // Inflated without attaching, because the list adds the row itself.
        View view = this.inflater.inflate(this.layoutResId, viewGroup, false);
        new StringBuilder("createNewView: ").append(view).toString();
        if (view != null) {
            EntryViewHolder2 entryViewHolder2 = new EntryViewHolder2();
            entryViewHolder2.titleView = (TextView)view.findViewById(this.titleViewId);
            entryViewHolder2.descriptionView = (TextView)view.findViewById(this.descriptionViewId);
            entryViewHolder2.dateView = (TextView)view.findViewById(this.dateViewId);
            if (this.hideDate) {
                if (entryViewHolder2.dateView != null) {
                    entryViewHolder2.dateView.setVisibility(View.GONE);
                }
                // With the reference dropped, bindView skips the date for this view entirely.
                entryViewHolder2.dateView = null;
            }
            if (this.showThumbnails) {
                entryViewHolder2.thumbView = (ImageView)view.findViewById(this.thumbViewId);
            } else {
                entryViewHolder2.thumbView = null;
            }
            if (this.thumbWidth != 0 && this.thumbHeight != 0 && entryViewHolder2.thumbView != null) {
                // Gravity 17 is Gravity.CENTER. The thumbnail and the optional selector get
                // identical FrameLayout params, so both are laid out as FrameLayout children.
                entryViewHolder2.thumbView.setLayoutParams(new FrameLayout.LayoutParams(this.thumbWidth, this.thumbHeight, 17));
                ImageView selectorView = (ImageView)view.findViewById(R.id.thumbnail_selector);
                if (selectorView != null) {
                    selectorView.setLayoutParams(new FrameLayout.LayoutParams(this.thumbWidth, this.thumbHeight, 17));
                }
            }
            // The tag lets bindView and onContentChanged reach the child views and the entry id
            // without searching again.
            view.setTag(entryViewHolder2);
        }
        return view;
    }

    @Override
    protected final void onContentChanged() {
        int anchorId;
        int firstPosition;
        // remember the entry at the top of the list so the scroll position survives the refresh
        if (this.listView != null) {
            // Subtracting the header turns the ListView position into an adapter position; -1
            // means the header itself is on top, and then no anchor is kept.
            firstPosition = this.listView.getFirstVisiblePosition();
            if (this.hasHeaderView) {
                firstPosition--;
            }
            anchorId = -1;
            if (firstPosition >= 0) {
                // Child 0 is the top visible row, and its holder carries the entry id bound to it.
                View firstChild = this.listView.getChildAt(0);
                if (firstChild != null) {
                    EntryViewHolder2 entryViewHolder2 = (EntryViewHolder2)firstChild.getTag();
                    if (entryViewHolder2 != null) {
                        anchorId = entryViewHolder2.entryId;
                    }
                }
            }
        } else {
            firstPosition = 0;
            anchorId = -1;
        }
        // CursorAdapter requeries here, so rows may change position afterwards.
        super.onContentChanged();
        if (anchorId != -1 && this.listView != null) {
            Cursor cursor = this.getCursor();
            // The new cursor is walked to find the anchor entry's new adapter position.
            if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                int position = 0;
                do {
                    if (cursor.getInt(this.idColumn) == anchorId) {
                        // Nothing moves when the entry kept its position.
                        if (position != firstPosition) {
                            // Example: with a header, first visible 6 gives firstPosition 5; if
                            // the entry is now at 8, selection = 8 - 5 + 6 = 9, the list position
                            // of adapter row 8. The old top offset keeps it at the same pixel
                            // height.
                            int selection = position - firstPosition + this.listView.getFirstVisiblePosition();
                            View view = this.listView.getChildAt(0);
                            int top = view != null ? view.getTop() : 0;
                            this.listView.setSelectionFromTop(selection, top);
                        }
                        // The walk stops at the first match; if the id is gone, the list stays
                        // where it is.
                        return;
                    }
                    position++;
                } while (cursor.moveToNext());
            }
        }
    }
}
