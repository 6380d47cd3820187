/*
 * Supplies PhotoViewerFragment pages from three parallel string arrays: file names, titles and
 * captions. It also keeps weak references to the fragments it instantiates, keyed by position, so
 * that getFragment can reach a page that is still alive.
 */
package com.mivorio.dev137114.app134164;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The references are weak so that this map never keeps a page alive after the state adapter
     * has dropped it.
     */
    private Map<Integer, WeakReference<Fragment>> fragments;
    final Gallery11613_Content content;
    
    public PhotoPagerAdapter(Gallery11613_Content context, FragmentManager fragmentManager) {
        super(fragmentManager);
        fragments = new HashMap<Integer, WeakReference<Fragment>>();
        this.content = context;
    }
    
    /**
     * Returns null when the position was never instantiated, was destroyed, or its fragment has
     * been collected.
     */
    public final Fragment getFragment(int position) {
        WeakReference<Fragment> fr = fragments.get(position);
        Fragment result = null;
        if (fr != null) {
            result = fr.get();
        }
        return result;
    }    
    
    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object); 
        // The reference is cleared but its key stays in the map, so getFragment returns null for
        // this position until the page is instantiated again.
        WeakReference<Fragment> fr = fragments.get(position);
        if (fr != null) {
            fr.clear();
        }
    }
    
    @Override
    public final int getCount() {
        // The page count comes from the file array alone, so the title and caption arrays must be
        // at least as long or getItem fails on an out-of-range index.
        return content.getResources().getStringArray(R.array.Gallery11613_photo_files).length;
    }

    @Override
    public final Fragment getItem(int position) {
        Resources r = content.getResources();
        Fragment result = null;
        if (r != null) {
            String[] f = r.getStringArray(R.array.Gallery11613_photo_files);
            String[] t = r.getStringArray(R.array.Gallery11613_photo_titles);
            String[] d = r.getStringArray(R.array.Gallery11613_photo_captions);
            if (f != null && t != null && d != null) {
                // The caption flags are read from the content activity when the page is created;
                // later changes reach only pages created after them.
                result = PhotoViewerFragment.newInstance("Gallery11613/gallery_134164_137114_11613/" + f[position], t[position], d[position], content.captionVisible, content.captionEnabled);
            }
        }
        return result;
    }
    
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        String msg = "instantiateItem: pos " + position + " visible: " + content.captionVisible;
        // The superclass either returns a fragment it already holds or builds a new one through
        // getItem, so the cast below expects every page to be a PhotoViewerFragment.
        Object result = super.instantiateItem(container, position);
        if (result != null) {
            PhotoViewerFragment f = (PhotoViewerFragment)result;
            WeakReference<Fragment> fr = fragments.get(position);
            // Any older reference for this position is cleared before the new one replaces it.
            if (fr != null) {
                fr.clear();
            }
            fragments.put(position, new WeakReference<Fragment>((PhotoViewerFragment)f));
        }
        return result;
    }
}
