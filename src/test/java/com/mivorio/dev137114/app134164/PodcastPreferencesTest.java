/*
 * Checks that the preferences screen reports the playback mode it stores and that unticking
 * analytics reaches both AnalyticsHelper and the default shared preferences. AppDriver starts the
 * screen, the test edits the list and check-box preferences in place, and the static getters read
 * the results back, so each assertion sees the value the step before it wrote.
 */
package com.mivorio.dev137114.app134164;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceInstrumentation.class)
public class PodcastPreferencesTest {
    @Test
    public void settingsKeepThePlaybackModeAndTheAnalyticsChoice() {
        AppDriver app = AppDriver.start(PodcastPreferences.class);
        PodcastPreferences screen = app.current(PodcastPreferences.class);
        assertEquals(PlaybackMode.STREAM, PodcastPreferences.getPlaybackMode(screen));

        ListPreference mode = (ListPreference) screen.findPreference("playback_mode");
        // setValue stores the string under playback_mode, and getPlaybackMode is expected to turn
        // that string into the PlaybackMode constant of the same name.
        mode.setValue("DOWNLOAD_AND_PLAY");
        assertEquals(PlaybackMode.DOWNLOAD_AND_PLAY, PodcastPreferences.getPlaybackMode(screen));

        CheckBoxPreference analytics = (CheckBoxPreference) screen.findPreference("enable_analytics");
        assertNotNull(analytics);
        // performClick toggles the box as a tap would. The getBoolean default of true means the
        // last assertion passes only if false was actually written.
        analytics.performClick(screen.getPreferenceScreen());
        assertFalse(AnalyticsHelper.isAnalyticsEnabled(screen));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("enable_analytics", true));
    }
}
