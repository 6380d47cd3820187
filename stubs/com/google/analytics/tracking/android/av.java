/*
 * Stand-in for the Google Analytics v3 SDK's MapBuilder class (ProGuard name "av"), which no
 * registry serves. It builds the hit's parameter map; nothing is sent.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class av {
    private final Map<String, String> params = new HashMap<String, String>();

    /** createAppView() */
    public static av b() {
        av builder = new av();
        builder.params.put("&t", "appview");
        return builder;
    }

    /** createEvent(category, action, label, value) */
    public static av a(String category, String action, String label, Long value) {
        av builder = new av();
        builder.params.put("&t", "event");
        builder.params.put("&ec", category);
        builder.params.put("&ea", action);
        builder.params.put("&el", label);
        builder.params.put("&ev", value == null ? null : value.toString());
        return builder;
    }

    /** build() */
    public Map<String, String> a() {
        return new HashMap<String, String>(params);
    }
}
