/*
 * Starts and stops the sensor service in answer to the app's own start and end broadcasts. The
 * start action works only while the master switch preference is on. The end action marks
 * removedAlarm, stops the service if it is running and resets the talking periods. The static
 * helpers read the running state from the MyApplication instance, so the application context must
 * be that class.
 */
package com.draririx.timeinthedark.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.draririx.timeinthedark.application.MyApplication;
import com.draririx.timeinthedark.service.SensorService;
import com.draririx.timeinthedark.utils.AlarmManagerHelper;
import com.draririx.timeinthedark.utils.PrefsUtils;

public class MyTalkingReceiver extends BroadcastReceiver {
    public static boolean removedAlarm;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.e("Alarm Manager", "onReceive: " + action);
        // getAction must not be null here, since equals is called on its result.
        if (action.equals("com.draririx.timeinthedark.start") && PrefsUtils.getIsMasterSwitchEnabled(context)) {
            startSensorServiceIfNeeded(context);
            Log.e("Alarm Manager", "onReceive action start");
        } else if (action.equals("com.draririx.timeinthedark.end")) {
            // Static flag shared across the process; this class only ever sets it to true.
            removedAlarm = true;
            Log.e("MyTalkingReceiver", "bangbang");
            stopSensorServiceIfNeeded(context);
            AlarmManagerHelper.resetTalkingPeriods(context);

            Log.e("Alarm Manager", "onReceive action end");
        }
    }

    public static void startSensorServiceIfNeeded(Context context) {
        Log.e("MyTalkingReceiver", "startSensorServiceIfNeeded : " + ((MyApplication) context.getApplicationContext()).isSensorServiceRunning() + ", " + PrefsUtils.getIsMasterSwitchEnabled(context));
        if (!((MyApplication) context.getApplicationContext()).isSensorServiceRunning() &&
                PrefsUtils.getIsMasterSwitchEnabled(context)) {
            SensorService.startSensorService(context);
        }
    }

    /**
     * Unlike startSensorServiceIfNeeded, this skips the running check and starts the service
     * whenever the master switch is on.
     */
    public static void startSensorServiceNeeded(Context context) {
        Log.e("MyTalkingReceiver", "startSensorServiceNeeded");
        if (PrefsUtils.getIsMasterSwitchEnabled(context)) {
            SensorService.startSensorService(context);
        }
    }

    public static void stopSensorServiceIfNeeded(Context context) {
        Log.e("MyTalkingReceiver", "stopSensorServiceIfNeeded");
        // Stopping depends only on the running flag, so an end broadcast stops the service even
        // after the master switch was turned off.
        if (((MyApplication) context.getApplicationContext()).isSensorServiceRunning()) {
            SensorService.stopSensorService(context);
        }
    }

}
