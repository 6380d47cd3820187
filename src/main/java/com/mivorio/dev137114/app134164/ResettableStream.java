/*
 * Only skip is changed; it loops until n bytes are passed or the stream ends, and every other call
 * goes straight to the wrapped stream.
 */
package com.mivorio.dev137114.app134164;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An image download for BitmapFactory: skip goes on until it has skipped the bytes asked for or the
 * stream ends, as the decoder expects; a network stream's skip may skip fewer.
 */
final class ResettableStream extends FilterInputStream {
    ResettableStream(InputStream in) {
        super(in);
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = 0;
        while (skipped < n) {
            long step = in.skip(n - skipped);
            // A zero skip reads one byte instead, and only the end of the stream stops the loop.
            // For example, with n=10, skips of 4 and then 0, one byte read, then a skip of 5 give
            // 10.
            if (step == 0) {
                if (read() < 0) {
                    break;
                }
                step = 1;
            }
            skipped += step;
        }
        return skipped;
    }
}
