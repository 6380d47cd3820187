package com.mivorio.dev137114.app134164;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Methods for help deserializing parcelable maps sent through a parcel
 */
public final class ParcelableMaps {

  private static final String[] EMPTY_KEYS = new String[0];

  /**
   * Create a map using the provided parcel
   *
   * @param in   parcel passed containing the map
   * @param type type object must implement {@link Parcelable}
   * @param <V>  type object must implement {@link Parcelable}
   * @return parcelable map
   */
  public static <V extends Parcelable> Map<String, V>
  readParcelableMap(final Parcel in, final Class<? extends V> type) {
    final Map<String, V> map = new HashMap<String, V>();
    // A null parcel gives an empty map instead of throwing an exception.
    if (in != null) {
      final String[] keys = in.createStringArray();
      // The class loader of type is needed to unparcel values of that class from the bundle.
      final Bundle bundle = in.readBundle(type.getClassLoader());
      // Reads must follow the order writeParcelableMap uses: the key array first, then the bundle.
      // A key with no value in the bundle maps to null.
      for (final String key : keys) {
        map.put(key, type.cast(bundle.getParcelable(key)));
      }
    }
    return map;
  }

  /**
   * @param map map to be written to the provided parcel
   * @param out the parcel the map is written to
   */
  public static void writeParcelableMap(final Map<String, ? extends Parcelable> map, final Parcel out) {
    // A null or empty map still writes an empty array and an empty bundle, so the reader always
    // finds both items.
    if (map != null && map.size() > 0) {
      final Bundle bundle = new Bundle();
      for (final Map.Entry<String, ? extends Parcelable> entry : map.entrySet()) {
        bundle.putParcelable(entry.getKey(), entry.getValue());
      }
      final Set<String> keySet = map.keySet();
      out.writeStringArray(keySet.toArray(new String[keySet.size()]));
      out.writeBundle(bundle);
    } else {
      out.writeStringArray(EMPTY_KEYS);
      out.writeBundle(Bundle.EMPTY);
    }
  }
}
