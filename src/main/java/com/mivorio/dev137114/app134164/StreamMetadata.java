/*
 * An immutable value built only by parse or taken from the single empty instance. The six numbers
 * sit in one array in page order, and the title is kept apart.
 */
package com.mivorio.dev137114.app134164;

/**
 * A SHOUTcast station's status page (/7.html): the comma list currentlisteners, streamstatus,
 * peaklisteners, maxlisteners, uniquelisteners, bitrate, songtitle.
 */
public final class StreamMetadata {
    /**
     * All six numbers are zero.
     */
    private static final StreamMetadata EMPTY = new StreamMetadata(new int[6], "");

    private final int[] numbers;
    private final String songTitle;

    private StreamMetadata(int[] numbers, String songTitle) {
        this.numbers = numbers;
        this.songTitle = songTitle;
    }

    /** The one empty instance; callers compare with it by identity. */
    public static StreamMetadata empty() {
        return EMPTY;
    }

    /** Parses the page's text (tags removed); null when it is not in the comma form. */
    static StreamMetadata parse(String text) {
        // The limit of 7 keeps commas inside the title, so 12,1,40,100,30,128,Song, Live gives the
        // title Song, Live. With fewer than seven fields, the text is not a status page.
        String[] fields = text.trim().split(",", 7);
        if (fields.length < 7) {
            return null;
        }
        int[] numbers = new int[6];
        try {
            // Any field that is not an integer, including an empty one, rejects the whole page
            // rather than leaving a zero.
            for (int i = 0; i < 6; i++) {
                numbers[i] = Integer.parseInt(fields[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return new StreamMetadata(numbers, fields[6].trim());
    }

    public int getCurrentListeners() {
        return numbers[0];
    }

    /** 1 while the station is on the air, 0 when it is off. */
    public int getStreamStatus() {
        return numbers[1];
    }

    public int getPeakListeners() {
        return numbers[2];
    }

    public int getMaxListeners() {
        return numbers[3];
    }

    public int getUniqueListeners() {
        return numbers[4];
    }

    /** In kbit/s. */
    public int getBitrate() {
        return numbers[5];
    }

    public String getSongTitle() {
        return songTitle;
    }
}
