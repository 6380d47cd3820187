/*
 * Drives the Radio1179 screen from the home screen against the local server on port 8765. It
 * covers the three-station playlist, the playback service behind it, the now-playing title, the
 * track-info dialog, sharing and the saved playlist file. openList starts the server, opens the
 * screen and waits until row 0 shows as playing, so every test begins with the first station live.
 * resetStandIn then clears the server's title and alias overrides. The manager reports its
 * progress as a STATUS string in a private preferences file, which status, awaitSave and the
 * refresh tests poll.
 */
package com.mivorio.dev137114.app134164;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Radio 1179 from the home screen: its stations (the last from the station list the manager expands), playback, titles, track info. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceInstrumentation.class)
public class Radio1179Test {
    /**
     * Name of the SharedPreferences file the playlist manager writes STATUS to. The tests wait for
     * the values SAVED and FRESH in it.
     */
    static final String STATUS = "com.mivorio.dev137114.app134164.Radio1179.PlaylistManager";
    AppDriver app;
    Radio1179 radio;

    @Before
    public void openList() {
        StandInServer.start();
        // tap returns the driver, so opening the screen is one chain. The await blocks until the
        // first station is both listed and marked Playing.
        app = AppDriver.start(HomeActivity.class).tap("Radio 1179");
        radio = app.current(Radio1179.class);
        app.await(() -> app.shows("row 0: Stand-in Radio | The stand-in station, live. | Playing"));
    }

    @After
    public void resetStandIn() throws Exception {
        // Both hooks with no query restore what the server serves by default. The server outlives
        // each test, so without this reset a title or alias set by one test would reach the next.
        standIn("/_title");
        standIn("/_alias");
    }

    /** Asks the stand-in to change what it serves (its /_title and /_alias hooks). */
    static void standIn(String path) throws Exception {
        // Any status other than 204 fails the test here, before a wrong title or page could show
        // up later.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8765" + path).openConnection();
        assertEquals(204, connection.getResponseCode());
        connection.disconnect();
    }

    String status() {
        // Returns the empty string until the manager writes STATUS, so comparisons with SAVED or
        // FRESH stay false until then.
        return radio.getSharedPreferences(STATUS, Context.MODE_PRIVATE).getString("STATUS", "");
    }

    @Test
    public void listsTheStationsWithTheStationListExpandedAndStartsTheFirst() {
        assertTrue(app.shows("row 1: Stand-in Radio Two | The stand-in station again, on a second mount."));
        assertTrue(app.shows("row 2: Stand-in Radio Three | The stand-in station, from its station list."));
        // Index 2 is the entry the expansion produced. Its station=3 query sets it apart from the
        // two direct mounts.
        assertEquals("http://localhost:8765/live?station=3", radio.playlist.getItemUri(2));
        assertEquals(0, app.service().getTrackIndex());
        assertTrue(app.service().isPlaying());
        // Compares the SeekBar maximum with the service's duration, so the bar and the service's
        // position share one unit.
        assertEquals("the bar counts the position in ms", app.service().getDuration(),
                ((SeekBar) radio.findViewById(R.id.seekbar)).getMax());
    }

    @Test
    public void tappingAStationPlaysIt() {
        // Tapping a row by its title switches the service to that item, and that row then carries
        // the Playing marker.
        app.tap("Stand-in Radio Two");
        assertEquals("http://localhost:8765/live?station=2", app.service().getCurrentItem().getUri());
        assertTrue(app.shows("row 1: Stand-in Radio Two | The stand-in station again, on a second mount. | Playing"));
    }

