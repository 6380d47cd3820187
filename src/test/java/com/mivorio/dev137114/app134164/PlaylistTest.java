/*
 * Unit tests for the playlist model with no UI. They expand a podcast's resource tracks into a
 * Playlist, read a status page through HtmlLoadTask, save and reload a playlist file, and
 * round-trip a playlist through a Parcel. They also check the repeat and shuffle rules for
 * advancing and the player's command and state table. The network-backed tests call
 * StandInServer.start() first because the tracks and the status page are fetched from
 * localhost:8765.
 */
package com.mivorio.dev137114.app134164;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The playlist model: the expander, the station's status page, the playlist file, and the advance rules. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceInstrumentation.class)
public class PlaylistTest {
    /**
     * This is the Robolectric application, which supplies the resources and the files directory
     * used by save and load.
     */
    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads four parallel string arrays and builds a playlist from them. The order of ids has to
     * match the order of the addResourceTracks arguments: files, titles, descriptions, types.
     */
    Playlist expandPodcast13038() {
        String[][] arrays = new String[4][];
        int[] ids = {R.array.Podcast13038_track_files, R.array.Podcast13038_track_titles,
                R.array.Podcast13038_track_descriptions, R.array.Podcast13038_track_types};
        for (int i = 0; i < 4; i++) {
            arrays[i] = context.getResources().getStringArray(ids[i]);
        }
        return new PlaylistBuilder("Podcast13038/podcast_playlist_134164_137114_13038", "Podcast 13038")
                .addResourceTracks(arrays[0], arrays[1], arrays[2], arrays[3]).build();
    }

    @Test
    public void theExpanderTurnsTheFeedIntoItsEpisodes() {
        StandInServer.start();
        // Podcast 13038's types and files must mark it as expandable, or the feed would not be
        // turned into episodes.
        assertTrue(Playlist.isExpandable(context, R.array.Podcast13038_track_types, R.array.Podcast13038_track_files));
        Playlist playlist = expandPodcast13038();
        List<String> titles = new ArrayList<>();
        for (AudioItem item : playlist.getTracks()) {
            titles.add(item.getTitle() + (item.isDownloadable() ? " @" + item.getUri() : ""));
        }
        // The resource track "Introduction" is not downloadable and has no "@"; the three feed
        // episodes follow it in feed order, each with its localhost URL.
        assertEquals(List.of("Introduction", "Bonus track @http://localhost:8765/podcast/bonus.mp3",
                "Episode 2: Goodbye @http://localhost:8765/podcast/episode2.mp3",
                "Episode 1: Hello @http://localhost:8765/podcast/episode1.mp3"), titles);
        // Index 2 is "Episode 2: Goodbye", so its duration and publication date come from that
        // episode's feed entry.
        assertEquals(3, playlist.getItem(2).getDuration());
        assertEquals("Tue, 08 Dec 2026 09:00:00 GMT", playlist.getItem(2).getPubDate());
    }

    @Test
    public void htmlLoadTaskReadsTheStationsStatusPage() {
        StandInServer.start();
        // The one-element array lets the anonymous listener hand its result out, since a captured
        // local must be effectively final.
        StreamMetadata[] read = new StreamMetadata[1];
        new HtmlLoadTask(new TrackListener() {
            @Override
            public void onMetadata(StreamMetadata metadata) {
                read[0] = metadata;
            }

            @Override
            public void onError(String url, int code) {
                throw new AssertionError(code + " " + url);
            }
        }).execute("http://localhost:8765/live");
        // The loop polls for up to 100 × 50 ms = 5 s and idles the main looper each time, so a
        // result posted to the main thread is delivered.
        for (int i = 0; i < 100 && read[0] == null; i++) {
            AppDriver.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, read[0].getStreamStatus());
        assertEquals(100, read[0].getMaxListeners());
        assertEquals(32, read[0].getBitrate());
        assertTrue(read[0].getSongTitle().startsWith("Stand-in Radio - "));
    }

