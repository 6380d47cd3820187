/*
 * Reads an item's enclosure attributes and uses the url as the entry thumbnail when the enclosure
 * type contains "image". The length attribute and any other index are ignored.
 */
package com.mivorio.dev137114.app134164;

final class EnclosureRule extends com.b.a.a.a {
    private String linkType;
    final BaseRssParser parent;
    private String url;

    EnclosureRule(BaseRssParser parent, com.b.a.a.c type, String path, String... attributes) {
        super(type, path, attributes);
        this.linkType = "";
        this.url = "";
        this.parent = parent;
        return;
    }

    @Override
    public final void a(int index, String value, Object userObject) {
        FeedEntry2 entry = ((FeedEntry2) userObject);
        new StringBuilder("handleParsedAttribute: ").append(index).toString();
        // BaseRssParser registers type, url and length in that order, so the type is stored before
        // the url is checked; for example, type "image/png" with url "a.png" sets thumb to
        // "a.png", while "audio/mpeg" sets nothing.
        switch(index) {
            case 0: {
                this.linkType = value;
                new StringBuilder("link type: ").append(this.linkType).toString();
                break;
            }

            case 1: {
                this.url = value;
                new StringBuilder("image enclosure url: ").append(this.url).toString();
                new StringBuilder("image enclosure type: ").append(this.linkType).toString();
                if((this.linkType != null) && (this.linkType.indexOf("image") != -1)) {
                    entry.setValue("thumb", this.url);
                }

                break;
            }

            default: {
                new StringBuilder("link value: ").append(value).toString();
                break;
            }
        }

        return;
    }
}
