/*
 * Shows a success toast and notifies the gallery when a broadcast arrives after the gallery
 * requested a wallpaper.
 */
package com.mivorio.dev137114.app134164;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

final class WallpaperReceiver extends BroadcastReceiver {
    final Gallery11613 gallery;

    WallpaperReceiver(Gallery11613 gallery) {
        this.gallery = gallery;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive while wallpaperRequested is false are ignored.
        if (this.gallery.wallpaperRequested) {
            Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
            Gallery11613.onWallpaperSet(this.gallery);
        }
    }
}
