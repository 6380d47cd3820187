/*
 * Refreshes the playback position display. It sets the seek bar, when present, and the time text
 * from the service position, showing 0:00 for -1. While playing, it posts positionUpdater again
 * after 1000 ms.
 */
package com.mivorio.dev137114.app134164;

final class ProgressUpdateTask implements Runnable {
    final Radio1179 radio;

    ProgressUpdateTask(Radio1179 radio) {
        super();
        this.radio = radio;
        return;
    }

    @Override
    public final void run() {
        // Without a service nothing is shown and no repost is scheduled, so the cycle stops.
        if(this.radio.audioService == null) {
            return;
        }

        if(this.radio.seekBar != null) {
            int position = this.radio.audioService.getPosition();
            // A -1 position is still passed to the seek bar.
            if(position == -1) {
                this.radio.seekBar.setProgress(position);
                this.radio.setTimeText("0:00");
            }
            else {
                this.radio.seekBar.setProgress(position);
                this.radio.setTimeText(FormatUtils.formatDurationMillis(position));
            }

            if(this.radio.audioService.isPlaying()) {
                this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
            }
        }
        else {
            // Without a seek bar, the time view hosts the repost instead.
            int position = this.radio.audioService.getPosition();
            if(position != -1) {
                this.radio.setTimeText(FormatUtils.formatDurationMillis(position));
            }
            else {
                this.radio.setTimeText("0:00");
            }

            if(this.radio.audioService.isPlaying()) {
                this.radio.currentTimeView.postDelayed(this.radio.positionUpdater, 1000L);
            }
        }

        return;
    }
}
