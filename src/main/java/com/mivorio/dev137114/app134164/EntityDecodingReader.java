/*
 * Each read() call pulls characters from the wrapped reader and passes them, with both buffers, to
 * the current ReadState, which returns the next state. Characters buffered in outputBuffer are
 * handed out one per call in a flushing state before any more input is read. read(char[], int,
 * int) is built on repeated read() calls, so both methods share the same state and buffers.
 */
package com.mivorio.dev137114.app134164;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * A {@link FilterReader} subclass that decodes character entities
 * (those starting with an ampersand) read from the underlying reader.
 */
public final class EntityDecodingReader extends FilterReader {
    /**
     * State and both buffers persist across calls, so a partly read entity carries over from one
     * read() call to the next.
     */
    private ReadState state = ReadState.NORMAL;
    private CharQueue entityBuffer = new CharQueue(32);
    private CharQueue outputBuffer = new CharQueue(32);
    
    public EntityDecodingReader(Reader in) {
        super(in);
    }

    @Override
    public final int read() throws IOException {
        int next = -1;
        while (true) {
            if (state == ReadState.FLUSHING_WITHIN_AMP) {
                // When a lone '&' is all that remains, it is left in the buffer and the state
                // becomes IN_AMP rather than being returned, so that ampersand starts the next
                // entity.
                if (outputBuffer.size == 1) {
                    if (outputBuffer.peek() == '&') {
                        state = ReadState.IN_AMP;
                    } else {
                        return outputBuffer.poll();
                    }
                } else {
                    if (outputBuffer.size > 0) {
                        return outputBuffer.poll();
                    } else {
                        state = ReadState.NORMAL;
                    }
                }
            } else if (state == ReadState.FLUSHING) {
                if (outputBuffer.size > 0) {
                    return outputBuffer.poll();
                } else {
                    state = ReadState.NORMAL;
                }
            }
            
            next = in.read();
            ReadState newState;
            if (next != -1) {
                newState = state.process((char)next, entityBuffer, outputBuffer);
            } else {
                // At end of input a partly read entity is flushed into outputBuffer; if anything
                // is buffered, the loop goes around to drain it before -1 is returned.
                if (state.needsFlush()) {
                    ReadState.flushEntity(outputBuffer);
                }
                newState = outputBuffer.size > 0 ? ReadState.FLUSHING : ReadState.NORMAL;
            }
            state = newState;
            if (state != ReadState.FLUSHING && state != ReadState.FLUSHING_WITHIN_AMP && !state.needsMoreInput()) {
                break;
            }
        }
        return next; 
    }

    @Override
    public final int read(char[] chars, int off, int len) throws IOException {
        int result = len;
        int ch = -1;
        for (int i = off; i < off + len; i++) {
            ch = read();
            // Example: with off 2 and len 5, if the input ends after three characters then i is 5
            // at the end, so result is 3.
            if (ch == -1) { result = i - off; break; }
            chars[i] = (char)ch;
        }
        // Returns -1 when no character was stored at the end of the input; a len of 0 reads nothing.
        if (result <= 0 && len > 0) {
            result = -1;
        }
        return result;
    }
}
