/*
 * Holds lowercase content types with no parameters, the form that matchesContentType compares.
 */
package com.mivorio.dev137114.app134164;

import java.util.Arrays;
import java.util.List;

/**
 * Content types of documents and archives, which are no audio stream.
 */
final class FileTypes {
    static final List<String> types = Arrays.asList("application/pdf", "application/zip");
}
