/*
 * Sets a 4096-byte buffer over the download stream and adds nothing else to BufferedInputStream.
 */
package com.mivorio.dev137114.app134164;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * Buffers the feed download under the stream that RssService reads the feed type from.
 */
final class BufferedFeedStream extends BufferedInputStream {
    BufferedFeedStream(InputStream in) {
        super(in, 4096);
    }
}
