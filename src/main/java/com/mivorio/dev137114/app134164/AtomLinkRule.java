/*
 * Turns the type, rel and href attributes of an Atom link on a feed item into entry values. An
 * image-typed enclosure link becomes both media_link and thumb. An HTML or untyped link whose rel
 * is self, alternate or missing becomes the entry's link. Type and rel are kept in fields so the
 * decision can be made when the href arrives.
 */
package com.mivorio.dev137114.app134164;

final class AtomLinkRule extends com.b.a.a.a {
    private String href;
    final BaseRssParser parent;
    private String rel;
    private String type;

    AtomLinkRule(BaseRssParser parent, com.b.a.a.c ruleType, String path, String... attributes) {
        super(ruleType, path, attributes);
        this.type = "";
        this.rel = "";
        this.href = "";
        this.parent = parent;
        return;
    }

    @Override
    public final void a(int index, String value, Object userObject) {
        // Indexes 0, 1 and 2 hold type, rel and href, in the order BaseRssParser registers those
        // names; only the href step writes to the entry.
        FeedEntry2 entry = ((FeedEntry2) userObject);
        switch(index) {
            case 0: {
                this.type = value;
                break;
            }

            case 1: {
                this.rel = value;
                break;
            }

            case 2: {
                this.href = value;
                new StringBuilder(" Thumbnail link href: ").append(this.href).toString();
                if((this.type != null) && (this.type.indexOf("image") != -1)) {
                    if((this.rel != null) && (this.rel.equals("enclosure"))) {
                        new StringBuilder("Media: ").append(this.href).toString();
                        entry.setValue("media_link", this.href);
                        entry.setValue("thumb", this.href);
                    }
                }

                // A non-null type other than text/html stops here, so type "image/jpeg" with rel
                // "enclosure" sets media_link and thumb but never link.
                if((this.type != null) && (!this.type.equals("text/html"))) {
                    break;
                }

                new StringBuilder("href time rel: ").append(this.rel).append(" Value is: ").append(value).toString();
                if((this.rel == null) || (this.rel.equals("self")) || (this.rel.equals("alternate"))) {
                    entry.setValue("link", value);
                }

                break;
            }
        }

        return;
    }
}
