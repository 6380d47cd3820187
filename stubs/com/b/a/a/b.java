/*
 * Replacement for the obfuscated XML path-rule parser library (its rule type, ProGuard name "b"),
 * which no registry serves. The feed code keeps its rules in lists of this type and hands them to
 * ParserChain as ElementParsers.
 */
package com.b.a.a;

import com.feeds.parser.elements.ElementParser;

public interface b<T> extends ElementParser<T> {
}
