/*
 * Relays the player's completion event: sets the controller's state to PLAYBACK_COMPLETED first,
 * then passes the same player to the controller's completion listener if one is set.
 */
package com.mivorio.dev137114.app134164;

import android.media.MediaPlayer;

final class CompletionForwarder
    implements android.media.MediaPlayer.OnCompletionListener
{

    CompletionForwarder(MediaPlayerController controller)
    {
        this.controller = controller;
    }

    public final void onCompletion(MediaPlayer player)
    {
        controller.setState(PlayerState.PLAYBACK_COMPLETED);
        if(controller.completionListener != null)
            controller.completionListener.onCompletion(player);
    }

    final MediaPlayerController controller;
}
