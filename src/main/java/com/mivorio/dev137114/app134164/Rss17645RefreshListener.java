/*
 * Adapts the owner's pull-to-refresh ActionCallback into one handleCallback call that always
 * passes true.
 */
package com.mivorio.dev137114.app134164;

final class Rss17645RefreshListener
implements ActionCallback {
    final Rss17645 owner;

    Rss17645RefreshListener(Rss17645 rss17645) {
        this.owner = rss17645;
    }

    @Override
    public final void onAction() {
        // A pull always refreshes.
        this.owner.handleCallback(true);
    }
}
