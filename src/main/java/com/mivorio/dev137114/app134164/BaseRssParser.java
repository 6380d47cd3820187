/*
 * Base for feed format parsers: a subclass supplies the item path and a map of field paths, and
 * the shared methods append path-bound rules to the caller's list. Those rules copy thumbnail,
 * media, enclosure, link and media-group values into a FeedEntry2. Every rule path built here
 * starts from getItemPath, so one subclass override moves all of them, and bracketed segments put
 * a namespace before the element name. Rules are appended in the order written, and several of
 * them write the same thumb key.
 */
package com.mivorio.dev137114.app134164;

import java.util.ArrayList;
import java.util.Map;

abstract class BaseRssParser {
    BaseRssParser() {
        super();
        return;
    }

    public abstract Map<String, String> getPaths();

    /**
     * Default adds nothing; Rss20Parser overrides it with its channel image rule and an optional
     * media content rule.
     */
    public void addRules(ArrayList<com.b.a.a.b<FeedEntry2>> rules) {
        return;
    }

    /**
     * includeMediaContent adds MediaImageRule for media content, and includeGroupThumbnail adds
     * GroupThumbnailRule on the group path; every other rule here is always added.
     */
    public void addMediaRules(ArrayList<com.b.a.a.b<FeedEntry2>> rules, boolean includeGroupThumbnail, boolean includeMediaContent) {
        rules.add(new ThumbnailRule(this, com.b.a.a.c.ATTRIBUTE, this.getItemPath() + "/[http://search.yahoo.com/mrss/]thumbnail", new String[]{"url"}));
        // Same element as the rule above, but with the namespace written without its trailing
        // slash.
        ThumbnailFallbackRule fallbackRule = new ThumbnailFallbackRule(this, com.b.a.a.c.ATTRIBUTE, this.getItemPath() + "/[http://search.yahoo.com/mrss]thumbnail", new String[]{"url"});
        rules.add(fallbackRule);
        ContentThumbnailRule contentThumbnailRule = new ContentThumbnailRule(this, com.b.a.a.c.ATTRIBUTE, this.getItemPath() + "/[http://search.yahoo.com/mrss/]content/[http://search.yahoo.com/mrss/]thumbnail", new String[]{"url"});
        rules.add(contentThumbnailRule);
        new StringBuilder("Enclosure rule: ").append(this.getItemPath()).append("/enclosure ").toString();
        EnclosureRule enclosureRule = new EnclosureRule(this, com.b.a.a.c.ATTRIBUTE, this.getItemPath() + "/enclosure", new String[]{"type", "url", "length"});
        rules.add(enclosureRule);
        if(includeMediaContent) {
            MediaImageRule mediaImageRule = new MediaImageRule(this, com.b.a.a.c.ATTRIBUTE, this.getItemPath() + "/[http://search.yahoo.com/mrss/]content", new String[]{"url", "type"});
            rules.add(mediaImageRule);
        }

        AtomLinkRule atomLinkRule = new AtomLinkRule(this, com.b.a.a.c.ATTRIBUTE, this.getItemPath() + "/[http://www.w3.org/2005/Atom]link", new String[]{"type", "rel", "href"});
        rules.add(atomLinkRule);
        // Both the image/url child and the image element's own text are mapped to thumb.
        EntryFieldsBuilder.addTextField(rules, "thumb", this.getItemPath() + "/image/url");
        EntryFieldsBuilder.addTextField(rules, "thumb", this.getItemPath() + "/image");
        if(includeGroupThumbnail) {
            GroupThumbnailRule groupThumbnailRule = new GroupThumbnailRule(this, com.b.a.a.c.ATTRIBUTE, this.getGroupPath() + "/[http://search.yahoo.com/mrss/]thumbnail", new String[]{"url"});
            rules.add(groupThumbnailRule);
        }

        return;
    }

    public abstract String getItemPath();

    public void addGroupRules(ArrayList<com.b.a.a.b<FeedEntry2>> rules) {
        GroupThumbnailFallbackRule groupThumbnailRule = new GroupThumbnailFallbackRule(this, com.b.a.a.c.ATTRIBUTE, this.getGroupPath() + "/[http://search.yahoo.com/mrss/]thumbnail", new String[]{"url"});
        rules.add(groupThumbnailRule);
        MediaGroupContentRule groupContentRule = new MediaGroupContentRule(this, com.b.a.a.c.ATTRIBUTE, this.getGroupPath() + "/[http://search.yahoo.com/mrss/]content", new String[]{"url", "[http://gdata.youtube.com/schemas/2007]format"});
        rules.add(groupContentRule);
        EntryFieldsBuilder.addTextField(rules, "updated", this.getGroupPath() + "/[http://gdata.youtube.com/schemas/2007]uploaded");
        EntryFieldsBuilder.addTextField(rules, "description", this.getGroupPath() + "/[http://search.yahoo.com/mrss/]description");
        return;
    }

    /**
     * For Rss20Parser this yields /rss/channel/item followed by the media group segment.
     */
    public String getGroupPath() {
        return this.getItemPath() + "/[http://search.yahoo.com/mrss/]group";
    }
}
