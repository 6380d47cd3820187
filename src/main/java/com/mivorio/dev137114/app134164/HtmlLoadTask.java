/*
 * Runs the fetch on a background thread and reports on the main thread; a cancelled task reports
 * nothing.
 */
package com.mivorio.dev137114.app134164;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Reads the status page /7.html of the SHOUTcast station a stream URL belongs to (same host and
 * port) and hands it to the listener as StreamMetadata, or the URL and an error code.
 */
public final class HtmlLoadTask extends AsyncTask<String, Void, StreamMetadata> implements TrackInfoLoader {
    /** SHOUTcast answers its status page only to a browser. */
    private static final String USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64)";
    private TrackListener listener;
    private String url;
    private int error;

    public HtmlLoadTask(TrackListener listener) {
        this.listener = listener;
    }

    @Override
    protected StreamMetadata doInBackground(String... urls) {
        url = urls[0];
        Uri stream = Uri.parse(url);
        String page = stream.getScheme() + "://" + stream.getEncodedAuthority() + "/7.html";
        try {
            // Allows 15 s to connect and 15 s per read; an HTTP error status comes back as an
            // IOException whose message starts with "HTTP ".
            HttpURLConnection connection = HttpDownloadUtil.openConnection(page, "text/html", USER_AGENT, 15000, 15000);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // The size is checked after each read and before the write, so copying stops once
                // 64 KiB are kept and the body stays under 64 KiB plus one buffer.
                for (int n; (n = in.read(buffer)) != -1 && body.size() < 65536; ) {
                    body.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            // Html.fromHtml strips the tags, leaving the text that StreamMetadata.parse reads.
            StreamMetadata metadata = StreamMetadata.parse(Html.fromHtml(body.toString("UTF-8")).toString());
            error = metadata == null ? -1 : 0;
            return metadata;
        } catch (IOException e) {
            // The "HTTP " prefix from openConnection marks a server refusal (-3); any other I/O
            // failure is -2.
            error = e.getMessage() != null && e.getMessage().startsWith("HTTP ") ? -3 : -2;
            return null;
        }
    }

    @Override
    protected void onCancelled() {
        // Dropping the listener also keeps a late onPostExecute from calling it.
        listener = null;
    }

    @Override
    protected void onPostExecute(StreamMetadata metadata) {
        if (!isCancelled() && listener != null) {
            if (metadata != null) {
                listener.onMetadata(metadata);
            } else {
                listener.onError(url, error);
            }
        }
    }
}
