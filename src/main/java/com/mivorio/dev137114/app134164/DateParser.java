/*
 * Turns feed date texts into Date by trying a fixed list of patterns in turn, and writes dates
 * back in one UTC form.
 */
package com.mivorio.dev137114.app134164;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the dates that feeds carry (RFC 822 as in RSS, ISO 8601 as in Atom and dc:date) and the
 * app's own stored form, which sorts as text.
 */
final class DateParser {
    private static final String STORED = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * Longer patterns come before their own prefixes, such as yyyy-MM-dd, because parse(String)
     * accepts text left over after a match and would otherwise drop the time part.
     */
    private static final String[] FORMATS = {
        STORED,
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd'T'HH:mmXXX",
        "yyyy-MM-dd",
        "EEE, dd MMM yyyy HH:mm:ss Z",
        "EEE, dd MMM yyyy HH:mm:ss zzz",
        "EEE, dd MMM yyyy HH:mm Z",
        "EEE, dd MMM yyyy HH:mm zzz",
        "dd MMM yyyy HH:mm:ss Z",
        "dd MMM yyyy HH:mm:ss zzz",
        "EEE, dd MMM yyyy",
        "dd MMM yyyy",
    };

    /**
     * The date, or null when the text is in none of the known forms.
     */
    static Date parse(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        for (String pattern : FORMATS) {
            // A new format is made for each pattern and call, since SimpleDateFormat is not
            // thread-safe; Locale.US lets English day and month names parse on any device.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            // Texts that carry no zone, such as a bare yyyy-MM-dd, are read as UTC.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(trimmed);
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }

    /**
     * Now, in the stored form.
     */
    static String getCurrentDate() {
        return format(new Date());
    }

    static String format(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(STORED, Locale.US);
        // The 'Z' in the pattern is a literal letter, so the zone must be UTC for the text to be
        // true.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /**
     * "5 min. ago", "Yesterday", "Mar 3" and the like.
     */
    static String formatRelative(Date date, Date now) {
        return DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }
}
