/*
 * Refreshes the trigger's host when run, calling prepareRefresh and then refresh in that order.
 */
package com.mivorio.dev137114.app134164;

final class RefreshRunnable
implements Runnable {
    final RefreshTrigger parent;

    RefreshRunnable(RefreshTrigger trigger) {
        this.parent = trigger;
    }

    @Override
    public final void run() {
        this.parent.host.prepareRefresh();
        this.parent.host.refresh();
    }
}
