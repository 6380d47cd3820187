/*
 * Runnable that runs the map page's refreshCurrentLocationMarker JavaScript function with false in
 * the map view's web view.
 */
package com.mivorio.dev137114.app134164;

final class HideLocationMarkerRunnable implements Runnable {
  final MapView mapView;

  HideLocationMarkerRunnable(MapView mapView) {
    this.mapView = mapView;
  }

  @Override
  public final void run() {
    mapView.webView.loadUrl("javascript:refreshCurrentLocationMarker(false)");
  }
}
