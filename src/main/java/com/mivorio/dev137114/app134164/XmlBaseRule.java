/*
 * Stores the first attribute value as the entry's xmlbase, ignoring null. Case 0 falls through to
 * the return in default, and other indexes do nothing.
 */
package com.mivorio.dev137114.app134164;

final class XmlBaseRule extends com.b.a.a.a {
    final AtomParser parser;

    XmlBaseRule(AtomParser parser, com.b.a.a.c type, String path, String... attributes) {
        super(type, path, attributes);
        this.parser = parser;
        return;
    }

    @Override
    public final void a(int index, String value, Object userObject) {
        FeedEntry2 entry = ((FeedEntry2) userObject);
        switch(index) {
            case 0: {
                if(value != null) {
                    entry.setValue("xmlbase", value);
                }
            }

            default: {
                return;
            }
        }
    }
}
