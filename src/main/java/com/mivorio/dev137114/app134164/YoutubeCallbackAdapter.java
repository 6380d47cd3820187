/*
 * Adapts ActionCallback for its owner by forwarding each onAction call as handleCallback(true).
 */
package com.mivorio.dev137114.app134164;

final class YoutubeCallbackAdapter
implements ActionCallback {
    final Youtube25529 owner;

    YoutubeCallbackAdapter(Youtube25529 youtube25529) {
        this.owner = youtube25529;
    }

    @Override
    public final void onAction() {
        this.owner.handleCallback(true);
    }
}
