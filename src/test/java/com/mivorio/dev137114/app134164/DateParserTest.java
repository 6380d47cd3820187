/*
 * Checks that DateParser reads the date forms that feeds use and that all of them give the same
 * instant: RFC 822 style with an offset or GMT, with or without the weekday, and ISO 8601 with or
 * without milliseconds. It also checks that DateParser's own formatted output reads back, and that
 * text it can't parse, or null, gives null.
 */
package com.mivorio.dev137114.app134164;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateParserTest {
    private static final long NOON = 1700049600000L; // 2023-11-15T12:00:00Z

    @Test
    public void readsFeedDatesInEachFormAndItsOwnStoredForm() {
        assertEquals(NOON, DateParser.parse("Wed, 15 Nov 2023 12:00:00 +0000").getTime());
        // 13:00 at +0100 is the same instant as 12:00 UTC.
        assertEquals(NOON, DateParser.parse("Wed, 15 Nov 2023 13:00:00 +0100").getTime());
        assertEquals(NOON, DateParser.parse("Wed, 15 Nov 2023 12:00:00 GMT").getTime());
        assertEquals(NOON, DateParser.parse("15 Nov 2023 12:00:00 +0000").getTime());
        assertEquals(NOON, DateParser.parse("2023-11-15T12:00:00Z").getTime());
        assertEquals(NOON, DateParser.parse("2023-11-15T14:00:00+02:00").getTime());
        assertEquals(NOON, DateParser.parse("2023-11-15T12:00:00.000Z").getTime());
        assertEquals(NOON, DateParser.parse(DateParser.format(new Date(NOON))).getTime());
        assertNull(DateParser.parse("yesterday"));
        assertNull(DateParser.parse(null));
    }

    @Test
    public void storedDatesSortAsText() {
        String earlier = DateParser.format(new Date(NOON));
        String later = DateParser.format(new Date(NOON + 1000));
        // Two stored strings one second apart compare in time order as plain text, so stored dates
        // can be sorted without parsing them.
        assertEquals(-1, Integer.signum(earlier.compareTo(later)));
    }
}
