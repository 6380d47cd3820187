/*
 * Drives AudioService and SoundboardService with the start intents the screens send, and records
 * every state and now-playing broadcast so each test can compare the exact sequence. The static
 * helpers start the service, give it a playlist built from resource arrays and send commands;
 * AudioCacheTest reuses them. The tests cover playing across tracks with continuous play, leaving
 * and returning to the foreground, seeking, a live stream's changing title and the soundboard's
 * own player.
 */
package com.mivorio.dev137114.app134164;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** AudioService driven by the intents the screens send, on a playlist built from Podcast 13038's arrays. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceInstrumentation.class)
public class AudioServiceTest {
    /**
     * Command names are this prefix plus START, PLAY, PAUSE or STOP.
     */
    static final String ACTION = "com.mivorio.dev137114.app134164.audio.action.";
    static final String EXTRA = "com.mivorio.dev137114.app134164.extra.";
    AppDriver app;
    /**
     * Each state broadcast is stored as "State Title"; texts holds each now-playing text in order.
     */
    final List<String> states = new ArrayList<>();
    final List<String> texts = new ArrayList<>();

    @Before
    public void start() {
        StandInServer.start();
        app = AppDriver.start(HomeActivity.class);
        IntentFilter filter = new IntentFilter("com.mivorio.dev137114.app134164.broadcast.STATE_CHANGED");
        filter.addAction("com.mivorio.dev137114.app134164.broadcast.NOW_PLAYING_TEXT_CHANGED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.current().getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast with a STATE extra is a state change and carries the current item;
                // any other one is a now-playing text change.
                if (intent.hasExtra(EXTRA + "STATE")) {
                    AudioItem item = intent.getParcelableExtra(EXTRA + "CURRENT_ITEM");
                    states.add(intent.getStringExtra(EXTRA + "STATE") + " " + item.getTitle());
                } else {
                    texts.add(intent.getStringExtra(EXTRA + "NOW_PLAYING_TEXT"));
                }
            }
        }, filter);
    }

    /** Starts the service as a screen does and hands it the playlist. */
    static AudioService service(AppDriver app, Playlist playlist) {
        // START creates the service through DeviceInstrumentation. Fetching it from the running
        // map makes sure the playlist and settings go to the instance that receives later
        // commands.
        send(app, "START", -1);
        AudioService service = (AudioService) DeviceInstrumentation.running.get(AudioService.class.getName());
        service.setPlaylist(playlist);
        // Every command from send also carries player type 2, which matches this setting.
        service.setPlayerType(2);
        // Continuous play makes the end of one track start the next, which the first test relies
        // on.
        service.setContinuousPlay(true);
        return service;
    }

    /**
     * Track index -1 goes with commands that take no track. Settling the main looper runs the
     * posted onStartCommand before send returns.
     */
    static void send(AppDriver app, String action, int track) {
        Intent intent = new Intent(ACTION + action, null, app.current(), AudioService.class);
        intent.putExtra(EXTRA + "TRACK_INDEX", track).putExtra(EXTRA + "PLAYER_TYPE", 2);
        app.current().startService(intent);
        app.settle();
    }

    /**
     * Builds the playlist from four parallel resource arrays (files, titles, descriptions, types),
     * read by the same index for each track.
     */
    static Playlist podcast13038(Context context) {
        return new PlaylistBuilder(context).setFolder("Podcast13038/podcast_playlist_134164_137114_13038")
                .setTracks(context, R.array.Podcast13038_track_files, R.array.Podcast13038_track_titles,
                        R.array.Podcast13038_track_descriptions, R.array.Podcast13038_track_types)
                .setActivityClassName("com.mivorio.dev137114.app134164.Podcast13038_Episode").build();
    }

    @Test
    public void playsTrackOneThenTwoAndReportsEachState() {
        AudioService service = service(app, podcast13038(app.current()));
        send(app, "PLAY", 0);
        assertTrue(service.isPlaying());
        // Track 0 is an app asset, and it counts as playing from the cache.
        assertTrue("an asset plays from the app", service.isPlayingFromCache());
        // Seeks close to the end and waits 500 ms, so the track finishes and continuous play moves
        // on to track 1.
        service.seekTo(59_800);
        app.waitFor(500);
        assertEquals(1, service.getTrackIndex());
        assertTrue("the remote file streams", service.isStreaming());
        send(app, "PAUSE", -1);
        send(app, "STOP", -1);
        // Each track gives Preparing, then Playing; the text list gets one entry per track.
        assertEquals(List.of("Preparing Introduction", "Playing Introduction", "Preparing Bonus track",
                "Playing Bonus track", "Paused Bonus track", "Stopped Bonus track"), states);
        assertEquals(List.of("Introduction", "Bonus track"), texts);
    }

    @Test
    public void pauseLeavesTheForegroundAndPlayingAgainReturnsToIt() {
        AudioService service = service(app, podcast13038(app.current()));
        send(app, "PLAY", 0);
        send(app, "PAUSE", -1);
        // Pausing drops the foreground state, and playing again restores it.
        assertTrue(Shadows.shadowOf(service).isForegroundStopped());
        send(app, "PLAY", 0);
        assertTrue(service.isPlaying());
        assertFalse(Shadows.shadowOf(service).isForegroundStopped());
    }

    @Test
    public void seekMovesThePosition() {
        AudioService service = service(app, podcast13038(app.current()));
        send(app, "PLAY", 1);
        service.seekTo(30_000);
        // The position may run up to a second past the seek, because playback goes on.
        assertTrue(service.getPosition() >= 30_000 && service.getPosition() < 31_000);
    }

    @Test
    public void liveStreamShowsTheStationsCurrentTitle() {
        // A single stream-type track. The title array gives the first text, and the stream's own
        // title gives the later one.
        Playlist radio = new PlaylistBuilder("radio", "radio").addResourceTracks(new String[] {"http://localhost:8765/live"},
                new String[] {"Stand-in Radio"}, new String[] {""}, new String[] {"stream"}).build();
        AudioService service = service(app, radio);
        send(app, "PLAY", 0);
        // Waits up to five seconds, in 100 ms steps, for the second text.
        for (int i = 0; i < 50 && texts.size() < 2; i++) {
            app.waitFor(100);
        }
        assertEquals("Stand-in Radio", texts.get(0));
        // The later text joins the station name and the song title with " - ".
        assertTrue(service.getNowPlayingText(), service.getNowPlayingText().matches("Stand-in Radio - \\w+ Song"));
        assertEquals(service.getNowPlayingText(), texts.get(1));
    }

    @Test
    public void soundboardActionsActOnItsPlayer() {
        // Sending STOP first makes DeviceInstrumentation create the service so its playlist can be
        // set; the expected states show that this first command records nothing.
        Intent start = new Intent("com.mivorio.dev137114.app134164.soundboard.action.STOP", null, app.current(),
                SoundboardService.class);
        app.current().startService(start);
        SoundboardService board = (SoundboardService) DeviceInstrumentation.running.get(SoundboardService.class.getName());
        board.setPlaylist(podcast13038(app.current()));
        // Each command is settled before the next, so the states arrive in order. The board plays
        // the playlist's first track, Introduction.
        for (String action : new String[] {"PLAY", "PAUSE", "PLAY", "STOP"}) {
            app.current().startService(new Intent("com.mivorio.dev137114.app134164.soundboard.action." + action, null,
                    app.current(), SoundboardService.class));
            app.settle();
        }
        assertEquals(List.of("Preparing Introduction", "Playing Introduction", "Paused Introduction",
                "Playing Introduction", "Stopped Introduction"), states);
        // After STOP the board's player is back to IDLE.
        assertEquals(PlayerState.IDLE, board.player.state);
    }
}
