/*
 * Sets the entry's thumb from a thumbnail url in an item's media group. addGroupRules registers it
 * alongside the GroupThumbnailRule that addMediaRules can add for the same path.
 */
package com.mivorio.dev137114.app134164;

final class GroupThumbnailFallbackRule extends com.b.a.a.a {
    final BaseRssParser parent;

    GroupThumbnailFallbackRule(BaseRssParser parent, com.b.a.a.c type, String path, String... attributes) {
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
