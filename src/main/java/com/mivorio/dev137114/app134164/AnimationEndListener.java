/*
 * Hides a SlidingPanel with GONE when its animation ends, so the closed panel also stops taking
 * layout space; start and repeat events are ignored.
 */
package com.mivorio.dev137114.app134164;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the panel once its closing slide has ended.
 */
final class AnimationEndListener implements Animation.AnimationListener {
    final SlidingPanel panel;

    AnimationEndListener(SlidingPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        panel.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
