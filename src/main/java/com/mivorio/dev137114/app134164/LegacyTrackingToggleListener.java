/*
 * Reacts to the analytics checkbox by recording the change as an "Analytics" event, and always
 * accepts the new value.
 */
package com.mivorio.dev137114.app134164;

import android.preference.Preference;

import com.google.analytics.tracking.android.w;

final class LegacyTrackingToggleListener implements Preference.OnPreferenceChangeListener {
    LegacyTrackingToggleListener() {
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue must be a Boolean, as a checkbox supplies; unchecking records the event before
        // w.a().c() runs.
        boolean disabled = !((Boolean)newValue).booleanValue();
        if (disabled) {
            AnalyticsHelper.trackEvent("Analytics", "Disabled in Prefs");
            w.a().c();
        }
        Constants reporting = ConstantsHolder.defaults;
        if (!disabled) {
            AnalyticsHelper.trackEvent("Analytics", "Enabled in Prefs");
        }
        return (true);
    }
}
