/*
 * Stand-in for a callback type of an unidentified Google library under its ProGuard name "t",
 * which no registry serves: only what ChannelListenerStub implements. Nothing in the app calls it.
 */
package com.google.a.a.b;

public interface t {
    void a(r result);
}
