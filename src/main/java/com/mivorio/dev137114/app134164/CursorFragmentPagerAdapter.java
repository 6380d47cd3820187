/*
 * Adapts a cursor to a fragment pager: getItem puts the one shared cursor on the page's row and
 * lets the subclass build the page from it.
 */
package com.mivorio.dev137114.app134164;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * One page per cursor row: the subclass makes the page's fragment from the row.
 */
public abstract class CursorFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private final Cursor cursor;

    public CursorFragmentPagerAdapter(Context context, FragmentManager fm, Cursor cursor) {
        super(fm);
        this.cursor = cursor;
    }

    public abstract Fragment createFragment(Cursor cursor);

    @Override
    public Fragment getItem(int position) {
        // The cursor is moved, not copied, so createFragment must read the row before it returns,
        // because the next getItem moves it again.
        cursor.moveToPosition(position);
        return createFragment(cursor);
    }

    @Override
    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }
}
