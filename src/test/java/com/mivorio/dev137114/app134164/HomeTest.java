/*
 * Checks that the home list's adapter holds exactly the screen_titles string array, in order, and
 * that tapping a row opens its screen. AppDriver drives the app under Robolectric with
 * DeviceInstrumentation as a shadow.
 */
package com.mivorio.dev137114.app134164;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceInstrumentation.class)
public class HomeTest {
    @Test
    public void homeListsEveryScreenOfTheTableAndATapOpensIt() {
        AppDriver app = AppDriver.start(HomeActivity.class);
        ListAdapter rows = app.current(HomeActivity.class).getListAdapter();
        String[] titles = app.current().getResources().getStringArray(R.array.screen_titles);
        // Matching counts plus the per-index loop mean no title is missing, extra or out of order.
        assertEquals(titles.length, rows.getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], rows.getItem(i));
        }

        // The tap goes through the row's text, so it only works if "About 15608" is one of the
        // titles checked above.
        app.tap("About 15608");
        assertEquals(About15608.class, app.current().getClass());
    }
}
