package com.mivorio.dev137114.app134164;

import android.app.Activity;

/**
 * This class determines whether or not to use the "home as up" feature of the action bar.
 * The decision is made once and then cached.
 */
public final class HomeAsUpHelper {

    @SuppressWarnings("FieldCanBeLocal")
    private boolean initialized;                    // Indicates whether or not the logic has been run yet
    private boolean useHomeAsUp;                    // Indicates whether or not to use home as up

    /**
     * Determine if the home as up feature should be used or not.
     *
     * @param activity The activity determining if the feature should be used
     * @param tab      The tab setting; anything other than "none" enables home as up
     * @return True, if home as up should be used, false otherwise.
     */
    public boolean shouldUseHomeAsUp(Activity activity, String tab) {
        // Runs once per instance; later calls return the cached answer even for another activity
        // or tab value.
        if (!initialized) {
            String message = "shouldUseHomeAsUp called from " + activity;
            // Any tab value other than "none" enables it, and so does an action bar on the
            // activity; a null tab counts as not "none".
            useHomeAsUp = !"none".equals(tab) || ActionBarHelper.getActionBar(activity) != null;
            initialized = true;
        }
        return useHomeAsUp;
    }
}