    @Test
    public void theNowPlayingLineFollowsTheStationsTitle() throws Exception {
        TextView title = (TextView) radio.findViewById(R.id.track_title);
        // Waits for the server's own title before changing it, so the later wait cannot be met by
        // an older title. \w+ accepts whichever song word the server sends first.
        app.await(() -> title.getText().toString().matches("Stand-in Radio - \\w+ Song"));
        standIn("/_title?Stand-in%20Radio%20-%20Test%20Song");
        // The new title arrives through the stream's metadata, so the wait allows up to 15
        // seconds.
        app.waitForText("Stand-in Radio - Test Song", 15000);
        assertEquals("Stand-in Radio - Test Song", title.getText().toString());
        // StreamTitle='...'; is 48 bytes here, so it fills its three metadata blocks with no padding.
        standIn("/_title?Stand-in%20Radio%20-%20Test%20Song%20Encore");
        app.waitForText("Stand-in Radio - Test Song Encore", 15000);
        assertEquals("Stand-in Radio - Test Song Encore", title.getText().toString());
    }

    @Test
    public void aStationFromTheStationListPlaysAsALiveStreamWithItsTitle() throws Exception {
        // The title is set before the tap, so the first metadata the third station sends already
        // carries it.
        standIn("/_title?Miles%20Davis%20-%20So%20What");
        app.tap("Stand-in Radio Three");
        // Shows that an entry produced by expanding the station list is flagged as a live stream.
        assertTrue(app.service().getCurrentItem().isLiveStream());
        TextView title = (TextView) radio.findViewById(R.id.track_title);
        app.await(() -> title.getText().toString().equals("Miles Davis - So What"));
    }

    @Test
    public void theBarPausesStopsAndMovesThroughTheStations() {
        // Each tap names a control on the playback bar. The assertions read state from the
        // service, except for the row's Paused marker.
        app.tap("pause");
        assertTrue(app.service().isPaused());
        assertTrue(app.shows("row 0: Stand-in Radio | The stand-in station, live. | Paused"));
        app.tap("play");
        assertTrue(app.service().isPlaying());
        // next and prev each move one step through the playlist: from index 0 to 1, then back to
        // 0.
        app.tap("next");
        assertEquals(1, app.service().getTrackIndex());
        app.tap("prev");
        assertEquals(0, app.service().getTrackIndex());
        app.tap("stop");
        assertTrue(app.service().isStopped());
    }

    @Test
    public void shuffleAndRepeatToggleBothWays() {
        // Shuffle toggles between SHUFFLE and SEQUENTIAL, and each tap is confirmed by a toast.
        app.tap("indicator_shuffle_box");
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        assertEquals(ShuffleMode.SHUFFLE, app.service().getShuffleMode());
        app.tap("indicator_shuffle_box");
        assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
        assertEquals(ShuffleMode.SEQUENTIAL, app.service().getShuffleMode());
        // Repeat cycles through three states. From off, the first tap repeats the current track,
        // the second gives ALL_TRACKS and the third returns to OFF.
        app.tap("indicator_repeat_box");
        assertEquals("Repeating the current track", ShadowToast.getTextOfLatestToast());
        app.tap("indicator_repeat_box");
        assertEquals("Repeating all tracks", ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.ALL_TRACKS, app.service().getRepeatMode());
        app.tap("indicator_repeat_box");
        assertEquals("Repeat is off", ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.OFF, app.service().getRepeatMode());
    }

    @Test
    public void trackInfoShowsTheStationsStatusPage() throws Exception {
        standIn("/_title?Stand-in%20Radio%20-%20Test%20Song");
        // Opens the row's context menu, picks Track info and waits up to 5 seconds for the bitrate
        // text that the status page supplies.
        app.contextMenu("Stand-in Radio", "Track info").waitForText("kbit/s", 5000);
        String dialog = app.describe();
        assertTrue(dialog, dialog.contains("Stand-in Radio - Test Song"));
        assertTrue(dialog, dialog.contains("The station is on the air"));
        // (?s) lets .* cross line breaks in the described dialog. The listener counts vary from
        // run to run, so only their shape is checked.
        assertTrue(dialog, dialog.matches("(?s).*\\d+ listening now \\(\\d+ unique\\).*"));
        assertTrue(dialog, dialog.contains("100 at most"));
        assertTrue(dialog, dialog.contains("32 kbit/s"));
    }

