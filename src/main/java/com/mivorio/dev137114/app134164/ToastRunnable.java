/*
 * Shows a short toast with a fixed message each time it runs, so the message can be posted as a
 * Runnable.
 */
package com.mivorio.dev137114.app134164;

import android.content.Context;
import android.widget.Toast;

final class ToastRunnable
implements Runnable {
    private final Context appContext;
    private final String message;

    public ToastRunnable(String message, Context context) {
        this.message = message;
        // Only the application context is kept, not the passed one; a null context throws here at
        // construction.
        this.appContext = context.getApplicationContext();
    }

    @Override
    public final void run() {
        // With no application context, nothing is shown.
        if (this.appContext != null) {
            Toast.makeText(this.appContext, this.message, Toast.LENGTH_SHORT).show();
        }
    }
}
