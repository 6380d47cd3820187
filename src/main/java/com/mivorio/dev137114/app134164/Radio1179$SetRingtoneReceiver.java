/*
 * Receives the ringtone service's success and error broadcasts for a Radio1179 screen and ignores
 * both. The activity registers it in onStart and unregisters it in onStop, so it hears results
 * only between those calls.
 */
package com.mivorio.dev137114.app134164;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio1179$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio1179 radio;

    public Radio1179$SetRingtoneReceiver(Radio1179 activity) {
        this.radio = activity;
    }

    @Override
    public void onReceive(Context context, Intent data) {
        String action = data.getAction();
        if ("com.mivorio.dev137114.app134164.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to report
        } else if ("com.mivorio.dev137114.app134164.SetRingtoneService.ERROR".equals(action)) {
            // Nothing to report
        }
    }
}
