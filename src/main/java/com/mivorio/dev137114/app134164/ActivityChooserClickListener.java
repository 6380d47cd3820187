/*
 * Routes the chooser's input. A tap on the default button launches the model's default activity,
 * and a tap on the expand button opens the popup. A long press on the default button opens the
 * popup for choosing a new default. List clicks launch an activity, change the default or expand
 * to the full list. The view's isSelectingDefaultActivity flag is the shared state: it is set
 * before the popup opens and read when an item is chosen.
 */
package com.mivorio.dev137114.app134164;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class ActivityChooserClickListener
implements View.OnClickListener,
View.OnLongClickListener,
AdapterView.OnItemClickListener,
PopupWindow.OnDismissListener {
    final ActivityChooserView chooserView;

    /**
     * The byte argument is ignored; it only selects this constructor.
     */
    ActivityChooserClickListener(ActivityChooserView activityChooserView, byte marker) {
        this(activityChooserView);
    }

    private ActivityChooserClickListener(ActivityChooserView activityChooserView) {
        this.chooserView = activityChooserView;
    }

    @Override
    public final void onClick(View view) {
        if (view == this.chooserView.defaultActivityButton) {
            // The popup closes before anything launches, and a null intent from chooseActivity
            // launches nothing.
            this.chooserView.dismissPopup();
            ResolveInfo defaultActivity = this.chooserView.adapter.getDefaultActivity();
            int index = this.chooserView.adapter.getDataModel().getActivityIndex(defaultActivity);
            Intent intent = this.chooserView.adapter.getDataModel().chooseActivity(index);
            if (intent != null) {
                this.chooserView.context.startActivity(intent);
            }
            return;
        }
        if (view == this.chooserView.expandButton) {
            this.chooserView.isSelectingDefaultActivity = false;
            ActivityChooserView.showPopupUnchecked(this.chooserView, this.chooserView.initialActivityCount);
            return;
        }
        // Any other view that uses this listener is rejected.
        throw new IllegalArgumentException();
    }

    @Override
    public final void onDismiss() {
        if (this.chooserView.onDismissListener != null) {
            // On dismissal the view's own listener is told, and then the provider learns that its
            // sub-UI is hidden.
            this.chooserView.onDismissListener.onDismiss();
        }
        if (this.chooserView.provider != null) {
            this.chooserView.provider.subUiVisibilityChanged(false);
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (((ActivityChooserAdapter)parent.getAdapter()).getItemViewType(position)) {
            default: {
                throw new IllegalArgumentException();
            }
            case 0: {
                this.chooserView.dismissPopup();
                if (this.chooserView.isSelectingDefaultActivity) {
                    // In default-selection mode, choosing position 0 only closes the popup; any
                    // other position becomes the new default.
                    if (position > 0) {
                        this.chooserView.adapter.getDataModel().setDefaultActivity(position);
                        return;
                    }
                } else {
                    int index = position;
                    // With the default hidden, list position 0 maps to model index 1, so the index
                    // moves up by one.
                    if (!this.chooserView.adapter.isShowDefaultActivity()) {
                        index = position + 1;
                    }
                    Intent intent = this.chooserView.adapter.getDataModel().chooseActivity(index);
                    if (intent != null) {
                        this.chooserView.context.startActivity(intent);
                        return;
                    }
                }
                return;
            }
            case 1: 
        }
        // The footer case falls through to here and reopens the popup with no cap, so every
        // activity is listed.
        ActivityChooserView.showPopupUnchecked(this.chooserView, Integer.MAX_VALUE);
    }

    @Override
    public final boolean onLongClick(View view) {
        if (view == this.chooserView.defaultActivityButton) {
            // With an empty list the long press is still consumed, but no popup opens.
            if (this.chooserView.adapter.getCount() > 0) {
                this.chooserView.isSelectingDefaultActivity = true;
                ActivityChooserView.showPopupUnchecked(this.chooserView, this.chooserView.initialActivityCount);
                return true;
            }
            return true;
        }
        throw new IllegalArgumentException();
    }
}
