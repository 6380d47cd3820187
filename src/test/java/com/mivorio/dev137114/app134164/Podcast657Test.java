package com.mivorio.dev137114.app134164;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Podcast 657 from the home screen: its list, its episode screen and its playlist manager. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceInstrumentation.class)
public class Podcast657Test {
    /**
     * Cache key for the bonus episode, used to read its path, status and progress from the cache.
     */
    static final String BONUS = "http://localhost:8765/podcast/bonus.mp3";
    AppDriver app;

    @Before
    public void openList() {
        StandInServer.start();
        // The feed title appears only after the feed is fetched and expanded into rows, so every
        // test starts from a loaded list or fails after 5000 ms.
        app = AppDriver.start(HomeActivity.class).tap("Podcast 657").waitForText("Episode 1: Hello", 5000);
    }

    @After
    public void dropAliases() throws Exception {
        // Runs after each test, including tests that never set an alias.
        RssTest.alias("");
    }

    /** The bonus file becomes the stand-in's endless stream, so its download lasts until cancelled. */
    static void serveBonusEndlessly() throws Exception {
        // The alias is given as requested path, an equals sign, then the path the server answers
        // with instead.
        RssTest.alias("/podcast/bonus.mp3=/live");
    }

    /**
     * Checks visibility rather than presence.
     */
    boolean menuShows(String title) {
        return app.optionsMenu().findMenuItem(title).isVisible();
    }

    @Test
    public void listsTheEpisodesWithTheFeedExpandedAndRefreshExpandsAgain() {
        Podcast657 list = app.current(Podcast657.class);
        // Four items: the packaged Welcome at index 0, Bonus episode at 1, Episode 2 at 2 and
        // Episode 1 at 3, so feed episodes come after the fixed items.
        assertEquals(4, list.playlist.size());
        assertEquals("Welcome", list.playlist.getItem(0).getTitle());
        assertEquals("http://localhost:8765/podcast/episode1.mp3", list.playlist.getItemUri(3));
        assertTrue(new File(list.getFilesDir(), "Podcast657_playlist.json").exists());
        Playlist before = list.playlist;
        app.menu("Refresh");
        // Refresh builds a new Playlist instead of changing the old one, so the wait compares
        // references.
        app.await(() -> list.playlist != before);
        assertEquals(4, list.playlist.size());
        assertEquals("Episode 2: Goodbye", list.playlist.getItem(2).getTitle());
    }

    @Test
    public void transportButtonsActOnTheService() {
        app.tap("play");
        assertTrue(app.service().isPlaying());
        assertEquals(0, app.service().getTrackIndex());
        // Play starts at track 0 and next moves to 1, so the paused row checked below is row 1,
        // the bonus episode.
        app.tap("next");
        assertEquals(1, app.service().getTrackIndex());
        app.tap("pause");
        assertTrue(app.service().isPaused());
        assertTrue(app.shows("row 1: Bonus episode | A short file on the stand-in server. | Paused"));
        app.tap("prev");
        assertEquals(0, app.service().getTrackIndex());
        app.tap("stop");
        assertTrue(app.service().isStopped());
    }

