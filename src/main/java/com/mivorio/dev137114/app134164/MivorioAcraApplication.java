/*
 * Stores the application context in a static field at process start for a(), which returns null
 * before onCreate runs.
 */
package com.mivorio.dev137114.app134164;

import android.app.Application;
import android.content.Context;

/**
 * The app's process: it hands out the application context to code that has none of its own.
 */
public class MivorioAcraApplication extends Application {
    private static Context context;

    static Context a() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // No playlist manager runs in a new process, so a status one left behind is cleared.
        for (String screen : getResources().getStringArray(R.array.screen_classes)) {
            // Each screen listed in R.array.screen_classes has its own preferences file. commit
            // writes synchronously, so the cleared status is saved before any screen starts.
            getSharedPreferences(getPackageName() + "." + screen + ".PlaylistManager", 0).edit().remove("STATUS").commit();
        }
    }
}
