/*
 * Flips the time view between visible and invisible on each run and inverts dirty, so repeated
 * posts make it blink; with no time view nothing changes.
 */
package com.mivorio.dev137114.app134164;

import android.view.View;

final class ThumbnailVisibilityTask implements Runnable {
    final Radio1179 radio;

    ThumbnailVisibilityTask(Radio1179 radio) {
        super();
        this.radio = radio;
        return;
    }

    @Override
    public final void run() {
        if(this.radio.currentTimeView != null) {
            if(this.radio.dirty) {
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            this.radio.dirty = !this.radio.dirty;
        }

        return;
    }
}
