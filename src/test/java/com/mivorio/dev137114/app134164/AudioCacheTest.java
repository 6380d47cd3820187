/*
 * Drives AudioCacheService with start intents and records every broadcast it sends as a short
 * string, so each test can wait for events and then check their order. The setup registers one
 * receiver for all cache and download actions, starts the service, points it at a cache file and
 * waits for that file to load before any test runs. The tests send DOWNLOAD and DELETE commands,
 * check the file on disk and the cached status, and hand the downloaded file to AudioService for
 * playback. The last test works on AudioCacheMap alone to check its listener rules.
 */
package com.mivorio.dev137114.app134164;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** AudioCacheService and FileDownloader driven by the intents the podcast screens send. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceInstrumentation.class)
public class AudioCacheTest {
    /**
     * Every action and extra name is this prefix plus a suffix, both when sending commands and
     * when matching what comes back.
     */
    static final String PREFIX = "com.mivorio.dev137114.app134164.";
    static final String BONUS = "http://localhost:8765/podcast/bonus.mp3";
    AppDriver app;
    /**
     * Taken from DeviceInstrumentation.running after START, so it is the same instance that
     * handles every later command.
     */
    AudioCacheService cache;
    /** Each broadcast as "ACTION extra", the extra being the status, message or byte counts. */
    final List<String> heard = new ArrayList<>();

