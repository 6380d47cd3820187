/*
 * Handles the link attributes for AtomParser: index 0 is kept as rel, 1 as type, and 2, the href,
 * decides the result. An untyped or text/html link with rel self, alternate or missing becomes the
 * entry link. An image-typed enclosure becomes both media_link and thumb.
 */
package com.mivorio.dev137114.app134164;

final class LinkRule extends com.b.a.a.a {
    private String href;
    final AtomParser parent;
    private String rel;
    private String type;

    LinkRule(AtomParser parent, com.b.a.a.c ruleType, String path, String... attributes) {
        super(ruleType, path, attributes);
        this.href = "";
        this.rel = "";
        this.type = "";
        this.parent = parent;
        return;
    }

    @Override
    public final void a(int index, String value, Object userObject) {
        FeedEntry2 entry = ((FeedEntry2) userObject);
        switch(index) {
            case 0: {
                this.rel = value;
                break;
            }

            case 2: {
                this.href = value;
                // Both checks run for each href, unlike in AtomLinkRule. For example, type null
                // with rel "self" sets link, while type "image/png" with rel "enclosure" sets only
                // media_link and thumb.
                if((this.type == null) || (this.type.equals("text/html"))) {
                    if((this.rel == null) || (this.rel.equals("self")) || (this.rel.equals("alternate"))) {
                        entry.setValue("link", value);
                    }
                }

                if((this.type != null) && (this.type.indexOf("image") != -1)) {
                    if((this.rel != null) && (this.rel.equals("enclosure"))) {
                        new StringBuilder("Media: ").append(value).toString();
                        entry.setValue("media_link", value);
                        entry.setValue("thumb", value);
                    }
                }

                break;
            }

            case 1: {
                this.type = value;
                break;
            }
        }

        return;
    }
}
