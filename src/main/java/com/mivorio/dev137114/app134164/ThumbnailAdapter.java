/*
 * Feeds a grid with one square thumbnail per entry of the photo index array. Each cell is inflated
 * once and keeps a ViewHolder in its tag, so recycled cells skip the view lookup. Images come from
 * the shared BitmapLoader. When a drawable is returned at once it is shown directly; otherwise the
 * ImageLoadCallback built for that cell and path is handed to the loader.
 */
package com.mivorio.dev137114.app134164;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

public final class ThumbnailAdapter extends BaseAdapter {
    String[] photoIndexFiles;
    Resources resources;
    final Gallery11613 gallery;
    private Context context;
    private final LayoutInflater inflater;
    private BitmapLoader imageLoader = null;
    /**
     * Used only by the constructor, since field initializers run before its body; changing the
     * field later does not reload photoIndexFiles.
     */
    int indexArrayId = R.array.Gallery11613_photo_index_files;

    public ThumbnailAdapter(Gallery11613 ownerActivity, Context context) {
        this.gallery = ownerActivity;
        resources = ownerActivity.getResources();
        photoIndexFiles = resources.getStringArray(indexArrayId);
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageLoader = BitmapLoader.getInstance(context);
    }

    @Override
    public final int getCount() {
        return photoIndexFiles.length;
    }

    @Override
    public final Object getItem(int position) {
        // Items carry no object; the position itself serves as both index and id.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View result = null;
        // A negative position yields a null view.
        if (position >= 0) {
            if (convertView == null) {
                if (inflater != null) {
                    result = inflater.inflate(R.layout.index_grid_entry, parent, false);
                    if (result != null) {
                        ViewHolder holder = new ViewHolder();
                        holder.thumbnail = (ImageView)result.findViewById(R.id.thumbnail);
                        // Each cell gets a square of gallery.thumbnailSize on both sides.
                        holder.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(gallery.thumbnailSize, gallery.thumbnailSize));
                        result.setTag(holder);
                    }
                }
            } else {
                result = convertView;
            }
            if (result != null) {
                // Recycled views reuse the holder that was stored when the view was inflated.
                ViewHolder holder = (ViewHolder)result.getTag();
                if (holder != null && holder.thumbnail != null) {
                    final String imageFullPath = "Gallery11613/gallery_134164_137114_11613/" + photoIndexFiles[position];
                    ImageLoadCallback callback = new ImageLoadCallback(holder.thumbnail, imageFullPath);
                    // The ImageView's tag holds the requested path while a load may be pending. It
                    // is set back to null when loadDrawable returns a drawable directly.
                    holder.thumbnail.setTag(imageFullPath);
                    
                    // When null comes back, the cell keeps whatever drawable it already had, and
                    // the loader has the callback for this view and path.
                    BitmapDrawable bitmapDrawable = imageLoader.loadDrawable(imageFullPath, callback);
                    if (bitmapDrawable != null) {
                        holder.thumbnail.setImageDrawable(bitmapDrawable);
                        holder.thumbnail.setTag(null);
                    }
                }
            }
        }
        return result;
    }
}
