/*
 * Relays a model's change and invalidation notifications to the chooser view's adapter, pairing
 * each callback with the matching adapter notification so the list rows are rebuilt.
 */
package com.mivorio.dev137114.app134164;

import android.database.DataSetObserver;

final class ActivityChooserDataObserver
extends DataSetObserver {
    final ActivityChooserView chooserView;

    ActivityChooserDataObserver(ActivityChooserView activityChooserView) {
        this.chooserView = activityChooserView;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        this.chooserView.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onInvalidated() {
        super.onInvalidated();
        this.chooserView.adapter.notifyDataSetInvalidated();
    }
}
