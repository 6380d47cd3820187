/*
 * Robolectric tests that reach Podcast 13037 from HomeActivity through AppDriver and check its
 * list rows, player bar, row context menu, options menu and episode screen against the audio
 * service, the cache and the latest toast. Before each test StandInServer is started so the feed
 * can be fetched. Each test then calls open(), which taps the home entry, waits for "Episode 1:
 * Hello" and keeps the driver in the app field for later steps. Some tests remap a server path
 * with RssTest.alias, for example the bonus file to "/live". The after step starts the server
 * again and calls alias once more, so these mappings are undone before the next test.
 */
package com.mivorio.dev137114.app134164;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Podcast 13037's list and episode screens as a user reaches them from the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceInstrumentation.class)
public class Podcast13037Test {
    /**
     * Cache key of the "Bonus track" row: each download, delete and rewind check on that row
     * queries the cache with this URI.
     */
    private static final String BONUS = "http://localhost:8765/podcast/bonus.mp3";
    private AppDriver app;

    @Before
    public void startServer() {
        StandInServer.start();
    }

    @After
    public void dropAliases() throws IOException {
        // The server is started again before the alias call, so that call at the end of a test
        // finds it running.
        StandInServer.start();
        RssTest.alias("");
    }

    private AppDriver open() {
        // The driver is returned and also kept in app, so a test can chain from open() and use app
        // afterwards; the 10 s limit covers the first fetch of the feed.
        return app = AppDriver.start(HomeActivity.class).tap("Podcast 13037").waitForText("Episode 1: Hello", 10000);
    }

    /**
     * Reads visibility from the current screen's options menu, so it only works after open() has
     * set app.
     */
    private boolean menuShows(String title) {
        return app.optionsMenu().findMenuItem(title).isVisible();
    }

    @Test
    public void listsTheFeedsEpisodesKeepsThemAndRefreshFetchesTheFeedAgain() throws IOException {
        // describe() renders each row as "row N: title | description". The first three rows are
        // checked here and row 3, "Episode 1: Hello", further down.
        String shown = open().describe();
        assertTrue(shown, shown.contains("row 0: Welcome | A short spoken welcome that ships with the app."));
        assertTrue(shown, shown.contains("row 1: Bonus track | A short file on the stand-in server."));
        assertTrue(shown, shown.contains("row 2: Episode 2: Goodbye | The second episode says goodbye."));
        // A second visit reads the saved list: the feed, now another one, is not fetched.
        RssTest.alias("/podcast/feed.xml=/rss/17645.xml");
        // A fixed wait is used because the expected text is already on screen; the 1.5 s gives a
        // fetch of the remapped feed time to replace the rows if one were made.
        app.back().tap("Podcast 13037").waitFor(1500);
        // Row 3 still showing Episode 1 proves the saved list was read, not the remapped feed.
        assertTrue(app.describe(), app.shows("row 3: Episode 1: Hello"));
        // Refresh does fetch the remapped feed: its episode appears and the old rows are gone.
        app.menu("Refresh").waitForText("Ferry timetable changes", 10000);
        assertFalse(app.describe(), app.shows("Episode 1: Hello"));
    }

    @Test
    public void playerButtonsActOnTheAudioService() {
        // Play with nothing chosen starts at track index 0.
        open().tap("play").waitForText("Playing", 5000);
        assertTrue(app.service().isPlaying());
        assertEquals(0, app.service().getTrackIndex());
        // A fixed wait is used here, since the status may read "Playing" both before and after the
        // move to track 1.
        app.tap("next").waitFor(300);
        assertEquals(1, app.service().getTrackIndex());
        app.tap("prev").waitForText("Playing", 5000);
        assertEquals(0, app.service().getTrackIndex());
        app.tap("pause").waitForText("Paused", 3000);
        assertTrue(app.service().isPaused());
        app.tap("stop");
        assertTrue(app.service().isStopped());
    }

