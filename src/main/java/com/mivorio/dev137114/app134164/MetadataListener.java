package com.mivorio.dev137114.app134164;

/**
 * Listener interface for objects waiting for the loaded item (media) metadata
 */
public interface MetadataListener {
  /**
   * Passes loaded metadata to the listener
   *
   * @param mediaInfo media metadata
   */
  public void onMetadataLoaded(MediaInfo mediaInfo);
}
