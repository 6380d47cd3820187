/*
 * Is registered for the ringtone service's RINGTONE_SET and ERROR broadcasts while the list
 * activity is started, and matches both actions by name without acting on them.
 */
package com.mivorio.dev137114.app134164;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
	 * BroadcastReceiver for handling broadcasts from 
	 * SetRingtoneService
	 */
	public class Podcast8742$SetRingtoneReceiver extends BroadcastReceiver {
		/**
		 * The activity that created and registered this receiver.
		 */
		final Podcast8742 activity;
		
	    public Podcast8742$SetRingtoneReceiver(Podcast8742 activity) {
	    	super();
	    	this.activity = activity;
	    }
		
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev137114.app134164.SetRingtoneService.RINGTONE_SET".equals(action)) {
				   	
	    	} else if ("com.mivorio.dev137114.app134164.SetRingtoneService.ERROR".equals(action)) {
			
	    	}
		}
	}
