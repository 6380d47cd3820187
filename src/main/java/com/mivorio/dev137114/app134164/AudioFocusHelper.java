/*
 * Requests lasting focus (AUDIOFOCUS_GAIN) on a stream for AudioService and registers itself as
 * the listener, so every focus change reaches service.onFocusChanged. Abandoning focus passes the
 * same listener instance that requested it.
 */
package com.mivorio.dev137114.app134164;

import android.content.Context;
import android.media.AudioManager;

/**
 * Asks the system for the audio focus for the service and hands focus changes back to it.
 */
final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    private final AudioService service;
    private final AudioManager audioManager;

    AudioFocusHelper(AudioService service) {
        this.service = service;
        audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
    }

    boolean requestFocus(int streamType) {
        // Only AUDIOFOCUS_REQUEST_GRANTED counts; any other result returns false.
        return audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    void abandonFocus() {
        audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int change) {
        service.onFocusChanged(change);
    }
}