    @Test
    public void trackInfoOfAStationOffTheAir() throws Exception {
        // Aliases the status page path /7.html to an offline page, so this station reports off the
        // air with zero listeners.
        standIn("/_alias?/7.html=/radio/7-offline.html");
        app.contextMenu("Stand-in Radio Two", "Track info").waitForText("kbit/s", 5000);
        assertTrue(app.shows("The station is off the air"));
        assertTrue(app.shows("0 listening now (0 unique)"));
    }

    @Test
    public void trackInfoWithoutAStatusPageShowsTheStationAlone() throws Exception {
        // Here /7.html serves the station list instead of a status page, so the dialog falls back
        // to the station's description. lastBad7Html must then hold the stream URL whose page
        // failed.
        standIn("/_alias?/7.html=/radio/stations.xml");
        app.contextMenu("Stand-in Radio", "Track info").waitForText("Description", 5000);
        assertTrue(app.shows("The stand-in station, live."));
        assertFalse(app.shows("kbit/s"));
        assertEquals("the next request skips the page", "http://localhost:8765/live", radio.lastBad7Html);
    }

    @Test
    public void shareOffersTheStation() {
        app.contextMenu("Stand-in Radio Two", "Share");
        // outside holds the intents the app sent out of itself. The share text joins a fixed
        // prefix, the station title and its stream URI.
        Intent share = app.outside.get(0);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Stand-in Radio Two http://localhost:8765/live?station=2",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void refreshExpandsTheStationListAgainAndKeepsPlaying() {
        // Keeps the old playlist object so the wait can tell a newly built one from it. The wait
        // also needs SAVED, which means the expansion has finished and been written.
        Playlist before = radio.playlist;
        app.menu("Refresh");
        app.await(() -> radio.playlist != before && "SAVED".equals(status()));
        assertEquals(3, radio.playlist.size());
        assertEquals("http://localhost:8765/live?station=3", radio.playlist.getItemUri(2));
        // assertSame requires that the service was handed this same new playlist object, and
        // playback must go on across the swap.
        assertSame(radio.playlist, app.service().getPlaylist());
        assertTrue(app.service().isPlaying());
    }

    /** When the file was saved; -1 while it is being written. */
    static long savedTime(File file) {
        // A missing file, JSON that does not parse or a missing savedTime key all give -1, which
        // is never greater than a real time.
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8")).getLong("savedTime");
        } catch (Exception e) {
            return -1;
        }
    }

    /** Waits until the manager has saved the file after the given time. */
    long awaitSave(File file, long after) {
        // Both checks are needed: SAVED can be left over from an earlier save, and only a
        // savedTime past after proves a new write.
        app.await(() -> "SAVED".equals(status()) && savedTime(file) > after);
        return savedTime(file);
    }

    @Test
    public void aSavedStationListLoadsWhileFreshAndExpandsOnceStale() throws Exception {
        File file = new File(radio.getFilesDir(), "Radio1179_playlist.json");
        // An after value of 0 accepts the first save, the one made after the station list was
        // expanded.
        long expanded = awaitSave(file, 0);
        // Leaving the screen is expected to save again, and awaitSave tells that save apart by its
        // later savedTime.
        app.back();
        long saved = awaitSave(file, expanded);
        app.tap("Radio 1179");
        Radio1179 reopened = app.current(Radio1179.class);
        // Reopening within the freshness window loads the file: status becomes FRESH and savedTime
        // keeps the value written on leaving.
        app.await(() -> reopened.playlist != null && "FRESH".equals(status()));
        assertEquals(3, reopened.playlist.size());
        assertEquals("loaded, not saved again", saved, savedTime(file));

        app.back();
        saved = awaitSave(file, saved);
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Moves savedTime two days (2 × 86,400,000 ms) before the last save, so on reopening
            // the file counts as stale.
            out.write(json.put("savedTime", saved - 2 * 86400000L).toString().getBytes("UTF-8"));
        }
        app.tap("Radio 1179");
        Radio1179 stale = app.current(Radio1179.class);
        // A stale file makes the manager expand the station list again and save, so this wait ends
        // only once savedTime passes the last real save.
        awaitSave(file, saved);
        assertEquals(3, stale.playlist.size());
    }
}
