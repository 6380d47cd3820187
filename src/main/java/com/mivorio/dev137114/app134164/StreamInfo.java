package com.mivorio.dev137114.app134164;

/**
 * Both fields start empty, so a field that was never filled arrives as "".
 */
final class StreamInfo
{
  String streamTitle;
  String streamName;
  
  StreamInfo()
  {   
    streamTitle = "";
    streamName = "";
  }
}
