/*
 * Weights chooser entries by history. Each entry restarts at weight 0, history records are matched
 * to entries by package name, and the list is then sorted in place by FeedEntry's natural order.
 */
package com.mivorio.dev137114.app134164;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ListRanker implements FeedUpdateListener {
    final ActivityChooserModel parent;
    private final Map<String, FeedEntry> weights;

    private ListRanker(ActivityChooserModel parent) {
        super();
        this.parent = parent;
        this.weights = new HashMap<>();
        return;
    }

    ListRanker(ActivityChooserModel parent, byte marker) {
        this(parent);
    }

    @Override
    public final void onEntriesLoaded(List<FeedEntry> entries, List<FeedChannel> history) {
        Map<String, FeedEntry> byPackage = this.weights;
        byPackage.clear();
        int count = entries.size();
        int i;
        for(i = 0; i < count; ++i) {
            FeedEntry entry = entries.get(i);
            entry.weight = 0.0f;
            // A duplicate package name replaces the earlier entry in the map, and the earlier
            // entry then keeps weight 0.
            byPackage.put(entry.resolveInfo.activityInfo.packageName, entry);
        }

        // newest records count most; the factor shrinks after every match
        float factor = 1.0f;
        for(i = history.size() - 1; i >= 0; --i) {
            FeedChannel record = history.get(i);
            FeedEntry entry = byPackage.get(record.activity.getPackageName());
            if(entry != null) {
                // Example: three matching records of weight 1, newest first, add 1, 0.95 and
                // 0.9025; records with no entry leave the factor unchanged.
                entry.weight += record.weight * factor;
                factor *= 0.95f;
            }
        }

        Collections.sort(entries);
        return;
    }
}
