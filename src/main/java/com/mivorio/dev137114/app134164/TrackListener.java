/*
 * onError's first argument is the stream URL, which the implementations store as their last bad
 * value.
 */
package com.mivorio.dev137114.app134164;

/**
 * Receives a stream's status page as read by HtmlLoadTask, or the stream URL and an error code:
 * -1 the page is not a status page, -2 the server could not be reached, -3 it has no status page.
 */
public interface TrackListener {
    void onMetadata(StreamMetadata metadata);

    void onError(String url, int code);
}
