package com.mivorio.dev137114.app134164;

/**
 * Receives the title and the name; either may be empty.
 */
public interface StreamInfoListener
{
  void onInfoReceived(String title, String name);
}