    @Before
    public void start() {
        StandInServer.start();
        app = AppDriver.start(HomeActivity.class);
        IntentFilter filter = new IntentFilter();
        // Only these actions reach the list, so await on any other broadcast name would time out.
        for (String action : new String[] {"AudioCache.broadcast.DOWNLOADED", "AudioCache.broadcast.DELETED",
                "AudioCache.broadcast.ERROR", "AudioCache.broadcast.STATUS_CHANGE", "AudioCache.broadcast.LOADED",
                "AudioCache.broadcast.SAVED", "AudioCache.broadcast.ALREADY_IN_CACHE", "FileDownloader.broadcast.PROGRESS"}) {
            filter.addAction(PREFIX + action);
        }
        // An intent that carries the default category only matches a filter that lists that
        // category too.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.current().getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Keeps the text after the last dot, so the prefixed DOWNLOADED action is recorded
                // as just DOWNLOADED.
                String action = intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1);
                // Takes the first extra present, in the order status, error message, byte counts.
                // Progress is written as done/total, so a finished 9072-byte download gives
                // "9072/9072". With none of these extras the text is empty.
                String extra = intent.hasExtra(PREFIX + "extra.STATUS") ? intent.getStringExtra(PREFIX + "extra.STATUS")
                        : intent.hasExtra(PREFIX + "extra.ERROR_MESSAGE") ? intent.getStringExtra(PREFIX + "extra.ERROR_MESSAGE")
                        : intent.hasExtra(PREFIX + "extra.TOTAL_BYTES") ? intent.getLongExtra(PREFIX + "extra.PROGRESS_BYTES", 0)
                        + "/" + intent.getLongExtra(PREFIX + "extra.TOTAL_BYTES", 0) : "";
                // trim drops the trailing space left by an empty extra, so a bare LOADED entry
                // equals "LOADED".
                heard.add((action + " " + extra).trim());
            }
        }, filter);
        // START makes DeviceInstrumentation create the service and post the command, and send's
        // settle lets that command run.
        send("START", null);
        cache = (AudioCacheService) DeviceInstrumentation.running.get(AudioCacheService.class.getName());
        // Loading the named cache file ends with a LOADED broadcast, and waiting for it keeps
        // tests from racing the load.
        cache.setItem("Podcast13038_cache.dat");
        await("LOADED");
    }

    /**
     * An explicit start intent to AudioCacheService carries the URI in FROM_URI (null for START).
     * The main looper is then settled, so the posted onStartCommand has run before send returns.
     */
    void send(String action, String uri) {
        Intent intent = new Intent(PREFIX + "AudioCache.action." + action, null, app.current(), AudioCacheService.class);
        app.current().startService(intent.putExtra(PREFIX + "extra.FROM_URI", uri));
        app.settle();
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds, for an entry starting with the name.
     * Matching the start lets "ERROR" match an entry that carries its message. If nothing arrives,
     * the failure shows the whole list.
     */
    void await(String broadcast) {
        for (int i = 0; i < 100 && heard.stream().noneMatch(h -> h.startsWith(broadcast)); i++) {
            app.waitFor(50);
        }
        assertTrue(broadcast + " in " + heard, heard.stream().anyMatch(h -> h.startsWith(broadcast)));
    }

    @Test
    public void downloadsReportsProgressPlaysFromTheCacheAndDeletes() {
        send("DOWNLOAD", BONUS);
        await("DOWNLOADED");
        // The total equals the file length checked below, so the last progress report covers the
        // whole download.
        assertTrue(heard.toString(), heard.contains("PROGRESS 9072/9072"));
        assertTrue(heard.containsAll(List.of("STATUS_CHANGE QUEUED", "STATUS_CHANGE DOWNLOADING", "STATUS_CHANGE DOWNLOADED")));
        File file = new File(cache.getPath(BONUS));
        assertTrue(cache.isCached(BONUS));
        assertEquals(9072, file.length());

        // Reuses AudioServiceTest's setup; with the cache turned on, track 1 should play from the
        // file just downloaded instead of streaming.
        AudioService service = AudioServiceTest.service(app, AudioServiceTest.podcast13038(app.current()));
        service.setCacheEnabled(true);
        app.settle();
        AudioServiceTest.send(app, "PLAY", 1);
        assertTrue(service.isPlaying());
        assertTrue("plays the cached file", service.isPlayingFromCache());
        AudioServiceTest.send(app, "STOP", -1);

        // DELETE must remove both the file on disk and the cache entry.
        send("DELETE", BONUS);
        await("DELETED");
        assertFalse(file.exists());
        assertFalse(cache.isCached(BONUS));
    }

    @Test
    public void downloadOfAMissingFileEndsInAnErrorWithItsMessage() {
        send("DOWNLOAD", "http://localhost:8765/podcast/missing.mp3");
        await("ERROR");
        // The error text carries the HTTP status and the requested URI.
        assertTrue(heard.toString(), heard.contains("ERROR HTTP 404 File not found: http://localhost:8765/podcast/missing.mp3"));
        assertEquals(CacheStatus.ERROR, cache.getStatus("http://localhost:8765/podcast/missing.mp3"));
    }

    @Test
    public void theCacheSurvivesASaveAndALoad() {
        // A partial entry: 4200 bytes, paused. Switching to another item first saves the current
        // cache (SAVED), then loads the other file, where this URI is unknown, so its progress
        // reads 0.
        cache.setSizeAndStatus(BONUS, 4200, CacheStatus.PAUSED);
        heard.clear();
        cache.setItem("other_cache.dat");
        await("LOADED");
        assertTrue(heard.contains("SAVED"));
        assertEquals(0, cache.getProgress(BONUS));
        heard.clear();
        // Going back to the first file reloads the saved entry with its size and its status.
        cache.setItem("Podcast13038_cache.dat");
        await("LOADED");
        assertEquals(4200, cache.getProgress(BONUS));
        assertEquals(CacheStatus.PAUSED, cache.getStatus(BONUS));
    }

    @Test
    public void theMapTellsOnlyRealStatusChangesAndMakesEntriesOnDemand() {
        // The map is used on its own, with no service.
        AudioCacheMap map = new AudioCacheMap();
        List<String> told = new ArrayList<>();
        map.setListener((id, status) -> told.add(status.name()));
        assertFalse(map.contains(BONUS));
        // The repeated QUEUED call and the later setSize change no status, so the listener hears
        // only QUEUED, then PLAYING.
        map.setStatus(BONUS, CacheStatus.QUEUED);
        map.setStatus(BONUS, CacheStatus.QUEUED);
        map.setSizeAndStatus(BONUS, 10, CacheStatus.PLAYING);
        map.setSize(BONUS, 20);
        assertEquals(List.of("QUEUED", "PLAYING"), told);
        assertTrue(map.contains(BONUS));
        // isCached needs both a path and the complete flag.
        assertFalse("no path, not complete", map.isCached(BONUS));
        map.setPath(BONUS, "/x/bonus.mp3");
        map.setComplete(BONUS, true);
        assertTrue(map.isCached(BONUS));
        // A URI that was never set reads as NONE.
        assertEquals(CacheStatus.NONE, map.getStatus("http://elsewhere/unknown.mp3"));
    }
}
