/*
 * Robolectric tests that open the YouTube entry from HomeActivity against StandInServer and check
 * the finished feed. They cover the rows with their thumbnail, a pull-to-refresh that does not add
 * rows twice, a tap that hands the watch URL to an outside VIEW intent, and the toast shown when
 * the server is down. Each test starts the server first, and open() waits until the load has ended
 * before any assertion runs.
 */
package com.mivorio.dev137114.app134164;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The YouTube screen from the home screen, on the stand-in's video feed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceInstrumentation.class)
public class YoutubeTest {
    private AppDriver app;

    @Before
    public void startServer() {
        StandInServer.start();
    }

    private AppDriver open() {
        app = AppDriver.start(HomeActivity.class).tap("YouTube 25529").waitForText("Hill climb 2024", 10000);
        // The resting refresh label comes back only after the fetch ends, so waiting for it too
        // keeps a test from seeing a list that is still loading.
        return app.waitForText("Pull down to refresh", 10000);
    }

    private ListView list() {
        // The inner ListView counts the refresh header as row 0, so getChildAt(1) in the thumbnail
        // test is the first video.
        return ((PullToRefreshListView) app.current().findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    @Test
    public void listsTheVideosWithTitleDateDescriptionAndThumbnail() {
        String shown = open().describe();
        assertTrue(shown, shown.contains("row 1: Spring ride highlights | Ten minutes of the best bits of Sunday's ride. | Mar 6, 2025"));
        assertTrue(shown, shown.contains("row 3: Hill climb 2024 | Anna's third win, filmed from the team car. | Feb 18, 2025"));
        ImageView thumbnail = (ImageView) list().getChildAt(1).findViewById(R.id.thumbnail);
        // Thumbnails load asynchronously: this polls for at most 50 × 100 ms = 5 s before the cast
        // below.
        for (int i = 0; i < 50 && !(thumbnail.getDrawable() instanceof BitmapDrawable); i++) {
            app.waitFor(100);
        }
        assertEquals(64, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void pullToRefreshFetchesAgainWithoutDuplicates() {
        // Read straight after the pull, the header row shows Loading…, which proves that a fetch
        // started.
        assertTrue(open().atOnce().pull("pull_refresh_list").describe().contains("row 0: Loading…"));
        app.waitForText("Pull down to refresh", 10000);
        // 4 is the header plus the three videos; appending the feed again would give 7.
        assertEquals(4, list().getCount());
    }

    @Test
    public void tapOpensTheVideosWatchPage() {
        open().tap("How to fix a puncture");
        // The tap opens no screen in the app; it sends a VIEW intent whose data is the video's
        // watch URL.
        assertEquals(Intent.ACTION_VIEW, app.outside.get(0).getAction());
        assertEquals("https://www.youtube.com/watch?v=Vc25529bBb2", app.outside.get(0).getDataString());
    }

    @Test
    public void anUnreachableFeedShowsTheHostError() {
        // The server is stopped before the app starts so that the very first fetch fails; the
        // finally block leaves it running whatever the assertion does.
        StandInServer.stop();
        try {
            app = AppDriver.start(HomeActivity.class).tap("YouTube 25529");
            // This polls for at most 100 × 100 ms = 10 s for a toast; if none comes, the text
            // stays null and the contains call below throws.
            for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
                app.waitFor(100);
            }
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Connection refused"));
        } finally {
            StandInServer.start();
        }
    }
}
