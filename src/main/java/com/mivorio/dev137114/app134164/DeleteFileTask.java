/*
 * Removes the file at the first path off the main thread; onPostExecute then runs the callback on
 * the main thread whatever delete returned.
 */
package com.mivorio.dev137114.app134164;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a cached file in the background, then runs the callback on the main thread.
 */
final class DeleteFileTask extends AsyncTask<String, Void, Boolean> {
    private final DeleteCallback callback;

    DeleteFileTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        callback.run();
    }
}
