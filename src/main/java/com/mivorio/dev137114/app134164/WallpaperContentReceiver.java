/*
 * Shows a success toast and calls back into the content screen when a broadcast arrives after that
 * screen requested a wallpaper.
 */
package com.mivorio.dev137114.app134164;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

final class WallpaperContentReceiver extends BroadcastReceiver {
    final Gallery11613_Content content;

    WallpaperContentReceiver(Gallery11613_Content content) {
        this.content = content;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive while no wallpaper was requested are ignored, so no toast is
        // shown.
        if (this.content.wallpaperRequested) {
            Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
            Gallery11613_Content.onWallpaperSet(this.content);
        }
    }
}
