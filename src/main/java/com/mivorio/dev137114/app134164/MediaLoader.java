package com.mivorio.dev137114.app134164;

/**
 * Declares no members beyond those of TrackInfoLoader.
 */
public interface MediaLoader
    extends TrackInfoLoader
{
}
