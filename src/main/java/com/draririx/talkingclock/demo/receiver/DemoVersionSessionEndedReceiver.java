package com.draririx.talkingclock.demo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draririx.talkingclock.demo.util.DemoVersionUtils;
import com.draririx.talkingclock.ui.activity.MainActivity;
import com.draririx.talkingclock.util.PrefsUtils;

/**
 * Fired by the alarm DemoVersionUtils arms for the end of the demo session: talking is turned off
 * and the user is told so.
 */
public class DemoVersionSessionEndedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		MainActivity.onMasterSwitchCheckChangedRemotely(context, PrefsUtils.isMasterSwitchEnabled(context), false, true, true);
		DemoVersionUtils.showFreeVersionNotification(context, true);
	}
}
