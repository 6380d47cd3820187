package com.mivorio.dev137114.app134164;

import android.content.Context;
import android.content.res.Resources;

/**
 * Handy methods returning formatted strings
 */
public final class FormatUtils {

  /**
   * The factors are ordered from largest to smallest and match UNIT_LABELS index for index, which
   * is needed for the first-match search below.
   */
  static final long[] UNIT_FACTORS = {1024L * 1024L * 1024L * 1024L, 1024L * 1024L * 1024L, 1024L * 1024L, 1024L, 1};

  static final String[] UNIT_LABELS =
          {"TB", "GB", "MB", "KB", "bytes",};

  /**
   * Converts a long to an int if it can be losslessly converted
   *
   * @param value value to convert
   * @return long converted to integer if it can be losslessly converted
   */
  public static int toIntExact(long value) {
    // A round trip through int changes any value outside the int range, for example 2^31 becomes
    // -2^31.
    if ((int) value != value) {
      throw new IllegalArgumentException(value + " cannot be cast to int without changing its value.");
    }
    return (int) value;
  }

  /**
   * How far to shift a byte count and its total right so that both fit in an int with their ratio
   * kept, as a ProgressBar needs: 0 while both are within the int range.
   */
  public static int intShift(long count, long total) {
    return Math.max(0, 33 - Long.numberOfLeadingZeros(Math.max(count, total)));
  }

  /**
   * Format duration in seconds into an appropriate string.
   * For example: If the duration is less than 1 hour the format is M:SS;
   * if the duration is 1 hour or longer the format is H:MM:SS
   *
   * @param durationInSeconds duration in seconds
   * @return formatted duration, if duration is unknown (0 or less) then "0:00" returned
   */
  public static String formatDuration(int durationInSeconds) {
    // if duration is at least an hour
    if (durationInSeconds >= 60 * 60) {
      // For example, 3725 seconds is 1 hour, 2 minutes and 5 seconds, which gives "1:02:05".
      return String.format("%d:%02d:%02d", durationInSeconds / 3600, (durationInSeconds % 3600) / 60, (durationInSeconds % 60));
    } else if (durationInSeconds > 0) {
      // For example, 125 seconds gives "2:05".
      return String.format("%d:%02d", durationInSeconds / 60, (durationInSeconds % 60));
    } else {
      return "0:00";
    }
  }

  public static String formatPercent(int value, int total) {
    // Here 1 of 3 gives "33%". A total of 0 divides to NaN or Infinity rather than throwing.
    return String.format("%.0f%%", ((double) value / total) * 100);
  }

  /**
   * Format both a partial and a total byte count into readable form and combine them such as
   * "10 of 14 bytes" or "30 of 51 KB".
   *
   * @param value partial byte count
   * @param total maximum bytes
   * @return Combined formatted partial and total string
   */
  public static String formatBytesWithTotal(Context context, long value, long total, String fragment) {
    String[] labels = UNIT_LABELS;
    if (context != null) {
      Resources res = context.getResources();
      if (res != null) {
        try {
          labels = res.getStringArray(R.array.bytesizes);
          // The localized array must have at least one label for each factor, otherwise indexing
          // below could go out of bounds.
          if (labels == null || labels.length < UNIT_FACTORS.length) {
            labels = UNIT_LABELS;
          }
        } catch (Resources.NotFoundException ex) {
          ex.printStackTrace();
          labels = UNIT_LABELS;
        }
      }
    }
    // fall back if the array is missing or too short
    if (labels == null || labels.length < UNIT_FACTORS.length) {
      labels = FormatUtils.UNIT_LABELS;
    }
    double totalFactor = (double) total;
    for (int i = 0, count = UNIT_FACTORS.length; i < count; i++) {
      // The unit is picked from the total, so both numbers share it. For example, total 51*1024
      // and value 30*1024 both use KB.
      if (totalFactor / UNIT_FACTORS[i] >= 1) {
        // fragment must take two floating-point numbers followed by a string.
        return String.format(fragment, ((double) value / UNIT_FACTORS[i]), totalFactor / UNIT_FACTORS[i], labels[i]);
      }
    }
    // This is reached only when total is below 1 byte, meaning zero or negative.
    return "0 of <unknown> bytes";
  }

  public static String formatBytes(Context context, long value, String fragment) {
    String[] labels = UNIT_LABELS;
    if (context != null) {
      Resources res = context.getResources();
      if (res != null) {
        try {
          labels = res.getStringArray(R.array.bytesizes);
          if (labels == null || labels.length < UNIT_FACTORS.length) {
            labels = UNIT_LABELS;
          }
        } catch (Resources.NotFoundException ex) {
          ex.printStackTrace();
          labels = UNIT_LABELS;
        }
      }
    }
    // fall back if the array is missing or too short
    if (labels == null || labels.length < UNIT_FACTORS.length) {
      labels = FormatUtils.UNIT_LABELS;
    }
    double valueAsDouble = (double) value;
    int count = UNIT_FACTORS.length;
    for (int i = 0; i < count; i++) {
      if (valueAsDouble / UNIT_FACTORS[i] >= 1) {
        // For example, 1536 gives 1.5 with the KB label. fragment must take one number and one
        // string.
        return String.format(fragment, valueAsDouble / UNIT_FACTORS[i], labels[i]);
      }
    }

    // This is reached only when value is less than 1.
    return "<unknown> bytes";
  }

  /**
   * Format a duration given in milliseconds
   *
   * @param durationInMilliseconds duration in milliseconds
   * @return formatted duration, if duration is unknown (0 or less) then "0:00" returned
   */
  public static String formatDurationMillis(int durationInMilliseconds) {
    // Integer division truncates, so 1999 ms counts as 1 second.
    return formatDuration(durationInMilliseconds / 1000);
  }
}
