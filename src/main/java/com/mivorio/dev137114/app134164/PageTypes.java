/*
 * Fixed-size list of HTML and XHTML content types to compare a response's type against.
 */
package com.mivorio.dev137114.app134164;

import java.util.Arrays;
import java.util.List;

/**
 * Content types of web pages, which are no audio stream.
 */
final class PageTypes {
    static final List<String> types = Arrays.asList("text/html", "application/xhtml+xml");
}
