/*
 * Builds the parse rules for one feed item. Each field path the parser knows becomes a
 * TrimmingTextRule that targets the matching column, and the item path gets an EntrySaver rule
 * bound to this builder. The parser's own rules follow, then either group rules or media rules.
 */
package com.mivorio.dev137114.app134164;

import java.util.ArrayList;
import java.util.Map;

public final class EntryFieldsBuilder {
	/**
	 * The empty String array passes no extra paths to the rule.
	 */
	public static void addTextField(ArrayList<com.b.a.a.b<FeedEntry2>> rules, String dbColumn, String path) {
		rules.add(new TrimmingTextRule(com.b.a.a.c.CHARACTER, path, new String[0], dbColumn));
	}
	
	/**
	 * Fields missing from the parser's path map get no rule, so only mapped columns are filled.
	 */
	public final void addItemFields(ArrayList<com.b.a.a.b<FeedEntry2>> rules, BaseRssParser parser, boolean isMedia, boolean isGroup, boolean isMediaGroup) {
		Map<String,String> paths = parser.getPaths();
		
		String path = paths.get("title");
		if (path != null) {
			addTextField(rules, "title", path);
		}
		path = paths.get("guid");
		if (path != null) {
			addTextField(rules, "guid", path);
		}
		path = paths.get("link");
		if (path != null) {
			addTextField(rules, "link", path);
		}
		path = paths.get("description");
		if (path != null) {
			addTextField(rules, "description", path);
		}
		path = paths.get("content");
		if (path != null) {
			addTextField(rules, "content", path);
		}
		path = paths.get("pubdate");
		if (path != null) {
			addTextField(rules, "pubdate", path);
		}
		path = paths.get("updated");
		if (path != null) {
			addTextField(rules, "updated", path);
		}
		path = paths.get("encoded");
		if (path != null) {
			addTextField(rules, "encoded", path);
		}
		path = paths.get("ITEM");
		if (path != null) {
			rules.add(new EntrySaver(this, com.b.a.a.c.TAG, path));
		}
		parser.addRules(rules);
		// Group wins over media: when isGroup is true no media rules are added, so the !isGroup
		// argument below is always true.
		if (isGroup) {
			parser.addGroupRules(rules);
		} else if (isMedia) { 
			parser.addMediaRules(rules, !isGroup, isMediaGroup);
		}
	}

}
