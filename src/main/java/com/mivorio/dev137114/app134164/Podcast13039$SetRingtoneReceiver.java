/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts while the activity is started;
 * onReceive only compares the action string and changes no activity state.
 */
package com.mivorio.dev137114.app134164;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast13039$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Podcast13039 podcast;

	public Podcast13039$SetRingtoneReceiver(Podcast13039 podcast) {
		super();
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.mivorio.dev137114.app134164.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev137114.app134164.SetRingtoneService.ERROR".equals(action);
		}
	}
}
