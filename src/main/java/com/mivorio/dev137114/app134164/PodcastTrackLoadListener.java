/*
 * Track listener for one Podcast13039 item: metadata goes to loadTrackInfo, and some errors record
 * the failing HTML.
 */
package com.mivorio.dev137114.app134164;

final class PodcastTrackLoadListener implements TrackListener {
    final Podcast13039 podcast;
    final AudioItem item;

    PodcastTrackLoadListener(Podcast13039 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void onMetadata(StreamMetadata info) {
        // The item captured at construction is passed along with the metadata.
        podcast.loadTrackInfo(item, info);
    }

    @Override
    public void onError(String html, int code) {
        @SuppressWarnings("UnusedAssignment") String message = "onError: " + code + " for: "
                + html;
        switch (code) {
            // Codes -3 and -1 save the HTML to lastBadHtml; any other code is ignored.
            case -3:
            case -1:
                podcast.lastBadHtml = html;
                break;

            default:
                break;
        }
    }
}
