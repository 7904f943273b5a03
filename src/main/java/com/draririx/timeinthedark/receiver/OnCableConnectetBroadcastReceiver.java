/*
 * Ties the sensor service to the charger: a power-connected broadcast starts it and a
 * power-disconnected broadcast stops it, each only while the plugged-in preference is on.
 */
package com.draririx.timeinthedark.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draririx.timeinthedark.application.MyApplication;
import com.draririx.timeinthedark.service.SensorService;
import com.draririx.timeinthedark.utils.PrefsUtils;

public class OnCableConnectetBroadcastReceiver extends BroadcastReceiver {
    public OnCableConnectetBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
            startSensorServiceIfNeeded(context);
        } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
            stopSensorServiceIfNeeded(context);
        }
    }

    public static void startSensorServiceIfNeeded(Context context) {
        // The service must not be running and the plugged-in preference must be on, so a service
        // that is already running is not started again.
        if (!((MyApplication) context.getApplicationContext()).isSensorServiceRunning() &&
                PrefsUtils.getShouldTurnOnWhilePluggedIn(context)) {
            SensorService.startSensorService(context);
        }
    }

    public static void stopSensorServiceIfNeeded(Context context) {
        // With the plugged-in preference off, unplugging leaves a running service alone.
        if (((MyApplication) context.getApplicationContext()).isSensorServiceRunning() &&
                PrefsUtils.getShouldTurnOnWhilePluggedIn(context)) {
            SensorService.stopSensorService(context);
        }
    }

}
