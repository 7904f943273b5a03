package com.draririx.timeinthedark.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class PowerUtils {

	/**
	 * True while a charger is plugged in, read from the sticky battery broadcast.
	 */
	public static boolean isConnected(Context context) {
		Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		return intent != null && intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
	}
}
