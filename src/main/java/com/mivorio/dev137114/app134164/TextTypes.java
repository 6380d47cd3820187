/*
 * A fixed, shared list; Arrays.asList allows set but not add or remove.
 */
package com.mivorio.dev137114.app134164;

import java.util.Arrays;
import java.util.List;

/**
 * Content types of text documents, which are no audio stream.
 */
final class TextTypes {
    static final List<String> types = Arrays.asList("text/plain", "text/xml", "application/xml", "application/json",
            "application/rss+xml");
}
