package com.mivorio.dev137114.app134164;

/** The owner that a ChannelListenerStub keeps; the app creates neither. */
final class ChannelListenerHost {
}
