package com.mivorio.dev137114.app134164;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Binder that hands out a weakly held reference to a local object.
 */
public final class LocalBinder<S> extends Binder {
  /**
   * The binder holds its object weakly, so it never keeps that object alive.
   */
  private String tag = "LocalBinder";
  private WeakReference<S> reference;

  public LocalBinder(S reference) {
    this.reference = new WeakReference<S>(reference);
  }

  public final S getReference() {
    // This returns null once the referenced object has been garbage collected.
    return reference.get();
  }
}
