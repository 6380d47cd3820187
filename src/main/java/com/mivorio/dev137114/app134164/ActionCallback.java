/*
 * A single callback with no arguments or result, run for the refresh gesture.
 */
package com.mivorio.dev137114.app134164;

/**
 * What a screen does when the user pulls its PullToRefreshListView down to refresh.
 */
interface ActionCallback {
    void onAction();
}
