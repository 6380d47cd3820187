/*
 * Opens HTTP connections with set headers and timeouts, compares response content types, and saves
 * response bodies to files. openConnection and download both disconnect the connection themselves
 * when they fail or are done with it.
 */
package com.mivorio.dev137114.app134164;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Locale;

/**
 * HTTP helpers for the downloader, the playlist expander and the stream readers.
 */
public final class HttpDownloadUtil {
    /**
     * No instances; all members are static.
     */
    private HttpDownloadUtil() {
    }

    /**
     * Opens a GET connection that follows redirects, with the Accept header and User-Agent when
     * given (null leaves the default), and connects it; an HTTP error status throws IOException.
     */
    public static HttpURLConnection openConnection(String url, String accept, String userAgent, int connectMs,
            int readMs) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(true);
        connection.setConnectTimeout(connectMs);
        connection.setReadTimeout(readMs);
        if (accept != null) {
            connection.setRequestProperty("Accept", accept);
        }
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        // getResponseCode sends the request, so the connection is open once this returns.
        int status = connection.getResponseCode();
        // Redirects were followed already, so this is the final status; HtmlLoadTask tells the
        // "HTTP " prefix of the message apart from other failures.
        if (status >= 400) {
            connection.disconnect();
            throw new IOException("HTTP " + status + " " + connection.getResponseMessage() + ": " + url);
        }
        return connection;
    }

    /** True when the response's content type (without parameters) is one of the types. */
    public static boolean matchesContentType(URLConnection connection, Collection<String> types) {
        String type = connection.getContentType();
        if (type == null) {
            return false;
        }
        // Example: "Application/PDF; charset=x" becomes "application/pdf", which matches
        // FileTypes.
        type = type.split(";")[0].trim().toLowerCase(Locale.US);
        return types.contains(type);
    }

    /**
     * Copies the response body to the file through a temporary file beside it, which replaces
     * the file only when the whole body has arrived and the listener did not stop the copy.
     */
    public static void download(HttpURLConnection connection, File file, ProgressListener listener)
            throws IOException {
        long length = connection.getContentLength();
        // getContentLength gives -1 when the length is unknown, and then nothing is added.
        if (length > 0) {
            listener.addBytes(length);
        }
        File part = new File(file.getPath() + ".part");
        boolean stopped = false;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            long total = 0;
            for (int n; !stopped && (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                total += n;
                // A true answer from the listener stops the copy after the current buffer is
                // written.
                stopped = listener.onProgress(total);
            }
        } finally {
            // The streams close before this finally block runs, as try-with-resources closes them
            // first.
            connection.disconnect();
        }
        if (stopped) {
            // A stopped copy deletes the part file and leaves the target file as it was.
            part.delete();
        } else if (!part.renameTo(file)) {
            throw new IOException("Unable to write " + file);
        }
    }
}
