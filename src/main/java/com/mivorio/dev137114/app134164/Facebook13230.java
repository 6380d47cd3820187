/*
 * Shows web content in a WebView inside an action-bar activity. onCreate configures the WebView
 * (JavaScript, DOM storage, database, zoom, downloads) and then picks what to load: the page named
 * by the NAVIGATION_PAGE intent extra if it stays under the Facebook13230 asset folder, otherwise
 * the URL in a string resource, or, with no extra, the WebView state saved by onSaveInstanceState.
 * The other lifecycle callbacks forward to LifecycleTracker and AnalyticsHelper and pause or
 * resume the WebView and cookie syncing. The refresh menu item doubles as a progress indicator
 * through showProgress and hideProgress.
 */
package com.mivorio.dev137114.app134164;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public class Facebook13230 extends SherlockActivity {
    // returns whether the url resolves to a location under the given asset base
    private static boolean isUnderAssetBase(String url, String urlBase) {
        // Accepts only a file URI with no authority whose path starts with the base path and holds
        // no "." or ".." segment; for example the extra "/page.html" gives
        // "/android_asset/Facebook13230/page.html" and passes, while "/../other.html" is rejected
        // by the segment check.
        final Uri uri = Uri.parse(url);
        final Uri base = Uri.parse(urlBase);
        if (!"file".equals(uri.getScheme()) || uri.getAuthority() != null && uri.getAuthority().length() > 0) {
            return false;
        }
        final String path = uri.getPath();
        // A backslash anywhere in the path is refused outright, and the path must begin with the
        // base path as a plain string prefix.
        if (path == null || path.indexOf('\\') >= 0 || !path.startsWith(base.getPath())) {
            return false;
        }
        final List<String> segments = uri.getPathSegments();
        for (String segment : segments) {
            if ("..".equals(segment) || ".".equals(segment)) {
                return false;
            }
        }
        return true;
    }
    // routine to invoke various "global" webview methods
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                // Looks up a public no-argument WebView method by name, so a method missing on the
                // running platform just raises NoSuchMethodException, which is ignored like the
                // other reflection failures.
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException e) {
                // ignore
            } catch (IllegalAccessException e) {
                // ignore
            } catch (InvocationTargetException e) {
                // ignore
            }
        }
    }
    /**
     * Menu item for refreshing, can show indeterminate progress during load.
     */
    private MenuItem refreshItem;
    /**
     * Routines to support indeterminate progress.
     */
    protected final void showProgress() {
        // refreshItem is only set in onCreateOptionsMenu, so calls made before the menu exists do
        // nothing.
        if (refreshItem!=null)
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
    }
    protected final void hideProgress() {
        if (refreshItem!=null)
            refreshItem.setActionView(null);
    }
	@Override
	public void onBackPressed() {
		// handle lifecycle-aware action first
        LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}
    /**
     * Web view showing the page content.
     */
    WebView webView;

    /**
     * -1 marks the theme as unresolved; onCreate fills it in from ActionBarHelper.
     */
    int themeIndex = -1;
    private int savedIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		setContentView(R.layout.facebook13230);
        AnalyticsHelper.initialize(this);

        // An index already set before onCreate is kept rather than recomputed.
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getActivityIndex(this);
        }
        
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ActionBarHelper.setupActionBar(ab, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, ab, themeIndex);
        }
        
        // The CookieSyncManager instance must exist before onResume and onPause call getInstance
        // on it.
        CookieSyncManager.createInstance(this);
        webView =  (WebView)findViewById(R.id.webView1);
        webView.setWebChromeClient(new FacebookChromeClient(this));
        // geolocationEnabled and zoomEnabled are read from their field initialisers here (false
        // and true), so geolocation stays off and zoom is on unless those values change.
        if (geolocationEnabled)
            webView.getSettings().setGeolocationEnabled(true);
        webView.setWebViewClient(new WebViewClientImpl(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The database directory is built from the package name under the app's private data
        // folder.
        String databasePath = "/data/data/" + getPackageName() + "/databases/";
        webView.getSettings().setDatabasePath(databasePath);
        
        webView.getSettings().setDomStorageEnabled(true);
        // Plugin state is only set on API levels above ECLAIR_MR1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        /**
         * Add zoom support if option selected.
         */
            webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        /**
         * Scale to fill width.
         */
            webView.getSettings().setSupportZoom(zoomEnabled);
        // The zoom flag also drives overview mode and wide viewport, so with zoom on, pages are
        // scaled to fit the screen width.
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        webView.setDownloadListener(new DownloadListenerImpl(this));
		/**
		 * Check to see whether there is an intent addressed to this navigation
		 * page.
		 */
		String intentAddressee = "";
        Intent i = this.getIntent();
        if (i != null) {
    		intentAddressee = i.getStringExtra("com.mivorio.dev137114.app134164.NAVIGATION_PAGE");
        }
		// A missing extra (null) and an empty string both count as no navigation request.
		boolean hasIntent = (intentAddressee != null) && (!intentAddressee.equals(""));
        // The following line contains the webview content to load
        if (hasIntent) {
            final String urlBase = "file:///android_asset/Facebook13230";
        	final String url = urlBase + intentAddressee;
        	if (isUnderAssetBase(url, urlBase)) {
        	    webView.loadUrl(url);
        	} else {
        	    // A rejected navigation target falls back to the default content URL instead of
        	    // loading anything outside the asset folder.
        	    webView.loadUrl(getString(R.string.Facebook13230_webview_content));
        	}
        } else {
        	// not handling intent

            if (savedInstanceState != null) {
            	// not passing intent but there is saved instance state
            	webView.restoreState(savedInstanceState);
            } else {
            	// no intent, no incoming saved instance state
                webView.loadUrl(getString(R.string.Facebook13230_webview_content));
            }
        }
        findViewById(R.id.contentLayout);
        LifecycleTracker.setEnabled(false);
        LifecycleTracker.register(this);        
    }
    /**
     * Establish dialogs used by this activity.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        // Dialog id 0 is built by DialogFactory; every other id goes to the platform default.
        case 0:
            dialog = DialogFactory.createDialog(this);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		ActionBarHelper.addCommonMenuItems(inflater, menu);
		// The refresh item is kept so its action view can be swapped for a progress spinner;
		// showProgressOnMenu shows it at once when the menu is created mid-load.
		this.refreshItem = menu.findItem(R.id.refresh);
		if (showProgressOnMenu)
		    this.showProgress();
		return super.onCreateOptionsMenu(menu);
	}
	
    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        super.onDestroy();
    }
	
    /**
     * event handling when key pressed
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handledHere = false;
        // The back key walks the WebView's history first; only when there is no page to go back to
        // does the key reach the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            handledHere = true;
        } else {
            handledHere = super.onKeyDown(keyCode, event);
        }
        return handledHere;
    }

    /**
     * Handle option selection.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handledHere = false;
        switch (item.getItemId()) {
            // Refresh reports the item as handled even if there is no WebView to reload.
            case R.id.refresh:
                if (webView != null)
                	webView.reload();
                handledHere = true;
                break;
            default:
                // Items other than refresh are offered to ActionBarHelper before the superclass.
                if (!ActionBarHelper.handleMenuItem(this, item)) {
                    // If we did not handle the menu selection, fall back to superclass
                    handledHere = super.onOptionsItemSelected(item);
                } else {
                    handledHere = true;
                }
                break;
        }
        return handledHere;
    }

    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();
        // pause JavaScript, animations, geolocation, video from activity
        invokeWebViewMethod("onPause");
        // Stops the cookie sync that onResume starts, so syncing runs only while the activity is
        // in the foreground.
        CookieSyncManager.getInstance().stopSync();
    }

    /**
     * Prepare for dialog appearing on screen.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
        case 0:
            // Dialog 0 is refreshed by DialogFactory each time it is about to be shown.
            DialogFactory.prepareDialog(dialog);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resume JavaScript from activity
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        LifecycleTracker.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The WebView's history is written into the bundle; onCreate restores it only when no
        // navigation extra is present.
        webView.saveState(bundle);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onStart(this);
        // The theme is reapplied on every start, using the index resolved in onCreate.
        ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
		// track
    	AnalyticsHelper.trackActivityView(this, "Website");
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        LifecycleTracker.onStop(this);
        AnalyticsHelper.onActivityStop(this);
    }
    /**
     * Shared by all instances of this activity, since it is static.
     */
    private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
    
    boolean pendingFlag = false;
    
    boolean showProgressOnMenu = false;
    boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
}
