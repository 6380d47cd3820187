/*
 * Routes analytics calls to up to three back ends chosen by static flags: the p.a(...) path when
 * analyticsEnabled is set, the Tracker singleton when debugEnabled is set, and
 * ConstantsHolder.defaults when legacyEnabled is set. The user's choice is stored as the boolean
 * "enable_analytics" in default SharedPreferences. isAnalyticsEnabled reads it back, and the
 * checkbox wired by bindAnalyticsPreference edits it. initialize must run first, because
 * trackScreen and sendEvent silently drop data while appContext is null.
 */
package com.mivorio.dev137114.app134164;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.google.analytics.tracking.android.ap;
import com.google.analytics.tracking.android.av;
import com.google.analytics.tracking.android.bi;
import com.google.analytics.tracking.android.p;

public final class AnalyticsHelper {
    /**
     * Back-end switches; with these initial values only the p.a(...) path is active.
     */
    private static boolean analyticsEnabled = true;
    private static boolean debugEnabled = false;
    private static boolean legacyEnabled = false;
    /**
     * Set by initialize and used by trackScreen and sendEvent, which do nothing while it is null.
     */
    private static Context appContext;

    static void setAnalyticsEnabled(Context context, boolean enabled) {
        if (context != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor;
            if (settings != null) {
                editor = settings.edit();
                editor.putBoolean("enable_analytics", enabled);
                // commit writes synchronously; a null context or null preferences object writes
                // nothing.
                editor.commit();
            }
        }
    }

    static boolean isAnalyticsEnabled(Context context) {
        boolean enabled = false;

        if (context != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            if (settings != null) {
                // A missing key counts as enabled, so a fresh install reports true; a null context
                // or preferences object reports false.
                enabled = settings.getBoolean("enable_analytics", true);
            }
        }

        return (enabled);
    }

    static boolean isTrackingEnabled() {
        // True if any back end is on, which holds with the initial flag values.
        return (analyticsEnabled || debugEnabled || legacyEnabled);
    }

    static void initialize(Context context) {
        appContext = context;
        boolean gaEnabled = analyticsEnabled;
        if (debugEnabled) {
            Tracker.getInstance().initialize(context);
        }
        if (legacyEnabled) {
            Constants defaults = ConstantsHolder.defaults;
        }
    }

    static void syncOptOut(Context context) {
        if (isTrackingEnabled()) {
            boolean enabled = isAnalyticsEnabled(context);
            // The stored preference is inverted: enable_analytics false passes true to b.
            ap.a(context).b(!enabled);
        }
    }

    static void onActivityStop(Activity activity) {
        if (analyticsEnabled) {
            p.a(activity).a();
        }
        if (debugEnabled) {
            Tracker.getInstance().startSession();
        }
        if (legacyEnabled) {
            Constants defaults = ConstantsHolder.defaults;
        }
    }

    static void trackActivityView(Activity activity, String screenName) {
        if (analyticsEnabled) {
            p.a(activity).a((Activity)activity);
        }
        if (debugEnabled) {
            Tracker.getInstance().trackScreen(screenName);
        }
        if (legacyEnabled) {
            Constants defaults = ConstantsHolder.defaults;
        }
    }

    static void trackScreen(String screenName) {
        // Needs initialize first; the screen name is set under "&cd" before the built object is
        // sent.
        if (analyticsEnabled && (appContext != null)) {
            bi googleAnalytics = p.a(appContext);
            googleAnalytics.a("&cd", screenName);
            googleAnalytics.a(av.b().a());
        }
    }

    static void trackEvent(String category, String action) {
        // Both back ends receive the event with a null label.
        sendEvent(category, action, null);
        logEvent(category, action, null);
        if (legacyEnabled) {
            Constants defaults = ConstantsHolder.defaults;
        }
    }

    static void sendEvent(String category, String action, String label) {
        if (analyticsEnabled && (appContext != null)) {
            p.a(appContext).a(av.a(category, action, label, null).a());
        }
    }

    static void logEvent(String category, String action, String label) {
        if (debugEnabled) {
            Tracker.getInstance();
            // Sends only when Tracker.isReady() returns false.
            if (!Tracker.isReady()) {
                Tracker.getInstance().send(category, action, label, null);
            }
        }
    }

    static void trackException(String description) {
        if (debugEnabled) {
            Tracker.getInstance().trackException(description);
        }
    }

    static void bindAnalyticsPreference(SherlockPreferenceActivity activity) {
        if (isTrackingEnabled()) {
            activity.addPreferencesFromResource(R.xml.analytics_prefs);
            // The checkbox is looked up by the same key that isAnalyticsEnabled reads.
            CheckBoxPreference pref = (CheckBoxPreference) activity.findPreference("enable_analytics");
            if (pref != null) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
                if (settings != null) {
                    // A preference keeps a single change listener, so with debugEnabled or
                    // legacyEnabled set, this OptOutPrefListener is replaced by the one set below.
                    pref.setOnPreferenceChangeListener(new OptOutPrefListener(activity));
                    if (debugEnabled) {
                        pref.setOnPreferenceChangeListener(new TrackingToggleListener());
                    } else if (legacyEnabled) {
                        pref.setOnPreferenceChangeListener(new LegacyTrackingToggleListener());
                    }
                }
            }
        }
    }
}
