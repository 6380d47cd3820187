/*
 * Keeps its ChannelListenerHost and implements callback a with a body that does nothing.
 */
package com.mivorio.dev137114.app134164;

final class ChannelListenerStub
implements com.google.a.a.b.t {
    final ChannelListenerHost owner;

    ChannelListenerStub(ChannelListenerHost host) {
        this.owner = host;
    }

    @Override
    public final void a(com.google.a.a.b.r result) {
    }
}
