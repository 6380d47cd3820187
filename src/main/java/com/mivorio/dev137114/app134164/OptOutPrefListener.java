/*
 * Passes the inverted checkbox value to ap.a(activity).b whenever the analytics checkbox changes.
 */
package com.mivorio.dev137114.app134164;

import android.preference.Preference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.google.analytics.tracking.android.ap;

final class OptOutPrefListener implements Preference.OnPreferenceChangeListener {
    final SherlockPreferenceActivity activity;

    OptOutPrefListener(SherlockPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean enabled = ((Boolean)newValue).booleanValue();
        // Checking the box passes false; unchecking passes true.
        ap.a(this.activity).b(!enabled);
        // Returning true lets the checkbox store the new value.
        return (true);
    }
}
