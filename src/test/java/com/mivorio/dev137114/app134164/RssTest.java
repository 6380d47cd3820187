/*
 * Exercises the two RSS feed screens from the home screen against feeds served by the local
 * server. It checks the listed rows, pull and menu refresh, error toasts and the content pager
 * with its links. startServer brings the server up before each test. dropAliases starts it again,
 * since one test stops it, and then clears every alias so a swapped feed file cannot reach the
 * next test. open walks the driver from the home screen to a screen and waits for its last row,
 * then for the list header's idle text.
 */
package com.mivorio.dev137114.app134164;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The RSS screens as a user reaches them from the home screen, fed by the local stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceInstrumentation.class)
public class RssTest {
    private AppDriver app;

    @Before
    public void startServer() {
        StandInServer.start();
    }

    @After
    public void dropAliases() throws IOException {
        // refreshWithTheServerDownShowsTheHostErrorAndKeepsTheEntries stops the server, so it must
        // be running again before alias can reach it.
        StandInServer.start();
        alias("");
    }

    /** Makes the stand-in serve another file at a feed's path ("" drops every alias). */
    static void alias(String query) throws IOException {
        // openStream sends a GET and close throws the reply away. If the server cannot be reached,
        // IOException leaves the test.
        new URL("http://localhost:8765/_alias" + (query.isEmpty() ? "" : "?" + query)).openStream().close();
    }

    private AppDriver open(String screen, String lastRow) {
        // lastRow is the title expected at the bottom once the feed has loaded. Each wait allows
        // ten seconds.
        app = AppDriver.start(HomeActivity.class).tap(screen).waitForText(lastRow, 10000);
        return app.waitForText("Pull down to refresh", 10000);
    }

