/*
 * Holds one MediaPlayerController, fixed at construction.
 */
package com.mivorio.dev137114.app134164;

public final class ControllerRef
{

    public ControllerRef(MediaPlayerController mediaplayercontroller)
    {
        controller = mediaplayercontroller;
    }

    final MediaPlayerController controller;
}
