/*
 * Keeps an open popup in step with global layout passes. If the chooser view is no longer shown,
 * the popup is dismissed; otherwise it is shown again at the anchor's new place and the provider,
 * if any, is told its sub-UI is visible. Nothing happens while no popup is showing.
 */
package com.mivorio.dev137114.app134164;

import android.view.ViewTreeObserver;

final class ActivityChooserLayoutListener
implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityChooserView chooserView;

    ActivityChooserLayoutListener(ActivityChooserView activityChooserView) {
        this.chooserView = activityChooserView;
    }

    @Override
    public final void onGlobalLayout() {
        if (this.chooserView.isShowingPopup()) {
            if (!this.chooserView.isShown()) {
                this.chooserView.getListPopupWindow().dismiss();
            } else {
                this.chooserView.getListPopupWindow().show();
                if (this.chooserView.provider != null) {
                    this.chooserView.provider.subUiVisibilityChanged(true);
                    return;
                }
            }
        }
    }
}
