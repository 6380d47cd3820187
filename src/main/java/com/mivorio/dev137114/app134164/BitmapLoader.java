/*
 * Process-wide singleton, built on the application context, that serves images from assets.
 * loadDrawable first checks a map of soft references. On a miss it queues a decode on one
 * background thread, which opens the asset, marks the stream and lets BitmapSampler decode it. A
 * decoded drawable is posted to the main looper, where it is put in the map and passed to the
 * listener, so the map is only written on the UI thread. Callers must handle a null return and
 * wait for the callback.
 */
package com.mivorio.dev137114.app134164;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from the app's assets: a decoded image is kept (softly) and handed out at once, any
 * other is decoded on a background thread and handed to its listener on the UI thread.
 */
public final class BitmapLoader {
    private static BitmapLoader instance;

    private final Context context;
    private final Map<String, SoftReference<BitmapDrawable>> cache = new HashMap<String, SoftReference<BitmapDrawable>>();
    /**
     * A single thread, so decodes run one at a time in request order.
     */
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BitmapLoader(Context context) {
        this.context = context;
    }

    static synchronized BitmapLoader getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so that the singleton does not hold on to an
            // activity.
            instance = new BitmapLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The image if it is already decoded; otherwise null, and the listener gets it once decoded (an
     * asset that can't be read or decoded is never handed on).
     */
    BitmapDrawable loadDrawable(final String assetPath, final ImageLoadListener listener) {
        SoftReference<BitmapDrawable> kept = cache.get(assetPath);
        // A soft reference the collector has cleared counts as a miss and starts a new decode.
        BitmapDrawable drawable = kept != null ? kept.get() : null;
        if (drawable == null) {
            // Two requests for the same path made before either finishes both decode; each
            // listener gets its own drawable, and the later one overwrites the map entry.
            decoder.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = decode(assetPath);
                    if (bitmap != null) {
                        final BitmapDrawable loaded = new BitmapDrawable(context.getResources(), bitmap);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                cache.put(assetPath, new SoftReference<BitmapDrawable>(loaded));
                                listener.onImageLoaded(loaded);
                            }
                        });
                    }
                }
            });
        }
        return drawable;
    }

    private Bitmap decode(String assetPath) {
        InputStream input = null;
        try {
            input = new BufferedInputStream(context.getAssets().open(assetPath));
            // BitmapSampler reads the bounds first and then resets to this mark for the pixels.
            input.mark(Integer.MAX_VALUE);
            return BitmapSampler.decodeSampled(input);
        } catch (IOException e) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    // nothing was left to read
                }
            }
        }
    }
}
