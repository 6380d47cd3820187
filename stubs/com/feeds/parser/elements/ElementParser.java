/*
 * Replacement for the XML path-rule parser library's rule interface, which no registry serves.
 * A rule names its type, its location path ("/rss/channel/item/title"; a namespaced step is
 * "/[namespace-uri]local-name") and, for attribute rules, the attribute names it reads.
 */
package com.feeds.parser.elements;

import com.b.a.a.c;

public interface ElementParser<T> {
    c a();

    String b();

    String[] c();

    /** TAG rules: the element at the path starts (true) or ends (false). */
    void a(boolean isStartTag, Object userObject);

    /** ATTRIBUTE rules: the value (null when absent) of attribute index of the element at the path. */
    void a(int index, String value, Object userObject);

    /** CHARACTER rules: the text of the element at the path. */
    void a(String text, Object userObject);
}
