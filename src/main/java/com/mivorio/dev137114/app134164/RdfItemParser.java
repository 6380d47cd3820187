/*
 * Gives BaseRssParser the element paths of RSS 0.90 feeds. Each step of a path is a bracketed
 * namespace followed by a local name. getPaths maps title and link to paths, and ITEM to the item
 * element itself.
 */
package com.mivorio.dev137114.app134164;

import java.util.HashMap;
import java.util.Map;

/**
 * RSS 0.90 (RDF) item layout: title and link of the items under rdf:RDF.
 */
public final class RdfItemParser extends BaseRssParser {
    private static final String RSS090 = "[http://my.netscape.com/rdf/simple/0.9/]";

    @Override
    public final Map<String, String> getPaths() {
        String item = getItemPath();
        Map<String, String> paths = new HashMap<>();
        paths.put("title", item + "/" + RSS090 + "title");
        paths.put("link", item + "/" + RSS090 + "link");
        paths.put("ITEM", item);
        return paths;
    }

    @Override
    public final String getItemPath() {
        // The items sit straight under RdfParser's shared rdf:RDF root, in the 0.90 namespace.
        return RdfParser.RDF + "/" + RSS090 + "item";
    }
}
