/*
 * Drives the gallery from the home screen through its grid and photo pager, using touch events
 * built by hand. The tests check thumbnails, paging, caption toggling, zoom by double tap and
 * pinch, sharing through the FileAsset content provider, and setting a wallpaper. gallery and
 * photo wait until images have loaded. touch builds MotionEvents with one or more pointers, which
 * doubleTap, pinchOut and swipeLeft combine into gestures; idling the looper lets gesture timers
 * and animations finish. DeviceWallpaper captures the wallpaper that the set-wallpaper actions
 * produce.
 */
package com.mivorio.dev137114.app134164;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceInstrumentation.class, DeviceWallpaper.class})
public class GalleryTest {
    // The asset folder of the gallery's photos; both the shared content URI and the direct asset
    // reads use it.
    private static final String DIR = "Gallery11613/gallery_134164_137114_11613/";

    private static ImageView thumbnail(AppDriver app, int i) {
        return (ImageView) ((ViewGroup) app.current().findViewById(R.id.grid)).getChildAt(i).findViewById(R.id.thumbnail);
    }

    /** The grid, its thumbnails loaded (one after another, so the last one last). */
    private static AppDriver gallery() {
        AppDriver app = AppDriver.start(HomeActivity.class).tap("Gallery 11613");
        // Waits up to five seconds, in 100 ms steps, for the fourth thumbnail; the thumbnails load
        // in order, so once this one is set, all of them are.
        for (int waited = 0; thumbnail(app, 3).getDrawable() == null && waited < 5000; waited += 100) {
            app.waitFor(100);
        }
        return app;
    }

    /** The grid, then a tap on thumbnail i: the pager with its photo loaded. */
    private static AppDriver photo(int i) {
        // Taps the grid cell labelled "#i", then waits up to five seconds for the current page's
        // photo.
        AppDriver app = gallery().tap("#" + i);
        for (int waited = 0; page(app).imageView.getDrawable() == null && waited < 5000; waited += 100) {
            app.waitFor(100);
        }
        return app;
    }

    private static PhotoViewerFragment page(AppDriver app) {
        Gallery11613_Content content = app.current(Gallery11613_Content.class);
        // The fragment that the pager's adapter holds for the current item.
        return (PhotoViewerFragment) content.adapter.getFragment(content.pager.getCurrentItem());
    }

