/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the list screen, which
 * registers the receiver in onStart and unregisters it in onStop. Both actions are matched, and
 * neither changes anything on the screen.
 */
package com.mivorio.dev137114.app134164;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13038$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast13038 podcast;

    public Podcast13038$SetRingtoneReceiver(Podcast13038 activity) {
        super();

        this.podcast = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if ("com.mivorio.dev137114.app134164.SetRingtoneService.RINGTONE_SET".equals(action))
            ;
        else if ("com.mivorio.dev137114.app134164.SetRingtoneService.ERROR".equals(action))
            ;
    }
}
