/*
 * Fills one Playlist object in place through chained setters and hands it out from build(). Tracks
 * come either at once from resource arrays through setTracks, with no network, or deferred through
 * addResourceTracks, whose feed entries build() downloads and parses in expand and addFeed. A
 * volatile JobState lets another thread cancel: the loops check it between entries and between XML
 * events, and build() then returns null. The expansion runs only from PENDING, so later build()
 * calls skip it.
 */
package com.mivorio.dev137114.app134164;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist. A screen uses new PlaylistBuilder(context) and reads its four track arrays
 * (files, titles, descriptions, types) with no network access. A playlist manager uses
 * new PlaylistBuilder(id, title) on its worker thread as the expander: build() fetches each "feed"
 * entry of the arrays and puts the feed's episodes (its items' enclosures) in its place.
 */
public class PlaylistBuilder {
    private final Playlist playlist = new Playlist();
    private String[][] resourceTracks;
    /**
     * Volatile so that a cancel() from another thread is seen by the loops in expand and addFeed.
     */
    private volatile JobState state = JobState.PENDING;

    /**
     * The context is not used; set the id and title with setFolder.
     */
    public PlaylistBuilder(Context context) {
    }

    public PlaylistBuilder(String id, String title) {
        playlist.id = id;
        playlist.title = title;
    }

    /** Sets the id, which is also the asset folder of the "asset" entries. */
    public PlaylistBuilder setFolder(String folder) {
        // Also sets the title to the folder, overwriting any title given earlier.
        playlist.id = folder;
        playlist.title = folder;
        return this;
    }

