/*
 * Replacement for the obfuscated XML path-rule parser library (its default rule, ProGuard name
 * "a"), which no registry serves: a rule for one type and one location path, with handlers that do
 * nothing until a rule overrides them.
 */
package com.b.a.a;

public abstract class a<T> implements b<T> {
    private final c type;
    private final String path;
    private final String[] attributeNames;

    public a(c type, String locationPath, String... attributeNames) {
        this.type = type;
        this.path = locationPath;
        this.attributeNames = attributeNames;
    }

    @Override
    public c a() {
        return type;
    }

    @Override
    public String b() {
        return path;
    }

    @Override
    public String[] c() {
        return attributeNames;
    }

    @Override
    public void a(boolean isStartTag, Object userObject) {
    }

    @Override
    public void a(int index, String value, Object userObject) {
    }

    @Override
    public void a(String text, Object userObject) {
    }
}
