/*
 * Runnable that runs refreshCurrentLocationMarker(true) in the map's web view by loading a
 * JavaScript URL.
 */
package com.mivorio.dev137114.app134164;

final class RefreshLocationMarkerRunnable implements Runnable {
  final MapView mapView;

  RefreshLocationMarkerRunnable(MapView mapView) {
    this.mapView = mapView;
  }

  @Override
  public final void run() {
    mapView.webView.loadUrl("javascript:refreshCurrentLocationMarker(true)");
  }
}