    @Test
    public void aSavedPlaylistLoadsBackWithItsTracksAndTime() throws Exception {
        // The track count and current index used here follow from the playlist
        // AudioServiceTest.podcast13038 builds; the asserts below expect 3 tracks.
        Playlist playlist = AudioServiceTest.podcast13038(context);
        // Index 1 should come back as the current item, "Bonus track", after the reload.
        playlist.setCurrentIndex(1);
        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        new PlaylistLoader(playlist).save(context, "Podcast13038_playlist.json");
        PlaylistLoader loader = new PlaylistLoader();
        loader.load(context, "Podcast13038_playlist.json");
        Playlist loaded = loader.createPlaylist(context);
        assertTrue(loaded.isSamePlaylist(playlist));
        assertEquals(3, loaded.size());
        assertEquals("Bonus track", loaded.getCurrentItem().getTitle());
        assertEquals(RepeatMode.ALL_TRACKS, loaded.getRepeatMode());
        assertTrue(loaded.getItem(0).isAsset());
        // savedTime is set at save, so a fresh save must be less than a minute old.
        assertTrue(System.currentTimeMillis() - loader.savedTime < 60_000);
        // A missing file has to throw FileNotFoundException instead of giving an empty loader.
        try {
            new PlaylistLoader().load(context, "none.json");
            throw new AssertionError("a missing file must read as NOT_FOUND");
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void aParcelledPlaylistKeepsItsTracksAndState() {
        Playlist playlist = AudioServiceTest.podcast13038(context);
        playlist.setCurrentIndex(2);
        playlist.setShuffleMode(ShuffleMode.SHUFFLE);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(playlist, 0);
        // The parcel has to be rewound to position 0 after writing, or the read starts past the
        // data.
        parcel.setDataPosition(0);
        Playlist copy = parcel.readParcelable(Playlist.class.getClassLoader());
        assertTrue(copy.isSamePlaylist(playlist));
        // The copy is a different object that still counts as the same playlist, and it keeps
        // shuffle mode, the current item and the activity prefix.
        assertFalse(copy.isSameInstance(playlist));
        assertEquals(ShuffleMode.SHUFFLE, copy.getShuffleMode());
        assertTrue(AudioItem.isSameItem(playlist.getCurrentItem(), copy.getCurrentItem()));
        assertEquals(TrackType.FEED, copy.getCurrentItem().getTrackType());
        assertEquals("com.mivorio.dev137114.app134164.Podcast13038", copy.getActivityPrefix());
    }

    /**
     * With 3 tracks, index 2 is the last. An automatic advance with repeat off stops there and
     * returns false, while a manual advance wraps to 0. ONE_TRACK keeps 0 on an automatic advance
     * but a manual one moves to 1. ALL_TRACKS wraps 2 to 0, and previous wraps 0 back to 2.
     */
    @Test
    public void repeatAndShuffleDecideTheNextTrack() {
        Playlist playlist = AudioServiceTest.podcast13038(context);
        playlist.setCurrentIndex(2);
        assertFalse("the end of the list, repeat off", playlist.moveToNext(AdvanceReason.AUTOMATIC));
        assertTrue(playlist.moveToNext(AdvanceReason.MANUAL));
        assertEquals("the user's next wraps", 0, playlist.getCurrentTrackIndex());
        playlist.setRepeatMode(RepeatMode.ONE_TRACK);
        playlist.moveToNext(AdvanceReason.AUTOMATIC);
        assertEquals(0, playlist.getCurrentTrackIndex());
        playlist.moveToNext(AdvanceReason.MANUAL);
        assertEquals(1, playlist.getCurrentTrackIndex());
        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        playlist.setCurrentIndex(2);
        playlist.moveToNext(AdvanceReason.AUTOMATIC);
        assertEquals(0, playlist.getCurrentTrackIndex());
        playlist.moveToPrevious();
        assertEquals(2, playlist.getCurrentTrackIndex());
        playlist.setShuffleMode(ShuffleMode.SHUFFLE);
        // Shuffle must never pick the track that is already current, tested over 20 automatic
        // advances.
        for (int i = 0; i < 20; i++) {
            int before = playlist.getCurrentTrackIndex();
            playlist.moveToNext(AdvanceReason.AUTOMATIC);
            assertNotEquals(before, playlist.getCurrentTrackIndex());
        }
        // An index out of range gives null rather than an exception.
        assertNull(playlist.getItem(-1));
    }

    @Test
    public void playerCommandsFollowMediaPlayersStateTable() {
        // Each pair checks one cell of the table that isValidIn holds: seek is refused while
        // preparing, start is refused before preparing, and nothing is allowed in ERROR.
        assertFalse(PlayerCommand.SEEK_TO.isValidIn(PlayerState.PREPARING));
        assertTrue(PlayerCommand.SEEK_TO.isValidIn(PlayerState.PLAYBACK_COMPLETED));
        assertFalse(PlayerCommand.START.isValidIn(PlayerState.INITIALIZED));
        assertTrue(PlayerCommand.PREPARE_ASYNC.isValidIn(PlayerState.STOPPED));
        assertFalse(PlayerCommand.GET_DURATION.isValidIn(PlayerState.IDLE));
        assertFalse(PlayerCommand.IS_PLAYING.isValidIn(PlayerState.ERROR));
        assertFalse(PlayerCommand.GET_CURRENT_POSITION.isTracked());
        // A new controller is in IDLE, where seekTo is refused with IllegalStateException, yet
        // currentAction still records SEEK_TO.
        MediaPlayerController player = new MediaPlayerController();
        try {
            player.seekTo(10);
            throw new AssertionError("seekTo in IDLE must be refused");
        } catch (IllegalStateException expected) {
        }
        assertEquals(PlayerCommand.SEEK_TO, player.currentAction);
        // isPlaying is a query, so it must not replace the recorded currentAction.
        assertFalse(player.isPlaying());
        assertEquals("the query leaves the action", PlayerCommand.SEEK_TO, player.currentAction);
    }
}
