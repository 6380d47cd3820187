/*
 * Pages through the gallery photos with PhotoPagerAdapter, and points a PhotoPagerController at
 * the image view of whichever page is selected. The menu acts on the photo of the current page,
 * found by its index into the same photo_files array the grid uses. Wallpaper handling follows the
 * grid screen: wallpaperRequested is set before the asset is streamed into WallpaperManager, and
 * WallpaperContentReceiver is registered only between onResume and onPause.
 */
package com.mivorio.dev137114.app134164;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.io.InputStream;

/**
 * The gallery's photos one to a page, starting at "index_position"; the menu shares the photo on
 * screen (through FileAssetProvider) or sets it as the wallpaper.
 */
public class Gallery11613_Content extends SherlockFragmentActivity {
    /** FileAssetProvider's authority, as the manifest registers it. */
    static final String ASSET_AUTHORITY = "com.mivorio.dev137114.app134164.provider.FileAsset";
    private static HomeAsUpHelper homeAsUp = new HomeAsUpHelper();
    /** Whether the pages show their caption panel; a tap on a photo toggles it. */
    boolean captionVisible = true;
    boolean captionEnabled = true;
    /** Set while a wallpaper this screen set is awaited, so its change gets a toast. */
    boolean wallpaperRequested;
    PhotoViewPager pager;
    PhotoPagerAdapter adapter;
    private PhotoPagerController controller;
    private WallpaperContentReceiver wallpaperReceiver;

    /**
     * Ends the wait so later wallpaper changes are not taken for this screen's.
     */
    static void onWallpaperSet(Gallery11613_Content content) {
        content.wallpaperRequested = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery11613_content);
        AnalyticsHelper.initialize(this);
        LifecycleTracker.register(this);
        ActionBar ab = getSupportActionBar();
        ActionBarHelper.setupActionBar(ab, false, homeAsUp.shouldUseHomeAsUp(this, "classic"));
        // The theme index is looked up by the grid screen's class name, not this one's.
        ActionBarHelper.applyTheme(this, ab, ActionBarHelper.getActivityIndex(this, Gallery11613.class.getName()));
        pager = (PhotoViewPager) findViewById(R.id.pager);
        adapter = new PhotoPagerAdapter(this, getSupportFragmentManager());
        pager.setAdapter(adapter);
        controller = new PhotoPagerController(pager);
        // Every page change repoints the controller at the new page's image.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        // Only on a fresh start; after recreation the pager keeps the page it restored.
        if (savedInstanceState == null) {
            pager.setCurrentItem(getIntent().getIntExtra("index_position", 0));
        }
        // The first page's fragment exists once the pager has been laid out.
        pager.post(new Runnable() {
            @Override
            public void run() {
                showPage(pager.getCurrentItem());
            }
        });
    }

    /**
     * The photo of the page now on screen is the one the pager lets pan.
     */
    final void showPage(int position) {
        // Hide, swap the view, then show, in that order; a page with no fragment yet gives the
        // controller null.
        controller.hideImage();
        PhotoViewerFragment page = (PhotoViewerFragment) adapter.getFragment(position);
        controller.setView(page != null ? page.imageView : null);
        controller.showImage();
    }

    /**
     * Opens or closes the caption panel of the pages there are; later pages start the same way.
     */
    final void toggleCaption() {
        captionVisible = !captionVisible;
        // Visits the current page and the one on each side: at page 4 that is 3, 4 and 5, and at
        // page 0 index -1 is asked too, with only non-null pages changed.
        for (int i = pager.getCurrentItem() - 1; i <= pager.getCurrentItem() + 1; i++) {
            PhotoViewerFragment page = (PhotoViewerFragment) adapter.getFragment(i);
            if (page != null) {
                page.showCaption(captionVisible, true);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.gallery11613_content_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Built before the item is known, from the page on screen; for example, page 2 takes the
        // third file of the array.
        String path = "Gallery11613/gallery_134164_137114_11613/"
                + getResources().getStringArray(R.array.Gallery11613_photo_files)[pager.getCurrentItem()];
        if (item.getItemId() == R.id.share) {
            Intent send = new Intent(Intent.ACTION_SEND);
            // The type is always image/jpeg, whatever the file.
            send.setType("image/jpeg");
            // The content URI is the provider's authority followed by the same asset path that
            // applyWallpaper opens.
            send.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + ASSET_AUTHORITY + "/" + path));
            startActivity(Intent.createChooser(send, item.getTitle()));
            return true;
        } else if (item.getItemId() == R.id.set_wallpaper) {
            applyWallpaper(path);
            return true;
        }
        // Other items, such as home, go to ActionBarHelper and then to the superclass.
        return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    private void applyWallpaper(String path) {
        // Set before setStream so the change broadcast finds it; it is cleared and a toast is
        // shown when the asset can't be read or set.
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
        // A new receiver on each resume, unregistered in onPause, so wallpaper broadcasts reach
        // this screen only while it is resumed.
        wallpaperReceiver = new WallpaperContentReceiver(this);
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
