/*
 * A WebView shows a bundled map page and exposes this activity to the page's script. GPS updates
 * arrive only between onResume and onPause. Each update is stored and then turned into a marker
 * script posted to the WebView. Scripts are posted only after the page has loaded. Before that,
 * events are dropped, and notifyPageFinished replays only the latest location. The page calls back
 * into the @JavascriptInterface methods to read the location and to report its info window, and
 * back presses use that report.
 */
package com.mivorio.dev137114.app134164;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

/**
 * The map screen: a bundled page (R.string.MapView_page) draws the map and the current location
 * marker. The device's location shows, moves and hides the marker through the page's script;
 * the page reads the location, and tells when its info window opens, through the "app" interface.
 */
public class MapView extends SherlockActivity implements LocationListener {
    WebView webView;
    /**
     * Gates runOnPage: page scripts are posted only while this is true.
     */
    boolean loaded;
    boolean loading;
    /**
     * Volatile because the page's interface calls read it on the WebView's bridge thread, while
     * location callbacks write it on the main thread.
     */
    private volatile Location location;
    /**
     * Written by the page through infoWindowChanged and read by onBackPressed.
     */
    private volatile boolean infoWindowOpen;
    private LocationManager locationManager;
    private int themeIndex = -1;
    private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.map_view);
        AnalyticsHelper.initialize(this);
        themeIndex = ActionBarHelper.getActivityIndex(this);
        ActionBar ab = getSupportActionBar();
        ActionBarHelper.setupActionBar(ab, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
        ActionBarHelper.applyTheme(this, ab, themeIndex);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Seeds the location with the last GPS fix, which may be null until a fix arrives.
        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        webView = (WebView) findViewById(R.id.mapWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        // The page's script sees this activity as "app", limited to the methods marked
        // @JavascriptInterface.
        webView.addJavascriptInterface(this, "app");
        webView.setWebViewClient(new MapWebViewClient(this));
        webView.loadUrl(getString(R.string.MapView_page));
        LifecycleTracker.register(this);
    }

    /** Once the page has loaded, its marker script can show the location already known. */
    static void notifyPageFinished(MapView mapView) {
        // Without a location nothing is posted, and the marker waits for onLocationChanged.
        if (mapView.location != null) {
            mapView.webView.post(new RefreshLocationMarkerOnLoadRunnable(mapView));
        }
    }

    void onLoadStarted() {
        // A reloading page starts with its info window closed, so back must not try to close one.
        infoWindowOpen = false;
        setSupportProgressBarIndeterminateVisibility(true);
    }

    void onLoadFinished() {
        setSupportProgressBarIndeterminateVisibility(false);
    }

    /** Runs a page script once the page is there; before that, notifyPageFinished catches up. */
    private void runOnPage(Runnable script) {
        // Before the page has loaded the script is dropped, not queued. Provider enable or disable
        // events in that window are lost.
        if (loaded) {
            webView.post(script);
        }
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        // Stored before posting, so the page, which reads the location through this interface,
        // sees the new fix.
        location = newLocation;
        runOnPage(new RefreshLocationMarkerRunnable(this));
    }

    @Override
    public void onProviderEnabled(String provider) {
        runOnPage(new ShowLocationMarkerRunnable(this));
    }

    @Override
    public void onProviderDisabled(String provider) {
        runOnPage(new HideLocationMarkerRunnable(this));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @JavascriptInterface
    public boolean hasLocation() {
        return location != null;
    }

    @JavascriptInterface
    public double latitude() {
        // Read once into a local, because the field can change between the null check and its use
        // on another thread. Without a fix this returns 0, and the page can tell by calling
        // hasLocation.
        Location l = location;
        return l != null ? l.getLatitude() : 0;
    }

    @JavascriptInterface
    public double longitude() {
        Location l = location;
        return l != null ? l.getLongitude() : 0;
    }

    @JavascriptInterface
    public void infoWindowChanged(boolean open) {
        infoWindowOpen = open;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open info window; only the next press leaves the screen. The flag
        // is cleared at once, so that press leaves even before the page reports the window closed.
        if (infoWindowOpen) {
            infoWindowOpen = false;
            webView.post(new CloseInfoWindowRunnable(this));
            return;
        }
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onStart(this);
        AnalyticsHelper.trackActivityView(this, "Map");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // GPS updates come at most every 10,000 ms and 10 m, and only while resumed, because
        // onPause removes them.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, this);
        LifecycleTracker.onResume(this);
    }

    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        locationManager.removeUpdates(this);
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
