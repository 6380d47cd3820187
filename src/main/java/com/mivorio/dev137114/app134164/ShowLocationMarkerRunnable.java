/*
 * Runnable that loads a JavaScript URL in the map's web view to call refreshCurrentLocationMarker
 * with true.
 */
package com.mivorio.dev137114.app134164;

final class ShowLocationMarkerRunnable implements Runnable {
  final MapView mapView;

  ShowLocationMarkerRunnable(MapView mapView) {
    this.mapView = mapView;
  }

  @Override
  public final void run() {
    mapView.webView.loadUrl("javascript:refreshCurrentLocationMarker(true)");
  }
}
