/*
 * Releases the given MediaPlayer when run, which the controller does on a new thread; clearing the
 * reference makes a second run do nothing.
 */
package com.mivorio.dev137114.app134164;

import android.media.MediaPlayer;

final class PlayerReleaser
    implements Runnable
{

    PlayerReleaser(MediaPlayer mediaplayer)
    {
        super();
        player = mediaplayer;
    }

    public final void run()
    {
        if(player != null)
        {
            player.release();
            player = null;
        }
    }

    private MediaPlayer player;
}
