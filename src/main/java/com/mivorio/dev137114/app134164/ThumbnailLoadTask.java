/*
 * Loads one entry's thumbnail off the main thread by opening the entry's content URI through the
 * ContentResolver and decoding it. Back on the main thread, a decoded bitmap goes into
 * EntryListAdapter's soft-reference cache under the URI string. The ImageView is updated only if
 * it still carries this task as its tag, and a failed decode shows the default feed image. The
 * view is held weakly, so a pending task does not keep it alive.
 */
package com.mivorio.dev137114.app134164;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

final class ThumbnailLoadTask extends AsyncTask {

	final EntryListAdapter adapter;
	
	private final WeakReference<ImageView> imageViewRef;
	private Uri uri;
	
	public ThumbnailLoadTask(final EntryListAdapter adapter, ImageView imageView) {
		this.adapter = adapter;
		this.imageViewRef = new WeakReference<ImageView>(imageView);
	}
	
	/**
	 * Only the first URI is used; a stream error or undecodable data gives null.
	 */
	private Bitmap loadBitmap(Uri... uris) {
		uri = uris[0];
		Bitmap bm = null;
		try {
			InputStream in = adapter.context.getContentResolver().openInputStream(uri);
			BufferedInputStream bis = new BufferedInputStream(in, 4096);
			bm = BitmapFactory.decodeStream(bis);
			bis.close();
			in.close();
		} catch (Exception e) {
			// a thumbnail that can't be read is shown as the default image
		}
		return bm;
	}

	@Override
	protected final Object doInBackground(Object[] uris) {
		return loadBitmap((Uri[])uris);
	}
	
    @Override
    protected final void onPostExecute(Object bitmap) {
    	Bitmap bm = (Bitmap)bitmap;
    	if (bm != null) {
    		// Cached even when the view has moved on, so the next bind of this entry finds it in
    		// the cache.
    		EntryListAdapter.bitmapCache.put(uri.toString(), new SoftReference<Bitmap>(bm));
    	}
		if(imageViewRef != null) {
			ImageView imageView = imageViewRef.get();
			if(imageView != null) {
				// A recycled row gets a new tag when rebound, so a stale task skips drawing here.
				if(this == (ThumbnailLoadTask)imageView.getTag()){
					if (bm != null) {
						imageView.setImageBitmap(bm);
					} else {
						imageView.setImageResource(R.drawable.rss_feed_default);
					}
					// Clearing the tag marks the load as finished for this view.
					imageView.setTag(null);
				}
			}
		}
    }
}