    @Test
    public void contextMenuDownloadsPlaysFromTheCacheRewindsDeletesAndCancels() throws IOException {
        // The row's status text turns to "Downloaded" once the file is in the cache.
        open().contextMenu("Bonus track", "Download").waitForText("Downloaded", 5000);
        assertTrue(app.cache().isCached(BONUS));
        // The extra 1.2 s lets playback advance, so the position check that follows is above 0.
        app.contextMenu("Bonus track", "Play").waitForText("Playing", 5000).waitFor(1200);
        assertTrue(app.service().isPlayingFromCache());
        assertTrue(app.service().getPosition() > 0);
        // Rewind on the row puts the player under 500 ms and resets the stored progress for the
        // URI to 0.
        app.contextMenu("Bonus track", "Rewind");
        assertTrue(app.service().getPosition() < 500);
        assertEquals(0, app.cache().getProgress(BONUS));
        // Playback is stopped first, then the cached file is deleted, which a toast confirms.
        app.contextMenu("Bonus track", "Stop").contextMenu("Bonus track", "Delete").waitFor(500);
        assertEquals("Downloaded file deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(app.cache().isCached(BONUS));
        // An endless file stays downloading until it is cancelled.
        RssTest.alias("/podcast/bonus.mp3=/live");
        app.contextMenu("Bonus track", "Download").waitForText("Downloading…", 5000);
        app.contextMenu("Bonus track", "Cancel download").waitForText("Download cancelled", 5000);
        assertFalse(app.cache().isCached(BONUS));
    }

    @Test
    public void theShuffleMenuAndBoxSwitchThePlayOrder() {
        open();
        // The options menu turns shuffle on; tapping the indicator box then turns it off again and
        // says so in a toast.
        app.menu("Shuffle on");
        assertEquals(ShuffleMode.SHUFFLE, app.service().getShuffleMode());
        app.tap("indicator_shuffle_box");
        assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
        assertEquals(ShuffleMode.SEQUENTIAL, app.service().getShuffleMode());
    }

    @Test
    public void menuSetsRepeatGoesToTheCurrentTrackAndOpensPreferences() {
        open().menu("Go to current track");
        // With nothing playing, Go to current track only shows this toast and stays on the list.
        assertEquals("Nothing of this list is playing", ShadowToast.getTextOfLatestToast());
        app.tap("play").waitForText("Playing", 5000).menu("Repeat all");
        assertEquals(RepeatMode.ALL_TRACKS, app.service().getRepeatMode());
        // The repeat mode is also stored as the enum's name under REPEAT_MODE in the
        // SharedPreferences file named after SoundBoardActivity.
        assertEquals("ALL_TRACKS", app.current().getSharedPreferences("com.mivorio.dev137114.app134164.SoundBoardActivity", 0)
                .getString("REPEAT_MODE", null));
        app.menu("Repeat one");
        assertEquals(RepeatMode.ONE_TRACK, app.service().getRepeatMode());
        // Track 0 is playing, so the episode screen shows "Welcome" as "1 of 4", a 1-based
        // position out of the four tracks.
        app.menu("Go to current track");
        assertTrue(app.current() instanceof Podcast13037_Episode);
        assertTrue(app.describe(), app.shows("Welcome") && app.shows("1 of 4"));
        app.back().menu("Preferences");
        assertTrue(app.current() instanceof PodcastPreferences);
    }

    @Test
    public void episodeShowsPlaysSeeksPausesWithABlinkingTimeAndRewinds() {
        // Tapping a row opens its episode screen; "Bonus track" is index 1, so it shows "2 of 4".
        open().tap("Bonus track");
        assertTrue(app.current() instanceof Podcast13037_Episode);
        assertTrue(app.describe(), app.shows("2 of 4") && app.shows("A short file on the stand-in server."));
        // The bonus file is not cached, so the status reads "Streaming" and the service is on
        // track 1.
        app.tap("play").waitForText("Streaming", 5000);
        assertTrue(app.service().isPlaying());
        assertEquals(1, app.service().getTrackIndex());
        SeekBar bar = (SeekBar) app.current().findViewById(R.id.seekbar);
        // The listener is called directly with fromUser true, as a user drag would; settle() then
        // runs pending work before the 30000 ms position is checked.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
        app.settle();
        assertTrue(app.service().getPosition() >= 30000);
        View time = app.current().findViewById(R.id.time_current);
        app.waitFor(1200);
        // While playing, the current time is visible after 1.2 s.
        assertEquals(View.VISIBLE, time.getVisibility());
        app.tap("pause").waitForText("Paused", 3000);
        assertTrue(app.service().isPaused());
        app.waitFor(600);
        // While paused the current time blinks; 600 ms after the pause it is expected in its
        // hidden phase.
        assertEquals(View.INVISIBLE, time.getVisibility());
        app.menu("Rewind");
        assertTrue(app.service().getPosition() < 500);
        assertEquals(0, app.cache().getProgress(BONUS));
        // Rewind from the options menu resets the position, the stored progress and the shown time
        // to "0:00".
        assertEquals("0:00", ((TextView) time).getText().toString());
    }

    @Test
    public void episodeDownloadsDeletesAndCancelsADownloadInProgress() throws IOException {
        open().tap("Bonus track").menu("Download").waitForText("Downloaded", 5000);
        assertTrue(app.cache().isCached(BONUS));
        // Once the episode is cached, its options menu offers Delete.
        assertTrue(menuShows("Delete"));
        app.menu("Delete").waitForText("Deleted", 3000);
        assertFalse(app.cache().isCached(BONUS));
        RssTest.alias("/podcast/bonus.mp3=/live");
        // The status shows a size in KB while the endless file comes in; the wait is for that
        // unit, as the number keeps growing.
        app.menu("Download").waitForText("KB", 5000);
        assertTrue(app.describe(), app.shows("Downloading "));
        assertTrue(menuShows("Cancel download"));
        app.menu("Cancel download").waitForText("Download cancelled", 5000);
        assertFalse(app.cache().isCached(BONUS));
    }

    @Test
    public void episodeOpenedWithoutATrackAsThePlaybackNoticeOpensItOutlivesTheServicesNews() {
        open().tap("play").waitForText("Playing", 5000);
        // The episode screen is opened with an Intent that names no track, while playback goes on.
        app.current().startActivity(new Intent(app.current(), Podcast13037_Episode.class));
        // After settling and 1.5 s, the screen must still be open and the service still playing.
        app.settle().waitFor(1500);
        assertTrue(app.current() instanceof Podcast13037_Episode);
        assertTrue(app.service().isPlaying());
    }
}
