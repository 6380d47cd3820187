/*
 * Relays the player's prepared event: sets the controller's state to PREPARED before calling the
 * controller's prepared listener, if any, so that listener already sees PREPARED.
 */
package com.mivorio.dev137114.app134164;

import android.media.MediaPlayer;

final class PreparedForwarder
    implements android.media.MediaPlayer.OnPreparedListener
{

    PreparedForwarder(MediaPlayerController controller)
    {
        this.controller = controller;
    }

    public final void onPrepared(MediaPlayer player)
    {
        controller.setState(PlayerState.PREPARED);
        if(controller.preparedListener != null)
            controller.preparedListener.onPrepared(player);
    }

    final MediaPlayerController controller;
}
