/*
 * Finds a screen's row in the screen table by comparing its full class name with the package name
 * plus each listed name, then uses that row to title the action bar, falling back to the app name.
 * Screens call setupActionBar and applyTheme while they are being created. handleMenuItem turns
 * the up button into a return to HomeActivity. getActionBar finds the support action bar for any
 * of the four Sherlock activity base classes.
 */
package com.mivorio.dev137114.app134164;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Sets up each screen's action bar from the app's screen table (R.array.screen_classes and
 * R.array.screen_titles), which the home screen lists too.
 */
final class ActionBarHelper {
    /**
     * The screen's row in the table, or -1 when it has none.
     */
    static int getActivityIndex(Activity activity) {
        return getActivityIndex(activity, activity.getClass().getName());
    }

    /**
     * Entries are relative to the package, so with package com.mivorio.dev137114.app134164 the
     * entry "About15608" matches the class name com.mivorio.dev137114.app134164.About15608. When a
     * name is listed twice, the first row wins.
     */
    static int getActivityIndex(Context context, String className) {
        String[] names = context.getResources().getStringArray(R.array.screen_classes);
        for (int i = 0; i < names.length; i++) {
            if (className.equals(context.getPackageName() + '.' + names[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The screen's title, or the app's name for -1.
     */
    static String getActivityTitle(Context context, int index) {
        String[] titles = context.getResources().getStringArray(R.array.screen_titles);
        // Any index outside the array gets the app name, not only -1; for example, index 5 with
        // three titles.
        return index >= 0 && index < titles.length ? titles[index] : context.getString(R.string.app_name);
    }

    static void setupActionBar(ActionBar actionBar, boolean useLogo, boolean homeAsUp) {
        actionBar.setDisplayUseLogoEnabled(useLogo);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    static void applyTheme(Activity activity, ActionBar actionBar, int index) {
        setTitle(actionBar, getActivityTitle(activity, index));
    }

    /**
     * Unlike applyTheme, this reads the titles through the action bar's themed context and does
     * nothing when the bar is null.
     */
    static void updateTheme(ActionBar actionBar, int index) {
        if (actionBar != null) {
            setTitle(actionBar, getActivityTitle(actionBar.getThemedContext(), index));
        }
    }

    static void setTitle(ActionBar actionBar, CharSequence title) {
        actionBar.setTitle(title);
    }

    /**
     * The app has no menu items common to every screen.
     */
    static void addCommonMenuItems(MenuInflater inflater, Menu menu) {
    }

    /**
     * Home (the action bar's up button) returns to the home screen.
     */
    static boolean handleMenuItem(Activity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent home = new Intent(activity, HomeActivity.class);
            // CLEAR_TOP finishes the activities above an existing HomeActivity instead of stacking
            // a new one on top of them.
            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ActivityLauncher.launchActivity(activity, home);
            // True marks the item as consumed, so onOptionsItemSelected skips the base class.
            return true;
        }
        return false;
    }

    /**
     * Returns null for any activity that isn't one of the four Sherlock types, so the result must
     * be checked before use.
     */
    static Object getActionBar(Activity activity) {
        if (activity instanceof SherlockActivity) {
            return ((SherlockActivity) activity).getSupportActionBar();
        } else if (activity instanceof SherlockListActivity) {
            return ((SherlockListActivity) activity).getSupportActionBar();
        } else if (activity instanceof SherlockFragmentActivity) {
            return ((SherlockFragmentActivity) activity).getSupportActionBar();
        } else if (activity instanceof SherlockPreferenceActivity) {
            return ((SherlockPreferenceActivity) activity).getSupportActionBar();
        }
        return null;
    }

    static Intent buildIntent(Activity activity, Class<?> target) {
        return new Intent(activity, target);
    }
}
