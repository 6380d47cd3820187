/*
 * Stand-in for the owner type that ChannelListenerStub keeps, a part of the unidentified Google
 * library's use that the first commit lacks. Nothing creates either class.
 */
package com.mivorio.dev137114.app134164;

final class ChannelListenerHost {
}
