/*
 * Home list screen: it shows the titles from R.array.screen_titles and, on a tap, launches the
 * screen named at the same index of R.array.screen_classes with the matching analytics name. Every
 * lifecycle step is reported to LifecycleTracker, and start and stop are also reported to
 * AnalyticsHelper.
 */
package com.mivorio.dev137114.app134164;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The home screen: every screen of the app from the screen table, each opened by a tap.
 */
public class BaseActivity extends SherlockListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsHelper.initialize(this);
        LifecycleTracker.onCreate();
        LifecycleTracker.register(this);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.screen_titles)));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // The three string arrays are read at the same position, so they must stay equal in length
        // and order; a shorter array throws ArrayIndexOutOfBoundsException.
        ActivityLauncher.launchActivityByName(this, getResources().getStringArray(R.array.screen_classes)[position],
                getResources().getStringArray(R.array.screen_analytics_names)[position]);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onStart(this);
        AnalyticsHelper.trackActivityView(this, "Home");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LifecycleTracker.onResume(this);
    }

    @Override
    protected void onPause() {
        // Tracker calls run before super on pause and destroy, but after super on start, resume
        // and stop.
        LifecycleTracker.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LifecycleTracker.onStop(this);
        AnalyticsHelper.onActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        super.onDestroy();
    }
}
