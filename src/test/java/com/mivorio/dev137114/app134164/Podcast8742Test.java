package com.mivorio.dev137114.app134164;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.SeekBar;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Podcast 8742 from the home screen: its list, its episode screen and its playlist manager. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceInstrumentation.class)
public class Podcast8742Test {
    /**
     * Cache keys for the two server episodes. The bundled Welcome file has no key here.
     */
    static final String BONUS = "http://localhost:8765/podcast/bonus.mp3";
    static final String EPISODE1 = "http://localhost:8765/podcast/episode1.mp3";
    AppDriver app;

    @Before
    public void openList() {
        StandInServer.start();
        // Loading and expanding the list can take long on a busy machine; the wait ends when it shows.
        app = AppDriver.start(HomeActivity.class).tap("Podcast 8742").waitForText("Episode 1: Hello", 30000);
    }

    /** Drops the stand-in's aliases, which the cancel tests set. */
    @After
    public void dropAliases() throws Exception {
        // Opening the stream sends the GET request. Closing it at once releases the connection,
        // because only the request matters.
        new URL("http://localhost:8765/_alias").openStream().close();
    }

    /** The stand-in serves the bonus file as its endless live stream, so its download can be cancelled. */
    static void serveBonusEndlessly() throws Exception {
        // The query gives the requested path, an equals sign, then the path served instead.
        new URL("http://localhost:8765/_alias?/podcast/bonus.mp3=/live").openStream().close();
    }

    @Test
    public void listsTheEpisodesWithTheFeedExpandedAndRefreshExpandsAgain() {
        Podcast8742 list = app.current(Podcast8742.class);
        assertEquals(4, list.playlist.size());
        assertEquals("Welcome", list.playlist.getItem(0).getTitle());
        // After the feed is expanded, Episode 1 is the last of the four items, at index 3.
        assertEquals(EPISODE1, list.playlist.getItemUri(3));
        assertTrue(new File(list.getFilesDir(), "Podcast8742_playlist.json").exists());
        Playlist before = list.playlist;
        app.menu("Refresh");
        app.await(() -> list.playlist != before);
        assertEquals(4, list.playlist.size());
        // Checks that Refresh rebuilds the list in the same order, with Episode 1 still at index
        // 3.
        assertEquals(EPISODE1, list.playlist.getItemUri(3));
    }

    @Test
    public void theBarPlaysPausesStopsAndMovesOnTheService() {
        app.tap("play");
        assertTrue(app.service().isPlaying());
        assertEquals(0, app.service().getTrackIndex());
        // Next then prev returns to track 0, so after pause the Welcome row, row 0, must show
        // Paused.
        app.tap("next");
        assertEquals(1, app.service().getTrackIndex());
        app.tap("prev");
        assertEquals(0, app.service().getTrackIndex());
        app.tap("pause");
        assertTrue(app.service().isPaused());
        assertTrue(app.shows("row 0: Welcome | A short welcome that ships with the app. | Paused"));
        app.tap("stop");
        assertTrue(app.service().isStopped());
    }

