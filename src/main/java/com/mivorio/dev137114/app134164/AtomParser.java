/*
 * Supplies BaseRssParser with Atom 1.0 paths, where each step is the namespace in brackets
 * followed by the local name; for example, an entry's title is /[ns]feed/[ns]entry/[ns]title.
 * getPaths maps the field keys to entry children: guid from id, description from summary, pubdate
 * from published, the rest by name. ITEM maps to the entry path itself. addRules adds the
 * attribute rules for links and for xml:base.
 */
package com.mivorio.dev137114.app134164;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Atom 1.0 entry layout. Links are attributes, so LinkRule reads them; xml:base of the feed and
 * of each entry resolves relative links.
 */
public final class AtomParser extends BaseRssParser {
    /**
     * The namespace step prefix in the path syntax the rules match.
     */
    private static final String ATOM = "[http://www.w3.org/2005/Atom]";
    private static final String XML_BASE = "[http://www.w3.org/XML/1998/namespace]base";

    @Override
    public final Map<String, String> getPaths() {
        String item = getItemPath();
        Map<String, String> paths = new HashMap<>();
        paths.put("title", item + "/" + ATOM + "title");
        paths.put("guid", item + "/" + ATOM + "id");
        paths.put("description", item + "/" + ATOM + "summary");
        paths.put("content", item + "/" + ATOM + "content");
        paths.put("pubdate", item + "/" + ATOM + "published");
        paths.put("updated", item + "/" + ATOM + "updated");
        paths.put("ITEM", item);
        return paths;
    }

    @Override
    public final void addRules(ArrayList<com.b.a.a.b<FeedEntry2>> rules) {
        // Reads the rel, type and href attributes of each link element under an entry.
        rules.add(new LinkRule(this, com.b.a.a.c.ATTRIBUTE, getItemPath() + "/" + ATOM + "link", "rel", "type", "href"));
        // The entry path has no extra step because xml:base is an attribute of the entry element
        // itself.
        rules.add(new XmlBaseRule(this, com.b.a.a.c.ATTRIBUTE, getItemPath(), XML_BASE));
        rules.add(new FeedXmlBaseRule(this, com.b.a.a.c.ATTRIBUTE, "/" + ATOM + "feed", XML_BASE));
    }

    @Override
    public final String getItemPath() {
        return "/" + ATOM + "feed/" + ATOM + "entry";
    }
}
