/*
 * Sets the entry's thumb from the url of an item's direct media thumbnail element; addMediaRules
 * always registers it.
 */
package com.mivorio.dev137114.app134164;

final class ThumbnailRule extends com.b.a.a.a {
    final BaseRssParser parent;

    ThumbnailRule(BaseRssParser parent, com.b.a.a.c type, String path, String... attributes) {
        super(type, path, attributes);
        this.parent = parent;
        return;
    }

    @Override
    public final void a(int index, String value, Object userObject) {
        ((FeedEntry2) userObject).setValue("thumb", value);
        return;
    }
}
