/*
 * Turns each ActionCallback fired on Rss63152 into handleCallback(true), with the owner fixed at
 * construction.
 */
package com.mivorio.dev137114.app134164;

final class Rss63152RefreshListener
implements ActionCallback {
    final Rss63152 owner;

    Rss63152RefreshListener(Rss63152 rss63152) {
        this.owner = rss63152;
    }

    @Override
    public final void onAction() {
        // A pull always refreshes.
        this.owner.handleCallback(true);
    }
}
