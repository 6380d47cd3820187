/*
 * Runnable that calls the map page's refreshCurrentLocationMarker JavaScript function with true
 * through the map view's web view.
 */
package com.mivorio.dev137114.app134164;

final class RefreshLocationMarkerOnLoadRunnable implements Runnable {
  final MapView mapView;

  RefreshLocationMarkerOnLoadRunnable(MapView mapView) {
    this.mapView = mapView;
  }

  @Override
  public final void run() {
    mapView.webView.loadUrl("javascript:refreshCurrentLocationMarker(true)");
  }
}
