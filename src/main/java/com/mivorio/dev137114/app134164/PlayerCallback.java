/*
 * An empty interface; MediaPlayerController keeps one as an optional callback.
 */
package com.mivorio.dev137114.app134164;

public interface PlayerCallback
{
}
