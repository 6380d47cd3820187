/*
 * Shows the bundled gallery photos as a grid of square thumbnails, each a third of the screen
 * width. A tap goes to GalleryItemClickListener, and a long press opens a context menu whose one
 * item streams the photo's asset into WallpaperManager. wallpaperRequested marks the wait for the
 * resulting wallpaper broadcast, which WallpaperReceiver receives only while the screen is
 * resumed.
 */
package com.mivorio.dev137114.app134164;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.io.InputStream;

/**
 * The photo gallery: a grid of thumbnails; a tap opens the photo in Gallery11613_Content, a long
 * press offers to set it as the wallpaper.
 */
public class Gallery11613 extends SherlockActivity {
    private static HomeAsUpHelper homeAsUp = new HomeAsUpHelper();
    /** The side of a square thumbnail, in pixels. */
    int thumbnailSize;
    /** Set while a wallpaper this screen set is awaited, so its change gets a toast. */
    boolean wallpaperRequested;
    private WallpaperReceiver wallpaperReceiver;

    static void onWallpaperSet(Gallery11613 gallery) {
        // Clears the wait so a later wallpaper change is not taken for this screen's.
        gallery.wallpaperRequested = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery11613);
        AnalyticsHelper.initialize(this);
        LifecycleTracker.register(this);
        ActionBar ab = getSupportActionBar();
        ActionBarHelper.setupActionBar(ab, false, homeAsUp.shouldUseHomeAsUp(this, "classic"));
        ActionBarHelper.applyTheme(this, ab, ActionBarHelper.getActivityIndex(this));
        // three thumbnails to a row, as the grid's layout has it
        thumbnailSize = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = (GridView) findViewById(R.id.grid);
        grid.setAdapter(new ThumbnailAdapter(this, this));
        grid.setOnItemClickListener(new GalleryItemClickListener(this));
        // Long presses on grid items now open the menu built in onCreateContextMenu.
        registerForContextMenu(grid);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // This is the only item, so onContextItemSelected treats every selection as setting the
        // wallpaper.
        menu.add(0, R.id.set_wallpaper, 0, R.string.gallery_set_wallpaper);
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The grid position indexes the photo_files array, so grid item n must show the array's
        // n-th file.
        int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
        String path = "Gallery11613/gallery_134164_137114_11613/" + getResources().getStringArray(R.array.Gallery11613_photo_files)[position];
        // Set before setStream so the change broadcast finds it, and cleared again if the asset
        // can't be opened or set.
        wallpaperRequested = true;
        InputStream input = null;
        try {
            input = getAssets().open(path);
            WallpaperManager.getInstance(this).setStream(input);
        } catch (IOException e) {
            wallpaperRequested = false;
            Toast.makeText(this, getString(R.string.unable_to_open_file, path), Toast.LENGTH_SHORT).show();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    // the wallpaper was set or refused already
                }
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and shared action-bar items go to ActionBarHelper; anything it doesn't handle falls
        // to the superclass.
        return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onStart(this);
        AnalyticsHelper.trackActivityView(this, "Gallery");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LifecycleTracker.onResume(this);
        // A new receiver on each resume, paired with the unregister in onPause, so wallpaper
        // broadcasts arrive only while the screen is in front.
        wallpaperReceiver = new WallpaperReceiver(this);
        registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(wallpaperReceiver);
        LifecycleTracker.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LifecycleTracker.onStop(this);
        AnalyticsHelper.onActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        super.onDestroy();
    }
}
