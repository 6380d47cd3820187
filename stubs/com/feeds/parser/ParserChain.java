/*
 * Replacement for the XML path-rule parser library's parser, which no registry serves. It reads
 * the document with the platform's namespace-aware pull parser and calls each rule whose location
 * path equals the current element's whole path: TAG rules at the start (true) and end (false) of
 * the element, ATTRIBUTE rules at its start once per attribute name in order (null when absent),
 * CHARACTER rules at its end with its own text when it has any. Rules of one path run in the order
 * they were given. The stream is not closed.
 */
package com.feeds.parser;

import android.util.Xml;

import com.b.a.a.c;
import com.feeds.parser.elements.ElementParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ParserChain<T> {
    private final Map<String, List<ElementParser<T>>> rules = new HashMap<>();
    private volatile boolean stopped;

    @SafeVarargs
    public ParserChain(ElementParser<T>... rules) {
        for (ElementParser<T> rule : rules) {
            this.rules.computeIfAbsent(rule.a() + rule.b(), key -> new ArrayList<>()).add(rule);
        }
    }

    /** Ends a parse running on another thread after the current event; parse then returns. */
    public void stop() {
        stopped = true;
    }

    public void parse(InputStream in, T userObject) throws ParseException {
        StringBuilder path = new StringBuilder();
        Deque<Integer> parentLengths = new ArrayDeque<>();
        Deque<StringBuilder> texts = new ArrayDeque<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT && !stopped; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    parentLengths.push(path.length());
                    texts.push(new StringBuilder());
                    path.append('/').append(parser.getNamespace().isEmpty() ? "" : "[" + parser.getNamespace() + "]")
                            .append(parser.getName());
                    String at = path.toString();
                    for (ElementParser<T> rule : rulesFor(c.TAG, at)) {
                        rule.a(true, userObject);
                    }
                    for (ElementParser<T> rule : rulesFor(c.ATTRIBUTE, at)) {
                        String[] names = rule.c();
                        for (int i = 0; i < names.length; i++) {
                            rule.a(i, attribute(parser, names[i]), userObject);
                        }
                    }
                } else if (event == XmlPullParser.TEXT && !texts.isEmpty()) {
                    texts.peek().append(parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    String at = path.toString();
                    String text = texts.pop().toString();
                    if (!text.isEmpty()) {
                        for (ElementParser<T> rule : rulesFor(c.CHARACTER, at)) {
                            rule.a(text, userObject);
                        }
                    }
                    for (ElementParser<T> rule : rulesFor(c.TAG, at)) {
                        rule.a(false, userObject);
                    }
                    path.setLength(parentLengths.pop());
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new ParseException(e);
        }
    }

    private List<ElementParser<T>> rulesFor(c type, String path) {
        List<ElementParser<T>> found = rules.get(type + path);
        return found != null ? found : Collections.<ElementParser<T>>emptyList();
    }

    /** "name" or "[namespace-uri]name". */
    private static String attribute(XmlPullParser parser, String name) {
        if (name.startsWith("[")) {
            int end = name.indexOf(']');
            return parser.getAttributeValue(name.substring(1, end), name.substring(end + 1));
        }
        return parser.getAttributeValue(null, name);
    }
}
