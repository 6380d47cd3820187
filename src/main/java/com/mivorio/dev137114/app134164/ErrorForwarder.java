package com.mivorio.dev137114.app134164;

import android.media.MediaPlayer;

/**
 * Sets ERROR first. It returns false, meaning the error was not handled, unless the outer listener
 * says otherwise.
 */
final class ErrorForwarder
    implements android.media.MediaPlayer.OnErrorListener
{

    ErrorForwarder(MediaPlayerController obj)
    {
        controller = obj;
    }

    public final boolean onError(MediaPlayer mediaplayer, int i, int j)
    {
        boolean flag = false;
        controller.setState(PlayerState.ERROR);
        if(controller.errorListener != null)
            flag = controller.errorListener.onError(mediaplayer, i, j);
        return flag;
    }

    final MediaPlayerController controller;
}
