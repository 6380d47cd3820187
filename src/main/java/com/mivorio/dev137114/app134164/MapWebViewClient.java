/*
 * Web view callbacks that keep the map view's loading and loaded flags in step with the page and
 * then pass each page start and finish on to the map view.
 */
package com.mivorio.dev137114.app134164;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class MapWebViewClient extends WebViewClient {
  final MapView mapView;

  MapWebViewClient(MapView mapView) {
    this.mapView = mapView;
  }

  @Override
  public final void onPageFinished(WebView webView, String urlString) {
    // The flags are set before the notifications, so code run by them sees the page as loaded and
    // no longer loading.
    mapView.loaded = true;
    mapView.loading = false;
    MapView.notifyPageFinished(mapView);
    mapView.onLoadFinished();
  }

  @Override
  public final void onPageStarted(WebView webView, String urlString, Bitmap icon) {
    mapView.loading = true;
    mapView.onLoadStarted();
  }
}
