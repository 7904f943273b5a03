/*
 * Turns the two notification actions into a remote master switch update. The stored switch state
 * is passed along with false for DISABLE and true for ENABLE as the third argument. Null intents
 * and other actions are ignored.
 */
package com.draririx.talkingclock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draririx.talkingclock.ui.activity.MainActivity;
import com.draririx.talkingclock.util.PrefsUtils;

public class NotificationAndWidgetReceiver extends BroadcastReceiver {


    public static final String ACTION_NOTIFICATION_DISABLE = "com.draririx.talkingclock.receiver.action.notification_disable";
    public static final String ACTION_NOTIFICATION_ENABLE = "com.draririx.talkingclock.receiver.action.notification_enable";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;


        String action = intent.getAction();

        if (ACTION_NOTIFICATION_DISABLE.equals(action)) {
            // Both branches pass the current stored switch state unchanged; only the third
            // argument differs.
            boolean switchEnabled = PrefsUtils.isMasterSwitchEnabled(context);
            MainActivity.onMasterSwitchCheckChangedRemotely(context, switchEnabled, false, true, true);
        } else if (ACTION_NOTIFICATION_ENABLE.equals(action)) {
            boolean switchEnabled = PrefsUtils.isMasterSwitchEnabled(context);
            MainActivity.onMasterSwitchCheckChangedRemotely(context, switchEnabled, true, true, true);
        }
    }
}
