/*
 * Relays the player's error event: sets the controller's state to ERROR, then returns the
 * controller's error listener's answer, or false when none is set, as the handled flag.
 */
package com.mivorio.dev137114.app134164;

import android.media.MediaPlayer;

final class ErrorForwarder
    implements android.media.MediaPlayer.OnErrorListener
{

    ErrorForwarder(MediaPlayerController controller)
    {
        this.controller = controller;
    }

    public final boolean onError(MediaPlayer player, int what, int extra)
    {
        boolean handled = false;
        controller.setState(PlayerState.ERROR);
        if(controller.errorListener != null)
            handled = controller.errorListener.onError(player, what, extra);
        return handled;
    }

    final MediaPlayerController controller;
}
