/*
 * Robolectric tests for Podcast 13039 reached from HomeActivity: its list and refresh, the player
 * bar, row context menus, repeat and shuffle, a track info dialog and the episode screen. Before
 * each test StandInServer is started and the list opened, with up to 15 s allowed for the first
 * fetch. Path remapping goes through the server's "/_alias" path over HTTP: a query maps a path,
 * and the after step requests the bare path, which dropAliases ties to clearing the mappings. Each
 * test uses the driver kept in app.
 */
package com.mivorio.dev137114.app134164;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Podcast 13039 from the home screen: its list, its episode screen and its playlist manager. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceInstrumentation.class)
public class Podcast13039Test {
    static final String EPISODE1 = "http://localhost:8765/podcast/episode1.mp3";
    /**
     * Text of the Episode 1 row without its status, so checks can append " | Downloaded" and the
     * like.
     */
    static final String ROW3 = "Episode 1: Hello | The first episode says hello.";
    AppDriver app;

    @Before
    public void openList() {
        StandInServer.start();
        app = AppDriver.start(HomeActivity.class).tap("Podcast 13039").waitForText("Episode 1: Hello", 15000);
    }

    @After
    public void dropAliases() throws Exception {
        // Opening and closing the stream sends the request and discards the body.
        new URL("http://localhost:8765/_alias").openStream().close();
    }

    /** From now on the stand-in sends episode 1 as its endless live stream, so a download lasts. */
    static void serveEpisode1Endlessly() throws Exception {
        // Maps the episode 1 path to "/live", so a later download of it lasts.
        new URL("http://localhost:8765/_alias?/podcast/episode1.mp3=/live").openStream().close();
    }

    boolean menuShows(String title) {
        return app.optionsMenu().findMenuItem(title).isVisible();
    }

    @Test
    public void listsTheEpisodesAndRefreshExpandsAgainKeepingWhatPlays() {
        Podcast13039 list = app.current(Podcast13039.class);
        assertEquals(4, list.playlist.size());
        assertEquals(EPISODE1, list.playlist.getItemUri(3));
        assertTrue(new File(list.getFilesDir(), "Podcast13039_playlist.json").exists());
        app.contextMenu("Bonus track", "Stream");
        Playlist before = list.playlist;
        app.menu("Refresh");
        // Both a new Playlist object and its four tracks must be in place before the checks.
        app.await(() -> list.playlist != before && list.playlist.size() == 4);
        // The refreshed list keeps the streaming bonus track's state, and its repeat mode stays
        // OFF.
        assertTrue(app.describe(), app.shows("Bonus track | A short file on the stand-in server. | Streaming"));
        assertEquals(PlaybackState.Playing, list.playlist.getPlaybackState());
        assertEquals(RepeatMode.OFF, list.playlist.getRepeatMode());
    }

    @Test
    public void theBarPlaysPausesStopsAndMoves() {
        app.tap("play");
        assertTrue(app.service().isPlaying());
        assertEquals(0, app.service().getTrackIndex());
        app.tap("next");
        assertEquals(1, app.service().getTrackIndex());
        app.tap("prev");
        assertEquals(0, app.service().getTrackIndex());
        app.tap("pause");
        assertTrue(app.service().isPaused());
        app.tap("stop");
        assertTrue(app.service().isStopped());
    }