    public PlaylistBuilder setTracks(Context context, int filesId, int titlesId, int descriptionsId, int typesId) {
        Resources res = context.getResources();
        String[] files = res.getStringArray(filesId);
        String[] titles = res.getStringArray(titlesId);
        String[] descriptions = res.getStringArray(descriptionsId);
        String[] types = res.getStringArray(typesId);
        // Loops over files; the other three arrays must be at least as long or this throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < files.length; i++) {
            playlist.items.add(new AudioItem(files[i], titles[i], descriptions[i], TrackType.fromCode(types[i])));
        }
        return this;
    }

    public PlaylistBuilder setSource(PlaylistSource source) {
        playlist.source = source;
        return this;
    }

    public PlaylistBuilder setShuffleMode(ShuffleMode mode) {
        playlist.shuffleMode = mode;
        return this;
    }

    public PlaylistBuilder setRepeatMode(RepeatMode mode) {
        playlist.repeatMode = mode;
        return this;
    }

    /** The class name of the screen that shows one track of the playlist. */
    public PlaylistBuilder setActivityClassName(String className) {
        playlist.ownerClassName = className;
        return this;
    }

    public PlaylistBuilder addTracks(List<AudioItem> tracks) {
        playlist.items.addAll(tracks);
        return this;
    }

    /** Adds the entries of a screen's four arrays; build() expands their feeds. */
    public PlaylistBuilder addResourceTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        // Only stores the arrays. A second call replaces the first, and nothing is fetched until
        // build().
        resourceTracks = new String[][] {files, titles, descriptions, types};
        return this;
    }

    public PlaylistBuilder setDescription(String description) {
        playlist.description = description;
        return this;
    }

    public PlaylistBuilder setArtwork(String artwork) {
        playlist.artwork = artwork;
        return this;
    }

    public PlaylistBuilder setCreatedDate(String date) {
        playlist.createdDate = date;
        return this;
    }

    public PlaylistBuilder setAuthor(String author) {
        playlist.author = author;
        return this;
    }

    public PlaylistBuilder setPlaybackOptions(String options) {
        playlist.playbackOptions = options;
        return this;
    }

    public PlaylistBuilder setMetadata(String metadata) {
        playlist.metadata = metadata;
        return this;
    }

    /** The playlist, or null when the expansion was cancelled or a feed could not be read. */
    public Playlist build() {
        // Items added by setTracks or addTracks come before the expanded ones, because expand
        // appends.
        if (resourceTracks != null && state == JobState.PENDING) {
            state = JobState.RUNNING;
            try {
                expand(resourceTracks[0], resourceTracks[1], resourceTracks[2], resourceTracks[3]);
            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
                state = JobState.FAILED;
                return null;
            }
        }
        // A cancel during expand ends here and returns null, dropping the items added so far.
        if (state == JobState.CANCELLED) {
            return null;
        }
        state = JobState.FINISHED;
        return playlist;
    }

    private void expand(String[] files, String[] titles, String[] descriptions, String[] types)
            throws IOException, XmlPullParserException {
        // For entries A, a feed and B, the playlist gets A, then the feed's episodes, then B.
        for (int i = 0; i < files.length && state != JobState.CANCELLED; i++) {
            TrackType type = TrackType.fromCode(types[i]);
            if (type == TrackType.FEED) {
                addFeed(files[i]);
            } else {
                playlist.items.add(new AudioItem(files[i], titles[i], descriptions[i], type));
            }
        }
    }

    /**
     * Reads the RSS feed at the URL and adds one item per item with an enclosure: a remote file, or
     * a live stream when the enclosure gives no length (a station list's).
     */
    private void addFeed(String url) throws IOException, XmlPullParserException {
        HttpURLConnection connection = HttpDownloadUtil.openConnection(url,
                "application/rss+xml, application/xml, text/xml", null, 30000, 60000);
        try (InputStream in = connection.getInputStream()) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            // While inside an item, slots 0 to 5 hold url, title, description, pubDate, duration
            // and author. Outside an item the array is null, so channel-level tags are ignored.
            String[] item = null;
            String length = null;
            String text = "";
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT && state != JobState.CANCELLED;
                    event = parser.next()) {
                // Dropping an "itunes:" prefix lets itunes:duration and itunes:author fill the
                // same slots as plain duration and author.
                String name = parser.getName() == null ? null : parser.getName().replaceFirst("^itunes:", "");
                if (event == XmlPullParser.START_TAG && "item".equals(name)) {
                    item = new String[] {"", "", "", "", "", ""};
                } else if (event == XmlPullParser.START_TAG && "enclosure".equals(name) && item != null) {
                    item[0] = parser.getAttributeValue(null, "url");
                    length = parser.getAttributeValue(null, "length");
                } else if (event == XmlPullParser.TEXT) {
                    // Only the last text event before an end tag is kept. The text is reset after
                    // every other event, so a tag's text lasts only until its own end tag.
                    text = parser.getText();
                } else if (event == XmlPullParser.END_TAG && item != null) {
                    // The list position is the slot: title 1, description 2, pubDate 3, duration
                    // 4, author 5. The empty first entry stops slot 0, the url, from being set
                    // from text.
                    int field = java.util.Arrays.asList("", "title", "description", "pubDate", "duration", "author")
                            .indexOf(name);
                    if (field > 0) {
                        item[field] = text.trim();
                    } else if ("item".equals(name) && item[0] != null && item[0].length() > 0) {
                        AudioItem episode = new AudioItem(item[0], item[1], item[2],
                                length == null || length.matches("0*") ? TrackType.STREAM : TrackType.REMOTE);
                        episode.fields[10] = item[3];
                        episode.fields[6] = item[5];
                        episode.duration = parseDuration(item[4]);
                        playlist.items.add(episode);
                        item = null;
                    }
                }
                if (event != XmlPullParser.TEXT) {
                    text = "";
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    /** Seconds from an itunes:duration of the form [[H:]M:]S; 0 when it can't be read. */
    static int parseDuration(String value) {
        // Example: "1:02:03" gives (1*60+2)*60+3 = 3723, "90" stays 90, and "" fails to parse and
        // gives 0.
        int seconds = 0;
        try {
            for (String part : value.split(":")) {
                seconds = seconds * 60 + Integer.parseInt(part.trim());
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return seconds;
    }

    public void cancel() {
        // Seen by build() and by the running loops, which stop at their next check.
        state = JobState.CANCELLED;
    }

    public boolean isCancelled() {
        return state == JobState.CANCELLED;
    }

    public boolean isPending() {
        return state == JobState.PENDING;
    }

    public boolean isRunning() {
        return state == JobState.RUNNING;
    }
}
