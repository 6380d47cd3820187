/*
 * Replaces WallpaperManager.setStream, so a wallpaper set by the app is decoded into a static
 * bitmap that tests can read, and the change broadcast follows.
 */
package com.mivorio.dev137114.app134164;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.InputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Does the system's part of setting a wallpaper, which Robolectric's own WallpaperManager shadow
 * can't on SDK 35 (its methods name a class that SDK 35 lacks): it keeps the new wallpaper and
 * broadcasts ACTION_WALLPAPER_CHANGED, as the system does.
 */
@Implements(WallpaperManager.class)
public class DeviceWallpaper {
    static Bitmap wallpaper;

    @Implementation
    protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) {
        // Decodes the whole stream; data that isn't an image leaves wallpaper null.
        wallpaper = BitmapFactory.decodeStream(data);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // Every call returns 1 as the wallpaper id.
        return 1;
    }

    /**
     * Clears the stored bitmap between tests; tests also call it to start a fresh check.
     */
    @Resetter
    public static void reset() {
        wallpaper = null;
    }
}
