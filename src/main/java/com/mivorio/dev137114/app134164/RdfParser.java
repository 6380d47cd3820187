/*
 * Gives BaseRssParser the element paths of RSS 1.0 feeds. Each step of a path is a bracketed
 * namespace followed by a local name. The item path serves as ITEM and as the prefix of each
 * field's path.
 */
package com.mivorio.dev137114.app134164;

import java.util.HashMap;
import java.util.Map;

/**
 * RSS 1.0 (RDF) item layout: the items sit beside the channel under rdf:RDF, and dc:date is the
 * item's date.
 */
public final class RdfParser extends BaseRssParser {
    /**
     * The root path, shared with RdfItemParser, whose 0.90 items sit under the same root.
     */
    static final String RDF = "/[http://www.w3.org/1999/02/22-rdf-syntax-ns#]RDF";
    private static final String RSS1 = "[http://purl.org/rss/1.0/]";

    @Override
    public final Map<String, String> getPaths() {
        String item = getItemPath();
        Map<String, String> paths = new HashMap<>();
        paths.put("title", item + "/" + RSS1 + "title");
        paths.put("link", item + "/" + RSS1 + "link");
        paths.put("description", item + "/" + RSS1 + "description");
        // The date comes from the Dublin Core date element, since RSS 1.0 items carry no pubDate
        // of their own.
        paths.put("pubdate", item + "/[http://purl.org/dc/elements/1.1/]date");
        // Full content comes from content:encoded, which is kept apart from the plain description.
        paths.put("encoded", item + "/[http://purl.org/rss/1.0/modules/content/]encoded");
        paths.put("ITEM", item);
        return paths;
    }

    @Override
    public final String getItemPath() {
        return RDF + "/" + RSS1 + "item";
    }
}
