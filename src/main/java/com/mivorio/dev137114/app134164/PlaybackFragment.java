package com.mivorio.dev137114.app134164;

/**
 * Declares no members of its own; all behaviour comes from BaseActivity.
 */
public final class PlaybackFragment extends BaseActivity
{
}
