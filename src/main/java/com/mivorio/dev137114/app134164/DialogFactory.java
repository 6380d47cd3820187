/*
 * Makes the indeterminate progress dialog the screens use as dialog 0; the back key can cancel it,
 * and prepareDialog leaves it unchanged.
 */
package com.mivorio.dev137114.app134164;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

/**
 * Builds the screens' dialog 0: a "working" dialog shown while something loads.
 */
final class DialogFactory {
    static Dialog createDialog(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setMessage(activity.getString(R.string.working));
        return dialog;
    }

    static void prepareDialog(Dialog dialog) {
    }
}
