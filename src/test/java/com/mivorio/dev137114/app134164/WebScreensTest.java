/*
 * Tests the website, map and about screens opened from the home screen, driving them through
 * Robolectric's WebView, location and toast shadows. Helpers fetch a screen's WebView shadow, read
 * a bundled asset as one string and check whether any ProgressBar in a view tree is shown. Some
 * tests turn on checkActivities, so that an intent with no matching activity fails and the
 * screen's toast path runs. The driver's outside list holds the intents that did leave the app.
 */
package com.mivorio.dev137114.app134164;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The web page screen, the map screen and the about screen, each opened from the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceInstrumentation.class)
public class WebScreensTest {
    /**
     * The bundled start page the website screen loads from the app's assets.
     */
    private static final String PAGE = "file:///android_asset/Facebook13230/index.html";

    private static ShadowWebView web(AppDriver app, int id) {
        return shadowOf((WebView) app.current().findViewById(id));
    }

    private static String asset(String path) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            // \A matches only at the start of input, so next returns the whole stream as one
            // token. An empty asset throws NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    private static boolean showsProgress(View view) {
        // A ProgressBar counts only if isShown, which also needs every ancestor to be visible.
        // Other views are searched depth-first through their children, and the first shown bar
        // ends the search.
        if (view instanceof ProgressBar) {
            return view.isShown();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsProgress(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void websiteLoadsItsBundledPageShowsProgressAndRefreshReloads() throws Exception {
        AppDriver app = AppDriver.start(HomeActivity.class).tap("Website 13230");
        ShadowWebView web = web(app, R.id.webView1);
        assertEquals(PAGE, web.getLastLoadedUrl());
        // The page must link to news.html, the page the navigation test loads.
        assertTrue(asset("Facebook13230/index.html").contains("<a href=\"news.html\">"));
        WebView view = (WebView) app.current().findViewById(R.id.webView1);
        // The shadow loads nothing, so the WebViewClient callbacks are called by hand. A progress
        // bar must show between start and finish.
        web.getWebViewClient().onPageStarted(view, PAGE, null);
        assertTrue(showsProgress(app.current().getWindow().getDecorView()));
        web.getWebViewClient().onPageFinished(view, PAGE);
        assertFalse(showsProgress(app.current().getWindow().getDecorView()));
        app.menu("Refresh");
        // Refresh in the options menu must call reload on the view exactly once.
        assertEquals(1, web.getReloadInvocations());
    }

    @Test
    public void websiteBackWalksThePageHistoryBeforeItLeaves() {
        AppDriver app = AppDriver.start(HomeActivity.class).tap("Website 13230");
        ShadowWebView web = web(app, R.id.webView1);
        // Two history entries let goBack succeed once. The first back key walks back and the
        // screen stays, and the second finds no history left and returns home.
        web.pushEntryToHistory(PAGE);
        web.pushEntryToHistory("file:///android_asset/Facebook13230/news.html");
        app.backKey();
        assertEquals(1, web.getGoBackInvocations());
        assertEquals(Facebook13230.class, app.current().getClass());
        app.backKey();
        assertEquals(HomeActivity.class, app.current().getClass());
    }

    @Test
    public void websiteOpensANavigationPageUnderItsBaseAndRefusesOneOutside() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Facebook13230.class);
        // The page path is resolved under the asset base, so /news.html becomes news.html beside
        // the start page. A path that climbs out with .. is refused and the start page loads
        // instead.
        intent.putExtra("com.mivorio.dev137114.app134164.NAVIGATION_PAGE", "/news.html");
        assertEquals("file:///android_asset/Facebook13230/news.html",
                web(AppDriver.start(intent), R.id.webView1).getLastLoadedUrl());
        intent.putExtra("com.mivorio.dev137114.app134164.NAVIGATION_PAGE", "/../../databases/x.db");
        assertEquals(PAGE, web(AppDriver.start(intent), R.id.webView1).getLastLoadedUrl());
    }

