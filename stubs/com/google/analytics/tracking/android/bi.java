/*
 * Stand-in for the Google Analytics v3 SDK's Tracker class (ProGuard name "bi"), which no registry
 * serves. It sends nothing: set() keeps the field, send() drops the hit.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class bi {
    private final Map<String, String> fields = new HashMap<String, String>();

    /** set(key, value) */
    public void a(String key, String value) {
        fields.put(key, value);
    }

    /** send(hit): a stand-in has nowhere to send it. */
    public void a(Map<String, String> hit) {
    }
}
