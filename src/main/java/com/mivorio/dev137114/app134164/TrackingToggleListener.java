/*
 * Keeps the Tracker singleton's enabled state in step with the analytics checkbox, recording each
 * change as an "Analytics" event.
 */
package com.mivorio.dev137114.app134164;

import android.preference.Preference;

import com.google.analytics.tracking.android.w;

final class TrackingToggleListener implements Preference.OnPreferenceChangeListener {
    TrackingToggleListener() {
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean enabled = ((Boolean)newValue).booleanValue();
        if (!enabled) {
            // Logged before setEnabled(false) runs, while enabling logs only after
            // setEnabled(true).
            AnalyticsHelper.trackEvent("Analytics", "Disabled in Prefs");
            w.a().c();
        }
        Tracker.getInstance().setEnabled(enabled);
        if (enabled) {
            AnalyticsHelper.trackEvent("Analytics", "Enabled in Prefs");
        }
        return (true);
    }
}
