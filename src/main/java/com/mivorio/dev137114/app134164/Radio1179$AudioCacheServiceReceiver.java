package com.mivorio.dev137114.app134164;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio1179$AudioCacheServiceReceiver extends BroadcastReceiver {	
	/**
	 * radio is never assigned in this class.
	 */
	Radio1179 radio;
	
	@Override
	public void onReceive(Context context, Intent data) {
		// Cache service broadcasts are not acted on
	}
}
