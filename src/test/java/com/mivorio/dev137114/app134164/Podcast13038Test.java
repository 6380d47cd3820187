/*
 * Robolectric tests for Podcast 13038 reached from HomeActivity: its list, its episode screen and
 * Podcast13038_PlaylistManager, the service that loads, expands and saves the playlist JSON.
 * Before each test StandInServer is started and the list opened. The test then waits until the
 * cache has loaded Podcast13038_cache.dat, so cache checks read this podcast's data. Some tests
 * free the server's port and bind their own ServerSocket there to answer one download slowly or
 * with an error; the after step closes that socket. Manager tests send Intents to the service and
 * read its STATUS from SharedPreferences; leaveList and send wait on that status, so requests
 * never overlap.
 */
package com.mivorio.dev137114.app134164;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.SeekBar;

import java.io.File;
import java.nio.file.Files;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.actionbarsherlock.view.MenuItem;

/** Podcast 13038 from the home screen: its list, its episode screen and its playlist manager. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceInstrumentation.class)
public class Podcast13038Test {
    /**
     * URI of "Episode 1: Hello", which is the last of the four tracks, index 3.
     */
    static final String EPISODE1 = "http://localhost:8765/podcast/episode1.mp3";
    AppDriver app;
    /**
     * Null unless serveInstead ran; closeSlowServer closes it only in that case.
     */
    ServerSocket slowServer;

    @Before
    public void openList() {
        StandInServer.start();
        app = AppDriver.start(HomeActivity.class).tap("Podcast 13038").waitForText("Episode 1: Hello", 5000);
        // The list's cache loads its file in the background; later calls such as isCached and
        // getStatus need that load to have finished.
        app.await(() -> "Podcast13038_cache.dat".equals(app.cache().loadedFilename));
    }

    @After
    public void closeSlowServer() throws Exception {
        if (slowServer != null) {
            slowServer.close();
        }
    }

    /** In place of the stand-in, a server that sends any file slowly, so a download can be cancelled. */
    void serveSlowly() throws Exception {
        // The head declares 100000 bytes and 100 chunks of 1000 bytes follow, 100 ms apart. The
        // body matches that length and takes about 10 s, long enough to cancel it mid-way.
        serveInstead("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nContent-Length: 100000\r\n\r\n", 100);
    }

    /** Answers the next request with the head, then a kilobyte a tenth of a second. */
    void serveInstead(String head, int kilobytes) throws Exception {
        // StandInServer must stop first to free the port; reuse-address lets the new socket bind
        // at once after the old one closed.
        StandInServer.stop();
        slowServer = new ServerSocket();
        slowServer.setReuseAddress(true);
        // It binds the same port on loopback, so the app's localhost URLs reach this socket
        // instead.
        slowServer.bind(new InetSocketAddress("127.0.0.1", StandInServer.PORT));
        Thread thread = new Thread(() -> {
            // Only one connection is accepted, so only the first request after this call gets the
            // reply.
            try (Socket socket = slowServer.accept(); OutputStream out = socket.getOutputStream()) {
                out.write(head.getBytes());
                for (int i = 0; i < kilobytes; i++) {
                    // Each chunk is flushed at once so the client sees progress; with kilobytes 0
                    // only the head is sent, as the 404 test does.
                    out.write(new byte[1000]);
                    out.flush();
                    Thread.sleep(100);
                }
            } catch (Exception e) {
                // the download was cancelled or the test ended
            }
        });
        // The thread is a daemon, so a send still running when a test ends does not keep the JVM
        // alive.
        thread.setDaemon(true);
        thread.start();
    }

    @Test
    public void listsTheEpisodesWithTheFeedExpandedAndRefreshExpandsAgain() {
        Podcast13038 list = app.current(Podcast13038.class);
        // The list holds the expanded feed, with "Introduction" first and "Episode 1: Hello" last.
        assertEquals(List.of("Introduction", "Bonus track", "Episode 2: Goodbye", "Episode 1: Hello"),
                titles(list.playlist));
        assertTrue(new File(list.getFilesDir(), "Podcast13038_playlist.json").exists());
        Playlist before = list.playlist;
        app.menu("Refresh");
        // Refresh puts a new Playlist object in place, so the check is by reference rather than by
        // content.
        app.await(() -> list.playlist != before);
        assertEquals(4, list.playlist.size());
        assertEquals(EPISODE1, list.playlist.getItemUri(3));
    }

    /**
     * Collects the track titles in playlist order for comparison with a List.
     */
    static List<String> titles(Playlist playlist) {
        List<String> titles = new ArrayList<>();
        for (AudioItem item : playlist.getTracks()) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    @Test
    public void playButtonPlaysTheCurrentEpisodeAndTheBarActsOnTheService() {
        app.tap("play");
        assertTrue(app.service().isPlaying());
        assertEquals(0, app.service().getTrackIndex());
        app.tap("next");
        assertEquals(1, app.service().getTrackIndex());
        app.tap("prev");
        assertEquals(0, app.service().getTrackIndex());
        app.tap("pause");
        assertTrue(app.service().isPaused());
        // The current track's row ends with the player's state, here " | Paused".
        assertTrue(app.shows("row 0: Introduction | A short welcome that ships with the app. | Paused"));
        app.tap("stop");
        assertTrue(app.service().isStopped());
    }

    @Test
    public void aRowDownloadsWithProgressThenPlaysFromTheCache() {
        List<Long> progress = new ArrayList<>();
        // Collects TOTAL_BYTES from every PROGRESS broadcast. The DEFAULT category is added
        // because an Intent only matches a filter that lists each of its categories.
        IntentFilter filter = new IntentFilter("com.mivorio.dev137114.app134164.FileDownloader.broadcast.PROGRESS");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.current().getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra adds 0.
                progress.add(intent.getLongExtra("com.mivorio.dev137114.app134164.extra.TOTAL_BYTES", 0));
            }
        }, filter);
        app.contextMenu("Episode 1: Hello", "Download");
        app.await(() -> app.shows("Episode 1: Hello | The first episode says hello. | Downloaded"));
        // The last progress report must give 11664 bytes, the same length the file then has on
        // disk.
        app.await(() -> progress.contains(11664L));
        assertEquals(11664, new File(app.cache().getPath(EPISODE1)).length());
        app.contextMenu("Episode 1: Hello", "Play");
        // Playing row 3 after the download makes the service play from the cache at index 3.
        assertEquals(3, app.service().getTrackIndex());
        assertTrue(app.service().isPlaying() && app.service().isPlayingFromCache());
    }

    @Test
    public void cancelStopsADownload() throws Exception {
        // The slow server must be in place before Download, so this download's request reaches it.
        serveSlowly();
        app.contextMenu("Episode 1: Hello", "Download");
        // Cancel is only sent once the download is running.
        app.await(() -> app.cache().getStatus(EPISODE1) == CacheStatus.DOWNLOADING);
        app.contextMenu("Episode 1: Hello", "Cancel download");
        app.await(() -> app.shows("Episode 1: Hello | The first episode says hello. | Download cancelled"));
        assertFalse(app.cache().isCached(EPISODE1));
    }

    @Test
    public void deleteRemovesADownloadedEpisode() {
        app.contextMenu("Episode 1: Hello", "Download");
        app.await(() -> app.cache().isCached(EPISODE1));
        // The File is taken before the delete, so its absence can be checked afterwards.
        File file = new File(app.cache().getPath(EPISODE1));
        app.contextMenu("Episode 1: Hello", "Delete");
        app.await(() -> "Downloaded file deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(file.exists());
        assertFalse(app.cache().isCached(EPISODE1));
        // Once the file is gone, the row's context menu no longer offers Delete.
        assertFalse(app.contextMenuTitles("Episode 1: Hello").contains("Delete"));
    }

    @Test
    public void rewindResetsThePlayingEpisode() {
        app.contextMenu("Bonus track", "Stream");
        // The seek goes straight to the service, setting 30000 ms without the seek bar.
        app.service().seekTo(30000);
        app.contextMenu("Bonus track", "Rewind");
        // Rewind from the row brings playback under 1 s and resets the cache's stored progress for
        // that URI to 0.
        assertTrue(app.service().getPosition() < 1000);
        assertEquals(0, app.cache().getProgress("http://localhost:8765/podcast/bonus.mp3"));
    }

    @Test
    public void repeatModesChangeAndAreKept() {
        Podcast13038 list = app.current(Podcast13038.class);
        app.menu("Repeat all");
        assertEquals(RepeatMode.ALL_TRACKS, app.service().getRepeatMode());
        // Repeat all is applied to both the service and the list's playlist.
        assertEquals(RepeatMode.ALL_TRACKS, list.playlist.getRepeatMode());
        app.tap("indicator_repeat_box");
        // A tap on the box while ALL_TRACKS is in force turns repeat off and shows a toast. The
        // new mode is stored by name under REPEAT_MODE.
        assertEquals(RepeatMode.OFF, app.service().getRepeatMode());
        assertEquals("Repeat is off", ShadowToast.getTextOfLatestToast());
        assertEquals("OFF", list.getSharedPreferences("com.mivorio.dev137114.app134164.SoundBoardActivity", 0)
                .getString("REPEAT_MODE", ""));
    }

    @Test
    public void theShuffleMenuAndBoxSwitchThePlayOrder() {
        app.menu("Shuffle on");
        assertEquals(ShuffleMode.SHUFFLE, app.service().getShuffleMode());
        app.tap("indicator_shuffle_box");
        assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
        assertEquals(ShuffleMode.SEQUENTIAL, app.service().getShuffleMode());
    }

    @Test
    public void goToCurrentTrackOpensThePlayingEpisodeAndPreferencesOpensTheSettings() {
        // Go to current track stays hidden until some track of the list plays.
        assertFalse(app.optionsMenu().findMenuItem("Go to current track").isVisible());
        app.contextMenu("Episode 2: Goodbye", "Stream");
        app.menu("Go to current track");
        assertEquals(Podcast13038_Episode.class, app.current().getClass());
        assertEquals("Episode 2: Goodbye", app.text(R.id.title_text));
        // Episode 2 is index 2, so its screen reads "3 of 4".
        assertEquals("3 of 4", app.text(R.id.track_text));
        app.back().menu("Preferences");
        assertEquals(PodcastPreferences.class, app.current().getClass());
    }

    @Test
    public void episodeShowsItsDetailsAndPlaysPausesSeeksAndRewinds() {
        app.tap("Episode 1: Hello");
        assertEquals("Episode 1: Hello", app.text(R.id.title_text));
        assertEquals("4 of 4", app.text(R.id.track_text));
        // The date line must be filled and must not begin with "Tue".
        assertTrue(app.text(R.id.date_text).length() > 0 && !app.text(R.id.date_text).startsWith("Tue"));
        assertEquals("The first episode says hello.", app.text(R.id.description_text));
        // The total time is shown before anything plays.
        assertEquals("0:03", app.text(R.id.time_total));
        app.tap("play");
        // The episode is not cached, so the service streams it and the status says so.
        assertTrue(app.service().isPlaying() && app.service().isStreaming());
        assertEquals(3, app.service().getTrackIndex());
        assertEquals("Streaming", app.text(R.id.status_text));
        assertFalse(timeBlinks());
        app.tap("pause");
        assertTrue(app.service().isPaused());
        assertEquals("Paused", app.text(R.id.status_text));
        assertTrue(timeBlinks());
        SeekBar seekBar = (SeekBar) app.current().findViewById(R.id.seekbar);
        // The listener is called directly with fromUser true; after settle() the service sits at
        // 30000 ms, shown as "0:30".
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        app.settle();
        assertEquals(30000, app.service().getPosition());
        assertEquals("0:30", app.text(R.id.time_current));
        app.menu("Rewind");
        // Rewind from the options menu puts both the service position and the seek bar back to 0.
        assertEquals(0, app.service().getPosition());
        assertEquals(0, seekBar.getProgress());
    }

    /**
     * Samples the current time's visibility six times, 200 ms apart. It returns true if any
     * sample, over about 1.2 s, was not VISIBLE.
     */
    boolean timeBlinks() {
        View time = app.current().findViewById(R.id.time_current);
        boolean hidden = false;
        for (int i = 0; i < 6; i++) {
            app.waitFor(200);
            hidden |= time.getVisibility() != View.VISIBLE;
        }
        return hidden;
    }

    @Test
    public void episodeDownloadsAndDeletes() {
        app.tap("Episode 1: Hello");
        // Before a download only Download is offered; afterwards Delete shows and Download hides.
        assertFalse(app.optionsMenu().findMenuItem("Delete").isVisible());
        app.menu("Download");
        app.await(() -> "Downloaded".equals(app.text(R.id.status_text)));
        assertTrue("Delete shows for a downloaded episode", app.optionsMenu().findMenuItem("Delete").isVisible());
        assertFalse(app.optionsMenu().findMenuItem("Download").isVisible());
        app.menu("Delete");
        app.await(() -> "Deleted".equals(app.text(R.id.status_text)));
        assertFalse(app.cache().isCached(EPISODE1));
    }

    @Test
    public void episodeCancelsADownload() throws Exception {
        app.tap("Episode 1: Hello");
        // The slow server goes in after the episode screen opens, so only the download request
        // meets it.
        serveSlowly();
        app.menu("Download");
        app.await(() -> app.text(R.id.status_text).startsWith("Downloading"));
        assertTrue(app.optionsMenu().findMenuItem("Cancel download").isVisible());
        app.menu("Cancel download");
        app.await(() -> "Download cancelled".equals(app.text(R.id.status_text)));
        assertFalse(app.cache().isCached(EPISODE1));
    }

    /**
     * The manager keeps its STATUS here; the tests read the values LOADING, EXPANDING, SAVING and
     * SAVED.
     */
    SharedPreferences managerPrefs() {
        return app.current().getSharedPreferences("com.mivorio.dev137114.app134164.Podcast13038.PlaylistManager", 0);
    }

    /** Back at home once the list's saves, the last on stop, are done. */
    void leaveList() {
        // STATUS is cleared after the first save, so the second wait can only end on the save that
        // follows leaving the list.
        app.await(() -> "SAVED".equals(managerPrefs().getString("STATUS", "")));
        managerPrefs().edit().remove("STATUS").commit();
        app.back();
        app.await(() -> "SAVED".equals(managerPrefs().getString("STATUS", "")));
    }

    @Test
    public void aStalePlaylistFileIsExpandedAgainAndAFreshOneIsShownAsSaved() throws Exception {
        leaveList();
        File file = new File(app.current().getFilesDir(), "Podcast13038_playlist.json");
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // Item 3 in the saved JSON is Episode 1; its title is changed so that rows read from the
        // file can be told apart from rows rebuilt from the feed.
        json.getJSONObject("playlist").getJSONArray("items").getJSONObject(3).put("title", "Saved title");
        Files.write(file.toPath(), json.toString().getBytes("UTF-8"));
        // Reopened within its age limit, the file is shown as saved, with the changed title.
        assertTrue(app.tap("Podcast 13038").waitForText("Saved title", 5000).shows("Saved title"));
        assertFalse(app.shows("Episode 1: Hello"));
        leaveList();
        // savedTime is set to two days ago: 2 × 86400000 = 172800000 ms. Past its age, the list is
        // expanded from the feed again, and the real title returns.
        json.put("savedTime", System.currentTimeMillis() - 2 * 86400000L);
        Files.write(file.toPath(), json.toString().getBytes("UTF-8"));
        assertTrue(app.tap("Podcast 13038").waitForText("Episode 1: Hello", 5000).shows("Episode 1: Hello"));
        assertFalse(app.shows("Saved title"));
    }

    /** The action view of the list's Refresh item in its own options menu. */
    View refreshActionView() {
        // Reads the list's private refreshMenuItem by reflection, then its action view.
        return ((MenuItem) ReflectionHelpers.getField(app.current(), "refreshMenuItem")).getActionView();
    }

    @Test
    public void theSpinnerShowsWhileTheManagerExpandsNotWhileItMerelyLoads() {
        leaveList();
        // STATUS is preset before the list opens: EXPANDING gives the Refresh item an action view,
        // LOADING leaves it null.
        managerPrefs().edit().putString("STATUS", "EXPANDING").commit();
        app.tap("Podcast 13038");
        assertTrue(refreshActionView() != null);
        app.back();
        managerPrefs().edit().putString("STATUS", "LOADING").commit();
        app.tap("Podcast 13038");
        assertNull(refreshActionView());
    }

    @Test
    public void theManagerReportsWhatItLoadedExpandedAndSaved() {
        leaveList();
        List<String> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        // Listens for four manager broadcasts; as with progress, DEFAULT is added so Intents with
        // that category match.
        for (String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "ERROR"}) {
            filter.addAction("com.mivorio.dev137114.app134164.Podcast13038.PlaylistManager.broadcast." + name);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.current().getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String status = intent.getStringExtra("com.mivorio.dev137114.app134164.PlaylistManager.extra.STATUS");
                // Keeps the last dotted part of the action plus the STATUS extra if present, for
                // example "PLAYLIST_NOT_LOADED NOT_FOUND".
                heard.add(intent.getAction().replaceAll(".*\\.", "") + (status != null ? " " + status : ""));
            }
        }, filter);
        // The fresh file within a day loads; a missing name gives NOT_FOUND; the same file with a
        // 1 ms age limit gives STALE.
        send("LOAD", "Podcast13038_playlist.json", 86400000L);
        send("LOAD", "missing.json", 86400000L);
        send("LOAD", "Podcast13038_playlist.json", 1L);
        // The last two requests follow setting the static current playlist to null, and end in
        // ERROR_EXPANDING and ERROR_SAVING.
        Podcast13038_PlaylistManager.setCurrentPlaylist(null);
        send("EXPAND", "Podcast13038_playlist.json", 0);
        send("SAVE", "", 0);
        assertEquals(List.of("PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED NOT_FOUND", "PLAYLIST_NOT_LOADED STALE",
                "ERROR ERROR_EXPANDING", "ERROR ERROR_SAVING"), heard);
    }

    /**
     * Starts the manager with an explicit Intent carrying the action, file name and age limit.
     */
    void send(String action, String file, long maxAge) {
        String prefix = "com.mivorio.dev137114.app134164.";
        Intent intent = new Intent(prefix + "Podcast13038.PlaylistManager.action." + action, null, app.current(),
                Podcast13038_PlaylistManager.class);
        intent.putExtra(prefix + "PlaylistManager.extra.FILENAME", file);
        intent.putExtra(prefix + "PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        app.current().startService(intent);
        // The 100 ms pause lets the service set its busy status. The wait that follows then holds
        // until it leaves LOADING, EXPANDING and SAVING, so broadcasts come in request order.
        app.waitFor(100);
        app.await(() -> !managerPrefs().getString("STATUS", "").matches("LOADING|EXPANDING|SAVING"));
    }

    @Test
    public void aRowShowsThePlayersStateForTheCurrentTrackAndElseItsCacheStatus() {
        Podcast13038 list = app.current(Podcast13038.class);
        // The status is set straight on the cache, so Episode 1's row shows "Downloading…" without
        // any download running.
        app.cache().setStatus(EPISODE1, CacheStatus.DOWNLOADING);
        app.contextMenu("Bonus track", "Stream");
        assertTrue(app.shows("Bonus track | A short file on the stand-in server. | Streaming"));
        assertTrue(app.shows("Episode 1: Hello | The first episode says hello. | Downloading…"));
        // Setting Preparing on the playlist makes the current row read "Buffering…".
        list.playlist.setPlaybackState(PlaybackState.Preparing);
        assertTrue(app.shows("Bonus track | A short file on the stand-in server. | Buffering…"));
        app.contextMenu("Bonus track", "Pause");
        assertTrue(app.shows("Bonus track | A short file on the stand-in server. | Paused"));
        app.contextMenu("Introduction", "Play");
        assertTrue(app.shows("Introduction | A short welcome that ships with the app. | Playing"));
        // Once Introduction plays, the bonus row has no status part: its line ends right after the
        // description.
        assertTrue(app.shows("row 1: Bonus track | A short file on the stand-in server.\n"));
    }

    @Test
    public void episodeShowsWhyADownloadFailed() throws Exception {
        app.tap("Episode 1: Hello");
        // A 404 head with no body; once the cache reports ERROR, the status shows the HTTP status
        // and the URI.
        serveInstead("HTTP/1.0 404 Not Found\r\n\r\n", 0);
        app.menu("Download");
        app.await(() -> app.cache().getStatus(EPISODE1) == CacheStatus.ERROR);
        app.waitFor(200);
        assertEquals("Error: HTTP 404 Not Found: " + EPISODE1, app.text(R.id.status_text));
    }
}
