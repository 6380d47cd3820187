/*
 * Opens the gallery's content screen for the tapped grid cell and passes the cell position as an
 * extra.
 */
package com.mivorio.dev137114.app134164;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class GalleryItemClickListener implements AdapterView.OnItemClickListener {
    final Gallery11613 gallery;
    
    GalleryItemClickListener(Gallery11613 gallery) {
        this.gallery = gallery;
    }
    
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The target class is looked up by name; if it can't be found, the click does nothing.
            Class<?> contentClass = Class.forName("com.mivorio.dev137114.app134164.Gallery11613_Content");
            Intent intent = new Intent(this.gallery, contentClass);
            // CLEAR_TOP removes any activities stacked above an existing instance of the content
            // screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.launchActivity(this.gallery, intent);
        } catch (ClassNotFoundException e) {
        }
    }

}
