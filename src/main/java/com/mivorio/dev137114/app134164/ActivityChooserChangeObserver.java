/*
 * Listens for data set changes and, on each onChanged, has ActivityChooserView.updateAppearance
 * refresh the chooser view.
 */
package com.mivorio.dev137114.app134164;

import android.database.DataSetObserver;

final class ActivityChooserChangeObserver
extends DataSetObserver {
    final ActivityChooserView chooserView;

    ActivityChooserChangeObserver(ActivityChooserView activityChooserView) {
        this.chooserView = activityChooserView;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        ActivityChooserView.updateAppearance(this.chooserView);
    }
}