    @Test
    public void aRowDownloadsWithProgressPlaysFromTheCacheAndIsDeleted() {
        List<Long> progress = new ArrayList<>();
        // Listens for the downloader's progress broadcasts on the application context. The filter
        // needs both the action and the default category.
        IntentFilter filter = new IntentFilter("com.mivorio.dev137114.app134164.FileDownloader.broadcast.PROGRESS");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.current().getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast adds its byte count, or 0 when the extra is missing.
                progress.add(intent.getLongExtra("com.mivorio.dev137114.app134164.extra.PROGRESS_BYTES", 0));
            }
        }, filter);
        app.contextMenu("Bonus track", "Download");
        app.await(() -> app.shows("Bonus track | A short file on the stand-in server. | Downloaded"));
        // Waiting for 9072 proves that one broadcast reported the full length, not just that the
        // file arrived.
        app.await(() -> progress.contains(9072L));
        File file = new File(app.cache().getPath(BONUS));
        assertEquals(9072, file.length());
        // The list lets the service play from the cache when it binds with its playlist loaded.
        app.tap("Bonus track").back().settle().contextMenu("Bonus track", "Play");
        // Bonus track is item 1, so playing its row sets the service to track 1.
        assertEquals(1, app.service().getTrackIndex());
        assertTrue(app.service().isPlaying() && app.service().isPlayingFromCache());
        app.contextMenu("Bonus track", "Stop").contextMenu("Bonus track", "Delete");
        app.await(() -> "Downloaded file deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(file.exists() || app.cache().isCached(BONUS));
    }

    @Test
    public void cancelStopsARowsDownload() throws Exception {
        serveBonusEndlessly();
        app.contextMenu("Bonus track", "Download");
        // Waits on the cache status instead of the row text, so the cancel is sent only once the
        // download has begun.
        app.await(() -> app.cache().getStatus(BONUS) == CacheStatus.DOWNLOADING);
        app.contextMenu("Bonus track", "Cancel download");
        app.await(() -> app.shows("Bonus track | A short file on the stand-in server. | Download cancelled"));
        assertFalse(app.cache().isCached(BONUS));
    }

    @Test
    public void rewindResetsThePlayingRowAndRepeatModesChange() {
        Podcast8742 list = app.current(Podcast8742.class);
        app.contextMenu("Bonus track", "Stream");
        // Streaming does not download, so the rewind check on progress covers a row that is not
        // cached.
        app.service().seekTo(30000);
        app.contextMenu("Bonus track", "Rewind");
        assertTrue(app.service().getPosition() < 1000);
        assertEquals(0, app.cache().getProgress(BONUS));
        app.menu("Repeat all");
        assertEquals(RepeatMode.ALL_TRACKS, app.service().getRepeatMode());
        assertEquals(RepeatMode.ALL_TRACKS, list.playlist.getRepeatMode());
        app.tap("indicator_repeat_box");
        assertEquals(RepeatMode.OFF, app.service().getRepeatMode());
        // Leaving repeat through the box shows this toast.
        assertEquals("Repeat is off", ShadowToast.getTextOfLatestToast());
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
        assertFalse(app.optionsMenu().findMenuItem("Go to current track").isVisible());
        app.contextMenu("Episode 2: Goodbye", "Stream");
        app.menu("Go to current track");
        assertEquals(Podcast8742_Episode.class, app.current().getClass());
        assertEquals("Episode 2: Goodbye", app.text(R.id.title_text));
        // Episode 2 is item 2, shown as 3 of 4.
        assertEquals("3 of 4", app.text(R.id.track_text));
        app.back().menu("Preferences");
        assertEquals(PodcastPreferences.class, app.current().getClass());
    }

    /** A list opened again while its episode plays takes the service's playback state. */
    @Test
    public void aReloadedListKeepsThePlayingState() {
        app.tap("play");
        // Going back and reopening builds a new list, which must read its playback state from the
        // service.
        app.back().tap("Podcast 8742").waitForText("Episode 1: Hello", 30000);
        Podcast8742 list = app.current(Podcast8742.class);
        assertEquals(PlaybackState.Playing, list.playlist.getPlaybackState());
        List<String> titles = app.contextMenuTitles("Welcome");
        // The title list is the failure message. A playing row must offer Pause and must not offer
        // Play.
        assertTrue(titles.toString(), titles.contains("Pause") && !titles.contains("Play"));
    }

    @Test
    public void episodeShowsItsDetailsAndPlaysPausesSeeksAndRewinds() {
        app.tap("Episode 1: Hello");
        assertEquals("Episode 1: Hello", app.text(R.id.title_text));
        // Episode 1 is the last item, index 3, so it shows as 4 of 4 and plays as track 3.
        assertEquals("4 of 4", app.text(R.id.track_text));
        assertTrue(app.text(R.id.date_text).length() > 0 && !app.text(R.id.date_text).startsWith("Tue"));
        assertEquals("The first episode says hello.", app.text(R.id.description_text));
        assertEquals("0:03", app.text(R.id.time_total));
        app.tap("play");
        // Episode 1 is not downloaded, so playback streams and the status says Streaming.
        assertTrue(app.service().isPlaying() && app.service().isStreaming());
        assertEquals(3, app.service().getTrackIndex());
        assertEquals("Streaming", app.text(R.id.status_text));
        app.tap("pause");
        assertTrue(app.service().isPaused());
        assertEquals("Paused", app.text(R.id.status_text));
        SeekBar seekBar = (SeekBar) app.current().findViewById(R.id.seekbar);
        // Calls the listener directly as a user drag would; settle lets the service seek before
        // the position and the 0:30 label are read.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        app.settle();
        assertEquals(30000, app.service().getPosition());
        assertEquals("0:30", app.text(R.id.time_current));
        app.menu("Rewind");
        assertEquals(0, app.service().getPosition());
        assertEquals(0, seekBar.getProgress());
        // After rewinding a paused stream, play resumes streaming.
        app.tap("play");
        assertEquals("Streaming", app.text(R.id.status_text));
    }

    /** Go to current track on an episode screen still scaled to another track keeps the saved position. */
    @Test
    public void episodeGoesToThePausedTrackAtItsSavedPosition() {
        app.tap("Episode 1: Hello").tap("play");
        app.service().seekTo(2000);
        // Opens another episode's screen before going to the paused track, so the screen must
        // switch episodes and take the saved position, not keep its own.
        app.tap("pause").back().tap("Bonus track").menu("Go to current track");
        assertEquals("Episode 1: Hello", app.text(R.id.title_text));
        int saved = app.cache().getProgress(EPISODE1);
        // Pause saves the position in the cache, at least the 2000 ms seek, and the seek bar must
        // show exactly that value.
        assertTrue(saved >= 2000);
        assertEquals(saved, ((SeekBar) app.current().findViewById(R.id.seekbar)).getProgress());
    }

    /** The bundled episode plays even before the cache service is bound. */
    @Test
    public void episodePlaysABundledFileWithoutTheCache() {
        app.tap("Welcome");
        // Clearing the episode's cache service field models the case where the cache is not yet
        // bound.
        app.current(Podcast8742_Episode.class).audioCacheService = null;
        app.tap("play");
        assertTrue(app.service().isPlaying());
        assertEquals(0, app.service().getTrackIndex());
    }

    @Test
    public void episodeDownloadsAndDeletes() {
        app.tap("Episode 1: Hello");
        assertFalse(app.optionsMenu().findMenuItem("Delete").isVisible());
        app.menu("Download");
        app.await(() -> "Downloaded".equals(app.text(R.id.status_text)));
        assertTrue("Delete shows for a downloaded episode", app.optionsMenu().findMenuItem("Delete").isVisible());
        // Once downloaded, the menu swaps Download for Delete.
        assertFalse(app.optionsMenu().findMenuItem("Download").isVisible());
        app.menu("Delete");
        app.await(() -> "Deleted".equals(app.text(R.id.status_text)));
        assertFalse(app.cache().isCached(EPISODE1));
    }

    @Test
    public void episodeCancelsADownload() throws Exception {
        // The alias is set before the screen opens, so its download reads the endless stream.
        serveBonusEndlessly();
        app.tap("Bonus track").menu("Download");
        app.await(() -> app.text(R.id.status_text).startsWith("Downloading"));
        // Cancel download is offered only while the download runs.
        assertTrue(app.optionsMenu().findMenuItem("Cancel download").isVisible());
        app.menu("Cancel download");
        app.await(() -> "Download cancelled".equals(app.text(R.id.status_text)));
        assertFalse(app.cache().isCached(BONUS));
    }
}
