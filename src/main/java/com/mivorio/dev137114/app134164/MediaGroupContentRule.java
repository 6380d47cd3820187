/*
 * Sets media_link from a media group content url when its format attribute is exactly "5";
 * addGroupRules registers it with url first and format second.
 */
package com.mivorio.dev137114.app134164;

final class MediaGroupContentRule extends com.b.a.a.a {
    private String format;
    final BaseRssParser parent;
    private String url;

    MediaGroupContentRule(BaseRssParser parent, com.b.a.a.c type, String path, String... attributes) {
        super(type, path, attributes);
        this.url = "";
        this.format = "";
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
                this.format = value;
                // A null format or any other value leaves media_link unchanged; the stored url
                // stays until the next index 0 replaces it.
                if((this.format != null) && (this.format.equals("5"))) {
                    entry.setValue("media_link", this.url);
                }

                break;
            }
        }

        return;
    }
}