    /** The toast the screen shows, once it shows one. */
    private String toast() {
        // Polls up to 100 times, 100 ms apart, for about ten seconds in all. If no toast appeared
        // it returns null and the caller's assertion fails.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            app.waitFor(100);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private ListView list() {
        // Row 0 of this list is the refresh header, which reads Loading… while fetching. So a
        // count of 4 means three entries and a count of 1 means none.
        return ((PullToRefreshListView) app.current().findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    @Test
    public void eachScreenListsTitleSummaryAndDateOfItsFeed() {
        String shown = open("RSS 17645", "Lighthouse open day").describe();
        assertTrue(shown, shown.contains("row 1: Ferry timetable changes | The morning ferry leaves at 7:15 from March. | Mar 4, 2025"));
        assertTrue(shown, shown.contains("row 3: Lighthouse open day | Climb the 112 steps on Sunday afternoon. | Mar 1, 2025"));
        // Calls the long-click listener directly for position 1. It must return true, and the view
        // intent for that entry's link is read back after settle.
        assertTrue(list().getOnItemLongClickListener().onItemLongClick(list(), null, 1, 0));
        assertEquals("http://localhost:8765/rss/ferry.html", app.settle().outside.get(0).getDataString());
        // back returns to the home screen, so the second feed opens in a new screen where the
        // first feed's ferry entry must be absent.
        shown = app.back().tap("RSS 63152").waitForText("Winter league results", 10000).describe();
        assertTrue(shown, shown.contains("row 1: Spring ride on Sunday | Meet at the old bridge at nine; 60 km at an easy pace. | Mar 5, 2025"));
        assertFalse(shown, shown.contains("Ferry"));
    }

    @Test
    public void pullToRefreshFetchesAgainWithoutDuplicates() {
        open("RSS 17645", "Lighthouse open day");
        // The screen is described right after the pull, while row 0 still reads Loading….
        assertTrue(app.atOnce().pull("pull_refresh_list").describe().contains("row 0: Loading…"));
        app.waitForText("Pull down to refresh", 10000);
        // The count stays 4 after a second fetch of the same feed, so the refreshed entries
        // replaced the stored ones instead of adding to them.
        assertEquals(4, list().getCount());
        assertEquals(1, DeviceInstrumentation.running.size());
    }

    @Test
    public void menuRefreshTakesNewItemsAndDropsRemovedOnes() throws IOException {
        open("RSS 17645", "Lighthouse open day");
        // Swaps the feed file on the server before refreshing, so the refresh finds one new entry
        // and loses one.
        alias("/rss/17645.xml=/rss/17645-next.xml");
        // The extra 300 ms gives the list time to drop the removed entry after the new one
        // appears.
        String shown = app.menu("Refresh").waitForText("Regatta entries open", 10000).waitFor(300).describe();
        assertTrue(shown, shown.contains("row 1: Regatta entries open"));
        assertTrue(shown, shown.contains("row 2: Ferry timetable changes"));
        assertFalse(shown, shown.contains("Lighthouse"));
        assertEquals(4, list().getCount());
    }

    @Test
    public void refreshWithTheServerDownShowsTheHostErrorAndKeepsTheEntries() {
        open("RSS 63152", "Winter league results");
        // With the server stopped the refresh fails on connecting. The error text reaches a toast
        // while the stored entries stay listed.
        StandInServer.stop();
        app.menu("Refresh");
        assertTrue(toast(), toast().contains("Connection refused"));
        assertTrue(app.describe().contains("row 3: Winter league results"));
    }

    @Test
    public void aFeedThatIsNotXmlShowsTheParseError() throws IOException {
        // The alias is set before opening, so the very first fetch gets an HTML page. The screen
        // shows only the header row, hence the wait on the header text.
        alias("/rss/63152.xml=/rss/not-a-feed.html");
        open("RSS 63152", "Pull down to refresh");
        assertEquals(app.current().getString(R.string.error_parsing_xml), toast());
        assertEquals(1, list().getCount());
    }

    @Test
    public void tapShowsTheItemsContentSwipeMovesOnAndLinksOpenOutside() {
        open("RSS 17645", "Lighthouse open day").tap("Ferry timetable changes");
        // The tap opens RSSClassicContentActivity, whose ViewPager starts at the tapped entry.
        ViewPager pager = (ViewPager) app.current(RSSClassicContentActivity.class).findViewById(R.id.pager);
        assertEquals("Ferry timetable changes", title(pager));
        WebView web = (WebView) page(pager).getView().findViewById(R.id.content_webview);
        // The shadow records the HTML handed to loadDataWithBaseURL, so the entry's content can be
        // checked without rendering.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Full timetable"));

        String link = "http://localhost:8765/rss/timetable.html";
        // An anchor-type hit test result marks the URL as a tapped link. shouldOverrideUrlLoading
        // returning true means the WebView does not load it, and the screen sends a view intent
        // instead.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        app.settle();
        assertEquals(Intent.ACTION_VIEW, app.outside.get(0).getAction());
        assertEquals(link, app.outside.get(0).getDataString());
        TextView title = (TextView) page(pager).getView().findViewById(R.id.entry_title);
        // A down and an up 50 ms apart on the title make a tap, which opens the entry's own link
        // as the second outside intent.
        long now = SystemClock.uptimeMillis();
        title.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        title.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals("http://localhost:8765/rss/ferry.html", app.settle().outside.get(1).getDataString());

        // A down at x 400, two moves and an up at x 20 drag the pager 380 pixels leftward within
        // 60 ms, so it settles on the next entry.
        int[] xs = { 400, 300, 150, 20 };
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, action, xs[i], 300, 0));
        }
        app.settle();
        assertEquals("Fish market reopens", title(pager));
    }

    private static RSSContentFragment page(ViewPager pager) {
        // instantiateItem for the current position returns the fragment the adapter already holds
        // there, so its view is the one on screen.
        return (RSSContentFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    private static String title(ViewPager pager) {
        return ((TextView) page(pager).getView().findViewById(R.id.entry_title)).getText().toString();
    }
}
