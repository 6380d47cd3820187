/*
 * Forwards the WebView's page-load callbacks to the activity that owns it. A load start sets
 * showProgressOnMenu and then calls showProgress; a load end clears the flag and then calls
 * hideProgress.
 */
package com.mivorio.dev137114.app134164;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web page screen's progress in its refresh item while a page loads; the flag keeps it
 * for a menu that is created during the load.
 */
final class WebViewClientImpl extends WebViewClient {
    final Facebook13230 activity;

    WebViewClientImpl(Facebook13230 activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.showProgressOnMenu = true;
        activity.showProgress();
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        activity.showProgressOnMenu = false;
        activity.hideProgress();
    }
}
