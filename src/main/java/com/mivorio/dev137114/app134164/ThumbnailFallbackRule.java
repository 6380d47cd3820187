/*
 * Sets thumb from a thumbnail url under the media namespace spelled without its trailing slash, as
 * registered by addMediaRules.
 */
package com.mivorio.dev137114.app134164;

final class ThumbnailFallbackRule extends com.b.a.a.a {
    final BaseRssParser parent;

    ThumbnailFallbackRule(BaseRssParser parent, com.b.a.a.c type, String path, String... attributes) {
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
