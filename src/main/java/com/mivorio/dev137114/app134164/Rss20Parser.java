/*
 * Describes RSS 2.0 feeds. Items live at /rss/channel/item, getPaths maps entry keys such as
 * title, link and pubdate to their element paths, and addRules adds the channel image and, when
 * requested, the media content rule.
 */
package com.mivorio.dev137114.app134164;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class Rss20Parser extends BaseRssParser {
    private boolean includeMedia;

    public Rss20Parser(boolean includeMedia) {
        super();
        this.includeMedia = false;
        this.includeMedia = includeMedia;
        return;
    }

    @Override
    public final Map<String, String> getPaths() {
        // The ITEM key holds the item element itself; encoded points at the content module's
        // encoded element.
        Map<String, String> paths = new HashMap<>();
        paths.put("title", "/rss/channel/item/title");
        paths.put("link", "/rss/channel/item/link");
        paths.put("guid", "/rss/channel/item/guid");
        paths.put("description", "/rss/channel/item/description");
        paths.put("pubdate", "/rss/channel/item/pubDate");
        paths.put("encoded", "/rss/channel/item/[http://purl.org/rss/1.0/modules/content/]encoded");
        paths.put("ITEM", "/rss/channel/item");
        return paths;
    }

    @Override
    public final void addRules(ArrayList<com.b.a.a.b<FeedEntry2>> rules) {
        // The channel image url is stored under channel_image.
        EntryFieldsBuilder.addTextField(rules, "channel_image", "/rss/channel/image/url");
        new StringBuilder("RSS20Entries addExtraRules: ").append(this.includeMedia).toString();
        // includeMedia is fixed at construction and only gates MediaContentRule.
        if(this.includeMedia) {
            MediaContentRule mediaRule = new MediaContentRule(this, com.b.a.a.c.ATTRIBUTE, "/rss/channel/item/[http://search.yahoo.com/mrss/]content", new String[]{"url", "type"});
            rules.add(mediaRule);
        }

        return;
    }

    @Override
    public final String getItemPath() {
        return "/rss/channel/item";
    }
}
