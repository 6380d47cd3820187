/*
 * Holds file and path helpers used with local storage. openFileStream reads a whole file, or at
 * least its first maxSize bytes, into memory through readStream and returns it as an in-memory
 * stream. The path helpers treat "file:" URLs separately from plain relative paths.
 */
package com.mivorio.dev137114.app134164;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StorageUtils {
    /**
     * Returns null for a null path. The file is closed even when reading fails.
     */
    static ByteArrayInputStream openFileStream(String path, int maxSize) throws IOException {
        ByteArrayInputStream stream = null;
        if (path != null) {
            FileInputStream in = new FileInputStream(path);
            try {
                stream = new ByteArrayInputStream(readStream(in, maxSize));
            } finally {
                in.close();
            }
        }
        return stream;
    }
    
    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /* Checks if external storage is available to at least read */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
    }
    
    private static byte[] readStream(InputStream s, int maxSize) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] tmp = new byte[8192];
        int count;
        while ((count = s.read(tmp)) != -1) {
            out.write(tmp, 0, count);
            // The limit is checked only after each chunk, so the result can pass maxSize by up to
            // 8191 bytes. For example, with a maxSize of 10000, two full reads stop at 16384
            // bytes. A maxSize of zero or less reads to the end.
            if (maxSize > 0 && out.size() >= maxSize) {
                break;
            }
        }
        return out.toByteArray();
    }
    
    public static boolean isFileUrl(String f) {
        // The prefix match ignores case and requires at least one character after it, so "FILE:/a"
        // passes and "file:" alone does not.
        return f != null && f.length() > "file:".length() && "file:".equalsIgnoreCase(f.substring(0, "file:".length()));
    }
    
    public static boolean fileExists(String f) {
        boolean result = false;
        if (f != null && f.length() > 0) {
            String filePath = f.replaceFirst("file://", "/");
            result = new File(filePath).exists();
        }
        return result;
    }
    
    public static String resolvePath(String path, String basePath) {
        String result = "";
        if (path != null) {
            if (isFileUrl(path)) {
                return path;
            }
            String baseDir = "";
            if (basePath != null) {
                // Example: a path of "b.png" with a basePath of "/data/x/a.html" gives
                // "/data/x/b.png". The result is empty when basePath is null, has no separator, or
                // has its only separator at index 0.
                int lastSep = basePath.lastIndexOf(File.separator);
                if (lastSep > 0) {
                    baseDir = basePath.substring(0, lastSep + 0);
                }
            }
            if (baseDir != null && baseDir.length() > 0) {
                result = baseDir + File.separator + path;
            }
        }
        return result;
    }
    
    public static String withTrailingSeparator(String folderPath) {
        String path = null;
        if (folderPath != null) {
            int lastSep = folderPath.lastIndexOf(File.separatorChar);
            // A null folderPath gives just the separator; "/data" becomes "/data/" and "/data/" is
            // returned unchanged.
            if (lastSep != folderPath.length() - 1) {
                path = folderPath + File.separator;
            } else {
                path = folderPath;
            }
        } else {
            path = File.separator;
        }
        return path;
    }
}
