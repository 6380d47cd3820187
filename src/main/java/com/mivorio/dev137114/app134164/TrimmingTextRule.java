/*
 * Stores an element's text under the key given at construction after stripping leading whitespace;
 * trailing whitespace stays.
 */
package com.mivorio.dev137114.app134164;

final class TrimmingTextRule extends com.b.a.a.a {
    final String key;

    TrimmingTextRule(com.b.a.a.c type, String path, String[] attributes, String key) {
        super(type, path, attributes);
        this.key = key;
        return;
    }

    @Override
    public final void a(String text, Object userObject) {
        ((FeedEntry2) userObject).setValue(this.key, text.replaceAll("^\\s+", ""));
        return;
    }
}