    @Test
    public void aRowDownloadsPlaysFromTheCacheRewindsAndIsDeleted() {
        // The row must show the queued state before the download finishes.
        assertTrue(app.atOnce().contextMenu("Bonus episode", "Download")
                .shows("Bonus episode | A short file on the stand-in server. | Queued for download"));
        app.await(() -> app.shows("Bonus episode | A short file on the stand-in server. | Downloaded"));
        File file = new File(app.cache().getPath(BONUS));
        // 9072 bytes is the full length of the bonus file the server sends, so this proves the
        // whole file reached the cache.
        assertEquals(9072, file.length());
        // The list lets the service play from the cache when it binds with its playlist loaded.
        app.tap("Bonus episode").back().waitFor(100).contextMenu("Bonus episode", "Play");
        assertTrue(app.service().isPlaying() && app.service().isPlayingFromCache());
        // After a 30000 ms seek, Rewind must both move the player near the start and reset the
        // saved progress to 0.
        app.service().seekTo(30000);
        app.contextMenu("Bonus episode", "Rewind");
        assertTrue(app.service().getPosition() < 1000);
        assertEquals(0, app.cache().getProgress(BONUS));
        app.contextMenu("Bonus episode", "Stop").contextMenu("Bonus episode", "Delete");
        app.await(() -> "Downloaded file deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(file.exists());
        // Delete is offered only while a downloaded file exists.
        assertFalse(app.contextMenuTitles("Bonus episode").contains("Delete"));
    }

    @Test
    public void aRowsDownloadIsCancelled() throws Exception {
        // The live stream never ends, so the row stays in the downloading state until the cancel
        // arrives.
        serveBonusEndlessly();
        app.contextMenu("Bonus episode", "Download");
        app.await(() -> app.shows("Bonus episode | A short file on the stand-in server. | Downloading…"));
        app.contextMenu("Bonus episode", "Cancel download");
        app.await(() -> app.shows("Bonus episode | A short file on the stand-in server. | Download cancelled"));
        assertFalse(app.cache().isCached(BONUS));
    }

    @Test
    public void aStalePlayingStatusOnARowThatIsNotCurrentIsClearedAndADownloadedRowSaysSo() {
        app.contextMenu("Bonus episode", "Download");
        app.await(() -> app.cache().isCached(BONUS));
        // Marks a row as playing while nothing plays, so reloading the cache has a stale status to
        // correct.
        app.cache().setStatus(BONUS, CacheStatus.PLAYING);
        new LoadCacheTask(app.current(Podcast657.class)).execute();
        app.await(() -> app.cache().getStatus(BONUS) == CacheStatus.STOPPED);
        app.await(() -> app.shows("Bonus episode | A short file on the stand-in server. | Downloaded"));
    }

    @Test
    public void theShuffleMenuAndBoxSwitchThePlayOrder() {
        app.menu("Shuffle on");
        assertEquals(ShuffleMode.SHUFFLE, app.service().getShuffleMode());
        // Tapping the shuffle box turns shuffle off after the menu turned it on, and reports this
        // in a toast.
        app.tap("indicator_shuffle_box");
        assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
        assertEquals(ShuffleMode.SEQUENTIAL, app.service().getShuffleMode());
    }

    @Test
    public void repeatModesChangeGoToCurrentTrackAndPreferencesOpen() {
        Podcast657 list = app.current(Podcast657.class);
        app.menu("Repeat all");
        assertEquals(RepeatMode.ALL_TRACKS, list.playlist.getRepeatMode());
        assertEquals(RepeatMode.ALL_TRACKS, app.service().getRepeatMode());
        // The repeat box moves from ALL_TRACKS to OFF, and the choice is saved under REPEAT_MODE
        // in the preferences file named here.
        app.tap("indicator_repeat_box");
        assertEquals(RepeatMode.OFF, app.service().getRepeatMode());
        assertEquals("OFF", list.getSharedPreferences("com.mivorio.dev137114.app134164.SoundBoardActivity", 0)
                .getString("REPEAT_MODE", ""));
        // Hidden until a track is playing. Streaming Episode 2 below makes it available and opens
        // that episode's screen.
        assertFalse(menuShows("Go to current track"));
        app.contextMenu("Episode 2: Goodbye", "Stream");
        app.menu("Go to current track");
        assertEquals(Podcast657_Episode.class, app.current().getClass());
        assertEquals("Episode 2: Goodbye", app.text(R.id.title_text));
        app.back().menu("Preferences");
        assertEquals(PodcastPreferences.class, app.current().getClass());
    }

    @Test
    public void episodeShowsThePackagedEpisodeAndPlaysPausesSeeksAndRewinds() {
        app.tap("Welcome");
        assertEquals("Welcome", app.text(R.id.title_text));
        // The track text counts from 1, so index 0 shows as 1 of 4.
        assertEquals("1 of 4", app.text(R.id.track_text));
        assertEquals("A short welcome that ships with the app.", app.text(R.id.description_text));
        app.tap("play");
        assertTrue("the packaged file plays", app.service().isPlaying() && app.service().isPlayingFromCache());
        assertEquals(0, app.service().getTrackIndex());
        assertEquals("Playing", app.text(R.id.status_text));
        TextView time = (TextView) app.current().findViewById(R.id.time_current);
        app.waitFor(1200);
        // While playing, the current time must stay visible; after pause the test waits until it
        // turns invisible.
        assertEquals("steady while playing", View.VISIBLE, time.getVisibility());
        app.tap("pause");
        assertTrue(app.service().isPaused());
        assertEquals("Paused", app.text(R.id.status_text));
        app.await(() -> time.getVisibility() == View.INVISIBLE);
        SeekBar seekBar = (SeekBar) app.current().findViewById(R.id.seekbar);
        // Calls the seek listener directly with fromUser true, as a drag would. settle lets the
        // service apply it before the position and the 0:30 label are checked.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        app.settle();
        assertEquals(30000, app.service().getPosition());
        assertEquals("0:30", time.getText().toString());
        app.menu("Rewind");
        assertEquals(0, app.service().getPosition());
        assertEquals(0, seekBar.getProgress());
    }

    @Test
    public void episodeDownloadsAndDeletes() {
        app.tap("Bonus episode");
        // Before downloading, the episode screen must not offer Delete.
        assertFalse(menuShows("Delete"));
        app.menu("Download");
        app.await(() -> "Downloaded".equals(app.text(R.id.status_text)));
        assertTrue("Delete shows for a downloaded episode", menuShows("Delete"));
        app.menu("Delete");
        app.await(() -> "Deleted".equals(app.text(R.id.status_text)));
        assertFalse(app.cache().isCached(BONUS));
    }

    @Test
    public void episodeShowsADownloadsProgressAndCancelsIt() throws Exception {
        app.tap("Bonus episode");
        // The alias is set after the screen opens but before Download, so only the download reads
        // the endless stream.
        serveBonusEndlessly();
        app.menu("Download");
        // While downloading, the status must show a number, not only the word.
        app.await(() -> app.text(R.id.status_text).matches("Downloading .*[0-9].*"));
        app.menu("Cancel download");
        app.await(() -> "Download cancelled".equals(app.text(R.id.status_text)));
        assertFalse(app.cache().isCached(BONUS));
    }
}
