/*
 * Sets the entry's media_link from an item's media content url when that element's type contains
 * "image". Rss20Parser adds this rule only when built with includeMedia.
 */
package com.mivorio.dev137114.app134164;

final class MediaContentRule extends com.b.a.a.a {
    final Rss20Parser parent;
    private String type;
    private String url;

    MediaContentRule(Rss20Parser parent, com.b.a.a.c ruleType, String path, String... attributes) {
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
                new StringBuilder("Media Content link: MEDIA_LINK ").append(this.url).toString();
                break;
            }

            // It is registered with url before type, so the url is stored first; for example, url
            // "p.jpg" with type "image/jpeg" sets media_link, while "video/mp4" sets nothing.
            case 1: {
                this.type = value;
                new StringBuilder("Media Content link: MEDIA_LINK type ").append(this.type).toString();
                if((this.type != null) && (this.type.indexOf("image") != -1)) {
                    entry.setValue("media_link", this.url);
                }

                break;
            }
        }

        return;
    }
}