    @Test
    public void aRowDownloadsThenPlaysFromTheCacheAndIsDeleted() {
        app.contextMenu("Episode 1: Hello", "Download");
        app.await(() -> app.shows(ROW3 + " | Downloaded"));
        File file = new File(app.cache().getPath(EPISODE1));
        // The downloaded file holds 11664 bytes.
        assertEquals(11664, file.length());
        app.contextMenu("Episode 1: Hello", "Play");
        assertEquals(3, app.service().getTrackIndex());
        assertTrue(app.service().isPlaying() && app.service().isPlayingFromCache());
        app.contextMenu("Episode 1: Hello", "Delete");
        app.await(() -> "Downloaded file deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(file.exists() || app.cache().isCached(EPISODE1));
    }

    @Test
    public void aDownloadedEpisodeShowsDownloadedOnceThePlayerMovesOnOrStops() {
        app.contextMenu("Episode 1: Hello", "Download");
        app.await(() -> app.shows(ROW3 + " | Downloaded"));
        app.contextMenu("Episode 1: Hello", "Play").tap("next");
        // From track 3, next moves the service to index 0; row 3 then shows its cache status,
        // "Downloaded", instead of a player state.
        assertEquals(0, app.service().getTrackIndex());
        assertTrue(app.describe(), app.shows(ROW3 + " | Downloaded"));
        app.contextMenu("Episode 1: Hello", "Play").tap("stop");
        // After stop, the row again shows "Downloaded".
        assertTrue(app.describe(), app.shows(ROW3 + " | Downloaded"));
    }

    @Test
    public void aRowCancelsItsDownload() throws Exception {
        // The alias must be set before Download so this request gets the endless stream.
        serveEpisode1Endlessly();
        app.contextMenu("Episode 1: Hello", "Download");
        app.await(() -> app.cache().getStatus(EPISODE1) == CacheStatus.DOWNLOADING);
        app.contextMenu("Episode 1: Hello", "Cancel download");
        app.await(() -> app.shows(ROW3 + " | Download cancelled"));
        assertFalse(app.cache().isCached(EPISODE1));
    }

    @Test
    public void aRowRewindsThePlayingEpisode() {
        app.contextMenu("Bonus track", "Stream");
        app.service().seekTo(30000);
        app.contextMenu("Bonus track", "Rewind");
        assertTrue(app.service().getPosition() < 1000);
        assertEquals(0, app.cache().getProgress("http://localhost:8765/podcast/bonus.mp3"));
    }

    @Test
    public void theRepeatBoxGoesFromTheModeInForceToOneAllOff() {
        Playlist playlist = app.current(Podcast13039.class).playlist;
        // From OFF the box steps to ONE_TRACK, then ALL_TRACKS, then OFF; the menu can set
        // ALL_TRACKS directly.
        app.tap("indicator_repeat_box");
        assertEquals(RepeatMode.ONE_TRACK, playlist.getRepeatMode());
        app.tap("indicator_repeat_box");
        assertEquals(RepeatMode.ALL_TRACKS, app.service().getRepeatMode());
        app.tap("indicator_repeat_box");
        assertEquals(RepeatMode.OFF, app.service().getRepeatMode());
        app.menu("Repeat all");
        assertEquals(RepeatMode.ALL_TRACKS, playlist.getRepeatMode());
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
    public void goToCurrentTrackOpensThePlayingEpisodeAndPreferencesOpens() {
        assertFalse(menuShows("Go to current track"));
        app.contextMenu("Episode 2: Goodbye", "Stream");
        app.menu("Go to current track");
        assertEquals("Episode 2: Goodbye", app.text(R.id.title_text));
        assertEquals("3 of 4", app.text(R.id.track_text));
        app.back().menu("Preferences");
        assertEquals(PodcastPreferences.class, app.current().getClass());
    }

    @Test
    public void trackInfoOfAStreamShowsTheStationsStatus() {
        Podcast13039 list = app.current(Podcast13039.class);
        // A STREAM item is set as the track info item before the dialog opens with id 3.
        list.trackInfoItem = new AudioItem("http://localhost:8765/live", "Live", "", TrackType.STREAM);
        list.showDialog(3);
        // The wait holds until the list marks the info as showing and a dialog is open.
        app.await(() -> list.showingTrackInfo && app.openDialog() != null);
        TextView shoutcast = (TextView) app.openDialog().findViewById(R.id.shoutcast_text);
        // The station line must begin with the list's metadata_status_online string, and the title
        // with the item's title.
        assertTrue(shoutcast.getText().toString().startsWith(list.getString(R.string.metadata_status_online)));
        assertTrue(list.trackInfoTitle.startsWith("Live"));
    }

    @Test
    public void theEpisodeShowsAndPlaysItsAssetPausesSeeksAndRewinds() {
        app.tap("Welcome");
        assertEquals("Welcome", app.text(R.id.title_text));
        assertEquals("1 of 4", app.text(R.id.track_text));
        assertEquals("A short welcome that ships with the app.", app.text(R.id.description_text));
        app.tap("play");
        assertTrue(app.service().isPlaying());
        assertEquals(0, app.service().getTrackIndex());
        // For Welcome the status reads "Playing", where remote episodes read "Streaming".
        assertEquals("Playing", app.text(R.id.status_text));
        app.tap("pause");
        assertTrue(app.service().isPaused());
        assertEquals("Paused", app.text(R.id.status_text));
        SeekBar seekBar = (SeekBar) app.current().findViewById(R.id.seekbar);
        // The listener is called directly as a user drag; after settle() the service is at 30000
        // ms, shown as "0:30".
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        app.settle();
        assertEquals(30000, app.service().getPosition());
        assertEquals("0:30", app.text(R.id.time_current));
        app.menu("Rewind");
        assertEquals(0, app.service().getPosition());
        assertEquals(0, seekBar.getProgress());
    }

    @Test
    public void theEpisodeDownloadsWithProgressCancelsAndDeletes() throws Exception {
        app.tap("Episode 1: Hello");
        // The total time is known before anything is downloaded.
        assertEquals("0:03", app.text(R.id.time_total));
        app.menu("Download");
        app.await(() -> "Downloaded".equals(app.text(R.id.status_text)));
        assertTrue("Delete shows for a downloaded episode", menuShows("Delete"));
        assertFalse(menuShows("Download"));
        app.menu("Delete");
        app.await(() -> "Deleted".equals(app.text(R.id.status_text)));
        assertFalse(app.cache().isCached(EPISODE1));
        // After the delete, episode 1 is remapped to the endless stream, so the second download
        // can be cancelled while running.
        serveEpisode1Endlessly();
        app.menu("Download");
        app.await(() -> app.text(R.id.status_text).startsWith("Downloading"));
        assertTrue(menuShows("Cancel download"));
        app.menu("Cancel download");
        app.await(() -> "Download cancelled".equals(app.text(R.id.status_text)));
        assertFalse(app.cache().isCached(EPISODE1));
    }
}