    /** Pointer i of a touch at xy[2i], xy[2i+1] (coordinates in the view). */
    private static void touch(View view, long down, long at, int action, float... xy) {
        // The pointer count is half the number of coordinates: two values give one pointer, four
        // give two.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            // Pointer ids run 0, 1, … and match the pointer index.
            ids[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // No meta or button state, precision 1 on both axes, and zero for device, edge flags,
        // source and flags; the event goes straight to the view's dispatch.
        view.dispatchTouchEvent(MotionEvent.obtain(down, at, action, count, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        // Two taps 150 ms apart at the same point, each held for 50 ms, so the gesture detector
        // sees a double tap.
        touch(view, t, t, MotionEvent.ACTION_DOWN, 160, 200);
        touch(view, t, t + 50, MotionEvent.ACTION_UP, 160, 200);
        touch(view, t + 150, t + 150, MotionEvent.ACTION_DOWN, 160, 200);
        touch(view, t + 150, t + 200, MotionEvent.ACTION_UP, 160, 200);
        ShadowLooper.idleMainLooper(); // the 200 ms zoom animation
    }

    /** Two fingers spread from 100 px apart to 300 px apart. */
    private static void pinchOut(View view) {
        long t = SystemClock.uptimeMillis();
        // A pointer-down action carries the index of the new pointer in its upper bits; here that
        // is index 1, the second finger.
        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        touch(view, t, t, MotionEvent.ACTION_DOWN, 110, 200);
        touch(view, t, t + 10, second, 110, 200, 210, 200);
        // Each move spreads both fingers 50 px further apart around the same centre, x 160.
        touch(view, t, t + 20, MotionEvent.ACTION_MOVE, 60, 200, 260, 200);
        touch(view, t, t + 30, MotionEvent.ACTION_MOVE, 10, 200, 310, 200);
        touch(view, t, t + 40, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 200, 310, 200);
        // The first finger lifts last and ends the gesture.
        touch(view, t, t + 50, MotionEvent.ACTION_UP, 10, 200);
    }

    /** A quick drag to the left, five steps of the given length. */
    private static void swipeLeft(View view, int step) {
        long t = SystemClock.uptimeMillis();
        // Starts at x 280 and moves left five times, 10 ms apart. With step 50 the drag ends 250
        // px to the left; with step 10 it ends only 50 px to the left.
        touch(view, t, t, MotionEvent.ACTION_DOWN, 280, 200);
        for (int i = 1; i <= 5; i++) {
            touch(view, t, t + 10 * i, MotionEvent.ACTION_MOVE, 280 - step * i, 200);
        }
        touch(view, t, t + 60, MotionEvent.ACTION_UP, 280 - step * 5, 200);
        // Idling lets the pager finish settling on its page.
        ShadowLooper.idleMainLooper();
    }

    private static float translateX(ImageView view) {
        // The horizontal translation of the image matrix; it drops as a zoomed photo is panned to
        // the left.
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MTRANS_X];
    }

    @Test
    public void gridShowsEveryThumbnail() {
        AppDriver app = gallery();
        // The grid has four cells, and each thumbnail is decoded 128 px wide.
        assertEquals(4, ((ViewGroup) app.current().findViewById(R.id.grid)).getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(128, ((BitmapDrawable) thumbnail(app, i).getDrawable()).getBitmap().getWidth());
        }
    }

    @Test
    public void tapOpensThePagerAtThatPhotoAndSwipeMoves() {
        AppDriver app = photo(2);
        Gallery11613_Content content = app.current(Gallery11613_Content.class);
        assertEquals(2, content.pager.getCurrentItem());
        View page = page(app).getView();
        assertEquals("Blue triangle", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("A blue triangle on light grey", ((TextView) page.findViewById(R.id.caption)).getText().toString());
        // The pager shows the full photo, 640 px wide, not the thumbnail.
        assertEquals(640, ((BitmapDrawable) page(app).imageView.getDrawable()).getBitmap().getWidth());

        // A 250 px drag to the left moves to the next photo.
        swipeLeft(content.pager, 50);
        assertEquals(3, content.pager.getCurrentItem());
        assertEquals("Orange diamond", ((TextView) page(app).getView().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aTapOnThePhotoClosesAndOpensTheCaptions() {
        AppDriver app = photo(1);
        View panel = page(app).getView().findViewById(R.id.caption_panel);
        // The first single tap hides the caption panel and the second shows it again.
        for (int visibility : new int[] {View.GONE, View.VISIBLE}) {
            long t = SystemClock.uptimeMillis();
            touch(page(app).imageView, t, t, MotionEvent.ACTION_DOWN, 160, 200);
            touch(page(app).imageView, t, t + 50, MotionEvent.ACTION_UP, 160, 200);
            ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS); // no second tap: a single tap
            assertEquals(visibility, panel.getVisibility());
        }
    }

    @Test
    public void doubleTapZoomsInAndOut() {
        PhotoPagerImageView photo = page(photo(0)).imageView;
        // Double taps take the scale from 1 to 2 to 4; at the maximum, the next one goes back to
        // 1.
        float[] steps = {2, 4, 1};
        for (float step : steps) {
            doubleTap(photo);
            assertEquals(step, photo.getScale(), 0.01f);
        }
    }

    @Test
    public void pinchZoomsAndThenADragPansThePhotoNotThePager() {
        AppDriver app = photo(1);
        PhotoPagerImageView photo = page(app).imageView;
        pinchOut(photo);
        // The helper's pinch leaves the scale at 1.5.
        assertEquals(1.5f, photo.getScale(), 0.01f);

        float before = translateX(photo);
        // A 50 px drag on a zoomed photo pans it: the pager stays on item 1 and the image moves
        // left.
        swipeLeft(app.current(Gallery11613_Content.class).pager, 10);
        assertEquals(1, app.current(Gallery11613_Content.class).pager.getCurrentItem());
        assertTrue(translateX(photo) < before);
    }

    @Test
    public void zoomIsClampedAndAPinchMakesTheNextDoubleTapZoomIn() {
        PhotoPagerImageView photo = page(photo(0)).imageView;
        // A scale listener on the same view; onScale is called directly with a factor and a focus
        // point.
        ZoomScaleListener pinch = new ZoomScaleListener(photo, (byte) 0);
        // A factor of 10 is clamped to the maximum of 4, and a tiny one to the minimum of 0.9.
        pinch.onScale(10f, 160, 200);
        assertEquals(4f, photo.getScale(), 0.01f);
        pinch.onScale(0.01f, 160, 200);
        assertEquals(0.9f, photo.getScale(), 0.01f);

        doubleTap(photo); // 0.9 -> 1.8
        doubleTap(photo); // -> 3.6
        doubleTap(photo); // -> 4, the maximum; the next one would zoom out to 1
        // Halving 4 gives 2; the double tap after this pinch zooms in to 4 instead of out to 1.
        pinch.onScale(0.5f, 160, 200);
        doubleTap(photo); // after a pinch: in again
        assertEquals(4f, photo.getScale(), 0.01f);
    }

    @Test
    public void shareSendsTheContentUriThatFileAssetProviderOpens() throws Exception {
        // The first intent that left the app carries the send intent in its EXTRA_INTENT.
        AppDriver app = photo(1).menu("Share");
        Intent send = app.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI is the provider's authority followed by the asset path.
        assertEquals("content://com.mivorio.dev137114.app134164.provider.FileAsset/" + DIR + "green_square.jpg", uri.toString());

        ContentResolver resolver = app.current().getContentResolver();
        // The provider should report the asset's own length, both for the descriptor and in the
        // _size column.
        long size = app.current().getAssets().openFd(DIR + "green_square.jpg").getLength();
        try (AssetFileDescriptor file = resolver.openAssetFileDescriptor(uri, "r")) {
            assertEquals(size, file.getLength());
        }
        try (Cursor row = resolver.query(uri, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            // The row gives the file name without its folder, its size and the JPEG type.
            assertEquals("green_square.jpg", row.getString(row.getColumnIndex("_display_name")));
            assertEquals(size, row.getLong(row.getColumnIndex("_size")));
            assertEquals("image/jpeg", row.getString(row.getColumnIndex("mime_type")));
        }
    }

    @Test
    public void fileAssetProviderRefusesAMissingAsset() {
        ContentResolver resolver = gallery().current().getContentResolver();
        Uri missing = Uri.parse("content://com.mivorio.dev137114.app134164.provider.FileAsset/" + DIR + "none.jpg");
        try {
            // Opening a missing asset must throw FileNotFoundException naming the URI; reaching
            // fail means it did not.
            resolver.openAssetFileDescriptor(missing, "r");
            fail();
        } catch (FileNotFoundException e) {
            assertEquals("Unable to open " + missing, e.getMessage());
        }
        try (Cursor row = resolver.query(missing, null, null, null, null)) {
            // A query for a missing asset still returns a cursor with these three columns and no
            // size.
            assertEquals(Arrays.asList("_display_name", "mime_type", "_data"), Arrays.asList(row.getColumnNames()));
        }
    }

    @Test
    public void setWallpaperSetsItAndShowsTheToast() {
        AppDriver app = photo(3).menu("Set wallpaper");
        // The wallpaper is set from the full photo, 640 px wide.
        assertEquals(640, DeviceWallpaper.wallpaper.getWidth());
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
        // wallpaperRequested is false again once the wallpaper has been set.
        assertFalse(app.current(Gallery11613_Content.class).wallpaperRequested);

        // the grid sets one from a thumbnail's context menu
        DeviceWallpaper.reset();
        ShadowToast.reset();
        // Goes back to the grid and uses the context menu on cell 0.
        app.back().contextMenu("#0", "Set wallpaper");
        assertNotNull(DeviceWallpaper.wallpaper);
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());

        // a wallpaper that another app sets gets no toast here
        ShadowToast.reset();
        // A change broadcast that this screen did not ask for shows no toast.
        app.current().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app.settle();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
