/*
 * Copies the url attribute of a thumbnail nested inside an item's media content element into the
 * entry's thumb value, for any attribute index.
 */
package com.mivorio.dev137114.app134164;

final class ContentThumbnailRule extends com.b.a.a.a {
    final BaseRssParser parent;

    ContentThumbnailRule(BaseRssParser parent, com.b.a.a.c type, String path, String... attributes) {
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
