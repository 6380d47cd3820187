/*
 * Moves one Playlist between memory and a JSON file of the form {"savedTime": ms, "playlist":
 * {...}}, written with openFileOutput in private mode and read back with openFileInput. load fills
 * playlist and savedTime for createPlaylist to return; save writes the playlist given to the
 * constructor. jobState is RUNNING during a call, then FINISHED, or FAILED with the error rethrown
 * as an IOException. Setting it to CANCELLED from another thread stops a load.
 */
package com.mivorio.dev137114.app134164;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Loads and saves a playlist as a JSON file in the app's internal storage (for example
 * "Podcast13038_playlist.json"), with the time it was saved.
 */
public class PlaylistLoader {
    /**
     * The JSON keys, in getTexts order; toJson and fromJson pair keys and strings by position.
     */
    private static final String[] KEYS = {"id", "title", "owner", "description", "artwork", "createdDate",
            "author", "playbackOptions", "metadata"};

    public volatile JobState jobState = JobState.PENDING;
    /** When the loaded file was saved, in ms since the epoch. */
    public long savedTime;
    private Playlist playlist;

    public PlaylistLoader() {
    }

    public PlaylistLoader(Playlist playlist) {
        this.playlist = playlist;
    }

    /** Reads the file; a missing file throws FileNotFoundException. */
    public void load(Context context, String fileName) throws IOException {
        jobState = JobState.RUNNING;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = context.openFileInput(fileName)) {
            byte[] buffer = new byte[8192];
            // Stops reading once jobState is CANCELLED; the check runs between 8 KB reads.
            for (int n; (n = in.read(buffer)) != -1 && jobState != JobState.CANCELLED; ) {
                bytes.write(buffer, 0, n);
            }
            // A cancelled load returns without throwing, leaves playlist and savedTime unchanged
            // and keeps jobState CANCELLED.
            if (jobState == JobState.CANCELLED) {
                return;
            }
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            savedTime = json.getLong("savedTime");
            playlist = fromJson(json.getJSONObject("playlist"));
            jobState = JobState.FINISHED;
        } catch (JSONException e) {
            jobState = JobState.FAILED;
            throw new IOException(e);
        } catch (IOException e) {
            jobState = JobState.FAILED;
            throw e;
        }
    }

    public void save(Context context, String fileName) throws IOException {
        jobState = JobState.RUNNING;
        try (OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            // savedTime is set before the write, so it holds the new time even if the write then
            // fails.
            savedTime = System.currentTimeMillis();
            out.write(new JSONObject().put("savedTime", savedTime).put("playlist", toJson(playlist)).toString()
                    .getBytes("UTF-8"));
            jobState = JobState.FINISHED;
        } catch (JSONException e) {
            jobState = JobState.FAILED;
            throw new IOException(e);
        } catch (IOException e) {
            jobState = JobState.FAILED;
            throw e;
        }
    }

    /** The loaded playlist. */
    public Playlist createPlaylist(Context context) {
        // The context is unused. The result is null before a successful load unless the
        // constructor was given a playlist.
        return playlist;
    }

    public boolean isCancelled() {
        return jobState == JobState.CANCELLED;
    }

    public boolean hasFailed() {
        return jobState == JobState.FAILED;
    }

    public boolean isPending() {
        return jobState == JobState.PENDING;
    }

    public boolean isRunning() {
        return jobState == JobState.RUNNING;
    }

    private static JSONObject toJson(Playlist p) throws JSONException {
        String[] text = p.getTexts();
        JSONObject json = new JSONObject();
        for (int i = 0; i < KEYS.length; i++) {
            json.put(KEYS[i], text[i]);
        }
        JSONArray items = new JSONArray();
        for (AudioItem item : p.items) {
            items.put(item.toJson());
        }
        return json.put("source", p.source.name()).put("shuffleMode", p.shuffleMode.name())
                .put("repeatMode", p.repeatMode.name()).put("currentIndex", p.currentIndex).put("items", items);
    }

    private static Playlist fromJson(JSONObject json) throws JSONException {
        Playlist p = new Playlist();
        String[] text = new String[KEYS.length];
        for (int i = 0; i < KEYS.length; i++) {
            // optString turns a missing text key into an empty string, while the enum, index and
            // items keys are required and a missing one throws.
            text[i] = json.optString(KEYS[i]);
        }
        p.setTexts(text);
        // Names must match a constant exactly; an unknown name throws IllegalArgumentException.
        p.source = PlaylistSource.valueOf(json.getString("source"));
        p.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
        p.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
        // playbackState is not saved, so a loaded playlist starts as Stopped; currentIndex is
        // stored without a range check.
        p.currentIndex = json.getInt("currentIndex");
        JSONArray items = json.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            p.items.add(AudioItem.fromJson(items.getJSONObject(i)));
        }
        return p;
    }
}
