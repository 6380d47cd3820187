/*
 * Replacement for the obfuscated XML path-rule parser library the feed rules extend (its rule
 * type, ProGuard name "c"), which no registry serves: what a rule is called for.
 */
package com.b.a.a;

public enum c {
    TAG, ATTRIBUTE, CHARACTER
}
