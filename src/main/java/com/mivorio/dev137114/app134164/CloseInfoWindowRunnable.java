/*
 * Runnable that asks the map's web page, through a JavaScript URL, to close its active info
 * window.
 */
package com.mivorio.dev137114.app134164;

final class CloseInfoWindowRunnable implements Runnable {
  final MapView mapView;

  CloseInfoWindowRunnable(MapView mapView) {
    this.mapView = mapView;
  }

  @Override
  public final void run() {
    mapView.webView.loadUrl("javascript:closeActiveInfoWindow()");
  }
}
