/*
 * Uses an image-typed media content url as the entry's media link and, when no thumbnail is set
 * yet, as its thumb; addMediaRules registers it with url before type.
 */
package com.mivorio.dev137114.app134164;

final class MediaImageRule extends com.b.a.a.a {
    private String type;
    final BaseRssParser parent;
    private String url;

    MediaImageRule(BaseRssParser parent, com.b.a.a.c ruleType, String path, String... attributes) {
        super(ruleType, path, attributes);
        this.url = "";
        this.type = "";
        this.parent = parent;
        return;
    }

    @Override
    public final void a(int index, String value, Object userObject) {
        FeedEntry2 entry = ((FeedEntry2) userObject);
        switch(index) {
            case 0: {
                this.url = value;
                break;
            }

            case 1: {
                this.type = value;
                if((this.type != null) && (this.type.indexOf("image") != -1)) {
                    new StringBuilder("Media Content link: THUMB ").append(this.url).toString();
                    // Only an empty-string thumb is replaced, so a null or filled thumb stays;
                    // media_link is overwritten either way.
                    if("".equals(entry.thumb)) {
                        entry.setValue("thumb", this.url);
                    }

                    entry.setValue("media_link", this.url);
                }

                break;
            }
        }

        return;
    }
}
