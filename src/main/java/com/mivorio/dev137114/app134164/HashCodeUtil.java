package com.mivorio.dev137114.app134164;

import java.lang.reflect.Array;

/*
 *  Combines a running hash code with an object's hash, descending into arrays element by element.
 */
public final class HashCodeUtil {
    public static int combineHash(int combinedHash, Object o) {
      if (o == null) {
        // A null element still changes the hash by multiplying by 37, so position matters.
        combinedHash *= 0x25; // 37
      } else if (!o.getClass().isArray()) {
        // For example, a running hash of 1 and an element hash of 5 give 5 + 37 = 42.
        combinedHash = o.hashCode() + combinedHash*0x25;
      } else {
        // array: fold in each element
        int length = Array.getLength(o);
        // Nested arrays are walked recursively. An empty array leaves the hash unchanged.
        for (int i = 0; i < length; i++) {
          Object element = Array.get(o, i);
          combinedHash = combineHash(combinedHash, element);
        }
      }
      return combinedHash;
    }
}
