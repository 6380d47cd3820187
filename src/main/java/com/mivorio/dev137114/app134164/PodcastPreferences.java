/*
 * Holds the podcast playback setting. getPlaybackMode reads the stored mode name from the default
 * shared preferences, and the activity shows podcast_prefs and binds the analytics preference.
 */
package com.mivorio.dev137114.app134164;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * The podcast screens' settings: how an episode plays (streamed, or downloaded first) and the
 * analytics opt-out.
 */
public class PodcastPreferences extends SherlockPreferenceActivity {
    static final String PLAYBACK_MODE = "playback_mode";

    static PlaybackMode getPlaybackMode(Context context) {
        String mode = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PLAYBACK_MODE, PlaybackMode.STREAM.name());
        // An unset key gives STREAM. A stored name that matches no PlaybackMode constant makes
        // valueOf throw IllegalArgumentException.
        return PlaybackMode.valueOf(mode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.podcast_prefs);
        AnalyticsHelper.bindAnalyticsPreference(this);
    }
}