    @Test
    public void websiteHandsADownloadToAnotherAppOrToastsWhenNoneCan() {
        AppDriver app = AppDriver.start(HomeActivity.class).tap("Website 13230");
        web(app, R.id.webView1).getDownloadListener()
                .onDownloadStart("https://mivorio.example/guide.pdf", "", "", "application/pdf", 10);
        app.settle();
        assertEquals(Intent.ACTION_VIEW, app.outside.get(0).getAction());
        assertEquals("https://mivorio.example/guide.pdf", app.outside.get(0).getDataString());
        // With checkActivities on, the second download's intent has no handler, so the screen
        // toasts "Unable to open" with the URL.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        web(app, R.id.webView1).getDownloadListener().onDownloadStart("https://mivorio.example/a.zip", "", "", "", 1);
        assertEquals("Unable to open https://mivorio.example/a.zip", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mapLoadsItsPageAndShowsHidesAndRefreshesTheMarker() throws Exception {
        AppDriver app = AppDriver.start(HomeActivity.class).tap("Map");
        ShadowWebView web = web(app, R.id.mapWebView);
        String page = "file:///android_asset/MapView/map.html";
        assertEquals(page, web.getLastLoadedUrl());
        String html = asset("MapView/map.html");
        // The page must define both functions the screen calls through javascript: URLs.
        assertTrue(html.contains("function refreshCurrentLocationMarker(show)") && html.contains("function closeActiveInfoWindow()"));
        WebView view = (WebView) app.current().findViewById(R.id.mapWebView);
        web.getWebViewClient().onPageStarted(view, page, null);
        // With no location known yet, finishing the page issues no marker call, and the last URL
        // is still the page.
        web.getWebViewClient().onPageFinished(view, page);
        app.settle();
        assertEquals(page, web.getLastLoadedUrl());

        // The shadow location manager delivers fixes and provider changes to the screen's
        // listener, and settle lets any posted work run.
        ShadowLocationManager gps = shadowOf((LocationManager) app.current().getSystemService(Context.LOCATION_SERVICE));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.2);
        here.setLongitude(16.4);
        gps.simulateLocation(here);
        app.settle();
        // A fix shows the marker with true, and the JavaScript interface named app reports that
        // fix's latitude.
        assertEquals("javascript:refreshCurrentLocationMarker(true)", web.getLastLoadedUrl());
        MapView map = (MapView) web.getJavascriptInterface("app");
        assertEquals(48.2, map.latitude(), 1e-9);
        // Disabling GPS hides the marker and enabling it shows the marker again.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        app.settle();
        assertEquals("javascript:refreshCurrentLocationMarker(false)", web.getLastLoadedUrl());
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        app.settle();
        assertEquals("javascript:refreshCurrentLocationMarker(true)", web.getLastLoadedUrl());
        // Even though GPS was disabled last, a later onPageFinished calls
        // refreshCurrentLocationMarker(true). The test fixes this order of events.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        app.settle();
        web.getWebViewClient().onPageFinished(view, page);
        app.settle();
        assertEquals("javascript:refreshCurrentLocationMarker(true)", web.getLastLoadedUrl());
    }

    @Test
    public void mapBackClosesAnOpenInfoWindowFirst() {
        AppDriver app = AppDriver.start(HomeActivity.class).tap("Map");
        ShadowWebView web = web(app, R.id.mapWebView);
        ((MapView) web.getJavascriptInterface("app")).infoWindowChanged(true);
        app.back();
        assertEquals("javascript:closeActiveInfoWindow()", web.getLastLoadedUrl());
        assertEquals(MapView.class, app.current().getClass());
        app.back();
        assertEquals(HomeActivity.class, app.current().getClass());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aboutShowsItsTextAndATappedLinkInARowOrInTheTextOpensOutside() {
        AppDriver app = AppDriver.start(HomeActivity.class).tap("About 15608");
        assertTrue(app.shows("Mivorio brings podcasts"));
        // A link row opens its URL as a view intent.
        app.tap("Privacy policy");
        assertEquals(Intent.ACTION_VIEW, app.outside.get(0).getAction());
        assertEquals("https://mivorio.example/privacy", app.outside.get(0).getDataString());

        TextView text = (TextView) app.current().findViewById(R.id.aboutText);
        View root = app.current().getWindow().getDecorView();
        // Measuring and laying out the window at 480 by 800 builds the text's Layout, without
        // which getLayout returns null.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Spannable spans = (Spannable) text.getText();
        URLSpan link = spans.getSpans(0, spans.length(), URLSpan.class)[0];
        // One character into the first URLSpan, so the touch lands inside the link. x and y add
        // the text's total padding to turn layout coordinates into view coordinates, and y sits 2
        // pixels below the line's top.
        int offset = spans.getSpanStart(link) + 1;
        float x = text.getLayout().getPrimaryHorizontal(offset) + text.getTotalPaddingLeft();
        float y = text.getLayout().getLineTop(text.getLayout().getLineForOffset(offset)) + 2 + text.getTotalPaddingTop();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap. The text's link handling
        // turns it into the second view intent sent outside.
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        app.settle();
        assertEquals("https://mivorio.example/support", app.outside.get(1).getDataString());
    }

    @Test
    public void aboutToastsWhenNothingCanOpenALink() {
        AppDriver app = AppDriver.start(HomeActivity.class).tap("About 15608");
        // With activity checking on, the link's view intent has no handler. The screen toasts
        // instead and sends nothing outside.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        app.tap("Website");
        assertEquals("Unable to open https://mivorio.example/", ShadowToast.getTextOfLatestToast());
        assertTrue(app.outside.isEmpty());
    }
}
