/*
 * Two nulls are equal, and a null never equals a non-null value; otherwise equals decides.
 */
package com.mivorio.dev137114.app134164;

/*
 *  Null-safe equality helpers.
 */
public final class EqualityUtil {
    public static boolean areEqual(Object lhs, Object rhs) {
      return (lhs == null) ? (rhs == null) : lhs.equals(rhs);
    }
    public static boolean areEqual(long lhs, long rhs) {
      return lhs == rhs;
    }
}
