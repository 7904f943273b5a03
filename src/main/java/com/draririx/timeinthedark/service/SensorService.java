/*
 * Runs a started service that listens to the proximity sensor and has the shared player speak the
 * time when something comes near. Before playback the ringer mode is adjusted, and it is adjusted
 * again once the player restores its volume. onStartCommand posts a notification chosen by a
 * stored priority preference and registers the sensor listener. A receiver registered in onCreate
 * lets other components cancel or re-post the notification or stop the service, and it tracks
 * screen on/off so the activity is asked for a dialog only while the screen is on. Static
 * start/stop helpers also record the running state in the default shared preferences.
 */
package com.draririx.timeinthedark.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.draririx.nightclockbase.R;
import com.draririx.talkingclock.audio.AudioQueuePlayerListener;
import com.draririx.talkingclock.util.PrefsUtils;
import com.draririx.timeinthedark.application.MyApplication;
import com.draririx.timeinthedark.audio.PlayerSingleton;
import com.draririx.timeinthedark.ui.activity.MainActivity;
import com.draririx.timeinthedark.utils.MyUtils;

public class SensorService extends Service implements SensorEventListener {

    public static final String NOTIFICATION_CHANNEL_ID = "4655";
    /**
     * Id of the notification posted by sendNotification and removed by cancelNotification; the
     * foreground notification uses a separate id.
     */
    public static final int notifID = 1234;
    private NotificationManager notifManager;
    /**
     * One builder is reused for every post, so each branch of sendNotification sets all fields
     * again.
     */
    private NotificationCompat.Builder notifBuilder;
    private Notification notification;
    /**
     * Starts true in onCreate, becomes false on SCREEN_OFF and true on SCREEN_ON; it gates the
     * dialog broadcast in onSensorChanged.
     */
    private boolean shouldInformActivity;
    private boolean ringerModeRegulated;
    private SensorManager mSensorManager;
    private Sensor mProximity;

    @Override
    public void onCreate() {
        super.onCreate();

        ((MyApplication)getApplication()).setSensorServiceRunning(true);

        Log.d("TAG", "service onCreate");
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when the device has no proximity sensor.
        mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        notifBuilder = new NotificationCompat.Builder(SensorService.this);
        notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Registered once per service instance, so repeated onStartCommand calls do not add
        // receivers; it is unregistered in onDestroy or onTaskRemoved.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.timeinthedark.cancel.notifications");
        filter.addAction("com.timeinthedark.hidden.notifications");
        filter.addAction("com.timeinthedark.show.notifications");
        filter.addAction("com.timeinthedark.close.sensor");
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.SCREEN_ON");
        registerReceiver(receiver, filter);

        shouldInformActivity = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("TAG", "service onStartCommand");

        // Each start request re-reads the priority preference and re-posts the notification before
        // the listener is registered.
        sendNotification();
        turnOnSensor();

        // The system will not recreate the service after killing it unless start intents are still
        // pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MyApplication)getApplication()).setSensorServiceRunning(false);

        Log.d("TAG", "service onDestroy");
        // The notification and sensor are released first, so they are still cleaned up if
        // unregisterReceiver throws because onTaskRemoved already unregistered the receiver.
        try {
            cancelNotification();
            turnOffSensor();
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Log.e("SensorService", "onTaskRemoved: IllegalArgumentException");
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d("TAG", "service onTaskRemoved");
        try {
            cancelNotification();
            turnOffSensor();
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Log.e("SensorService", "onTaskRemoved: IllegalArgumentException");
        }
        // stopSelf leads to onDestroy, which repeats the cleanup; its second unregisterReceiver
        // throws and is caught there.
        stopSelf();
    }

    private void sendNotification() {
        int notificationPriority = PrefsUtils.getNotificationPriority(SensorService.this);

        // A value of -3 posts nothing, 1 posts a MAX notification and on Oreo and later goes
        // foreground, and any other value, such as 0, posts a MIN notification.
        if (notificationPriority == -3) {
            // DO NOT DISPLAY NOTIFICATION, DO NOT INCLUDE CLOSING BUTTON
        } else if (notificationPriority != 1) {
            // MIN
            Intent intent = new Intent(SensorService.this, MainActivity.class);
            // Request code 0 with no flags reuses any matching PendingIntent that already exists.
            PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

            Intent closeIntent = new Intent();
            closeIntent.setAction("com.timeinthedark.close.sensor");
            // FLAG_CANCEL_CURRENT invalidates the previous close PendingIntent before a new one is
            // created.
            PendingIntent cancelIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, closeIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            String packageName = getPackageName();
            RemoteViews notificationLayout = new RemoteViews(packageName, R.layout.notification_custom_layout);
            // Tapping the right-hand area of the custom layout sends the close broadcast, which
            // the receiver turns into stopSelf.
            notificationLayout.setOnClickPendingIntent(R.id.notification_icon_right_layout, cancelIntent);

            notifBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
            notifBuilder.setSmallIcon(R.drawable.ic_actionbar);
            notifBuilder.setAutoCancel(true);
            notifBuilder.setOngoing(true);
            notifBuilder.setTicker(getString(R.string.the_notification_ticker));
            notifBuilder.setContent(notificationLayout);
            notifBuilder.setContentIntent(pIntent);
            notification = notifBuilder.build();
            // Posting with the same id replaces any notification this service posted earlier.
            notifManager.notify(notifID, notification);
        } else {
            // MAX, kept in the foreground
            Intent intent = new Intent(SensorService.this, MainActivity.class);
            PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

            Intent closeIntent = new Intent();
            closeIntent.setAction("com.timeinthedark.close.sensor");
            PendingIntent cancelIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, closeIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            String packageName = getPackageName();
            RemoteViews notificationLayout = new RemoteViews(packageName, R.layout.notification_custom_layout);
            notificationLayout.setOnClickPendingIntent(R.id.notification_icon_right_layout, cancelIntent);

            notifBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            notifBuilder.setSmallIcon(R.drawable.ic_actionbar);
            notifBuilder.setAutoCancel(true);
            notifBuilder.setOngoing(true);
            notifBuilder.setTicker(getString(R.string.the_notification_ticker));
            notifBuilder.setContent(notificationLayout);
            notifBuilder.setContentIntent(pIntent);
            notification = notifBuilder.build();
            notifManager.notify(notifID, notification);

            ((MyApplication)getApplication()).setSensorServiceRunning(true);

            // Below Oreo the service stays a plain started service that shows only the MAX
            // notification.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                startMyOwnForeground();
            }

        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground(){
        String NOTIFICATION_CHANNEL_ID = "com.draririx.nightclockbase";
        String channelName = "Clock";
        // createNotificationChannel with an id that already exists keeps that channel's
        // user-visible settings, so later starts do not reset it.
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // Foreground id 2 differs from notifID, so cancelNotification leaves this notification in
        // place until the service stops.
        startForeground(2, notification);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // The filter delivers only the listed actions, so action is non-null here.
            if (action.equals("com.timeinthedark.cancel.notifications")) {
                Log.d("TAG", "Service received message: CANCEL");
                cancelNotification();
            } else if (action.equals("com.timeinthedark.hidden.notifications")) {
                Log.d("TAG", "Service received message: HIDDEN");
                cancelNotification();
                sendNotification();
            } else if (action.equals("com.timeinthedark.show.notifications")) {
                Log.d("TAG", "Service received message: SHOW");
                cancelNotification();
                sendNotification();
            } else if (action.equals("com.timeinthedark.close.sensor")) {
                Log.d("TAG", "Service odebral sygnal i sie zamyka !!!");
                // stopSelf runs onDestroy, which cancels the notification, stops the sensor and
                // unregisters this receiver.
                stopSelf();
            }

            // Screen events are checked apart from the chain above; they only toggle whether the
            // activity is asked to show the dialog.
            if (action.equals("android.intent.action.SCREEN_OFF")) {
                shouldInformActivity = false;
            }
            if (action.equals("android.intent.action.SCREEN_ON")) {
                shouldInformActivity = true;
            }
        }
    };

    private void cancelNotification() {
        notifManager.cancel(notifID);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Fired only from onSensorChanged while the screen is on and a new playback starts.
     */
    private void sendBroadCast_displayDialog() {
        Intent intent = new Intent();
        intent.setAction("com.timeinthedark.show.dialog");
        sendBroadcast(intent);
    }

    private void turnOnSensor() {
        mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void turnOffSensor() {
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A reading below the maximum range means near; for a sensor with a 5.0 maximum, 0.0
        // starts speech and 5.0 is ignored.
        if (event.values[0] < mProximity.getMaximumRange()) {

            Log.d("TAG", "onSensorChanged");
            PlayerSingleton playerSingleton = PlayerSingleton.getInstance(SensorService.this);
            playerSingleton.setContext(SensorService.this);

            // The playing flag keeps repeated near readings from restarting speech; it is set
            // right after playTime and cleared in onPlaybackEnd.
            if (!playerSingleton.isPlayerPlaying) {
                MyUtils.ringerModeRegulationBeforePlaying(SensorService.this);
                playerSingleton.playTime();
                playerSingleton.setIsPlayerPlaying(true);
                // The listener is replaced on every new playback; onInitialVolumeValueRestored
                // undoes the ringer regulation applied before playTime.
                playerSingleton.getPlayer().audioQueuePlayerListener = new AudioQueuePlayerListener() {
                    @Override
                    public void onPlaybackEnd() {
                        PlayerSingleton.getInstance(SensorService.this).setIsPlayerPlaying(false);

                        Log.d("TAG", "player ended");
                    }

                    @Override
                    public void onInitialVolumeValueRestored() {
                        MyUtils.ringerModeRegulationAfterPlaying(SensorService.this);
                    }
                };

                if (shouldInformActivity) {
                    Log.d("TAG", "intent sended.....");
                    sendBroadCast_displayDialog();
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Starts the service and stores true under the sensor-working key; commit writes synchronously
     * before returning.
     */
    public static void startSensorService(Context context) {
        Log.e("SensorService", "startSensorService");

        Intent intent = new Intent(context, SensorService.class);
        context.startService(intent);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(context.getString(R.string.sensor_working_key), true);
        editor.commit();
    }

    /**
     * Stops the service, which triggers onDestroy cleanup, and stores false under the same key.
     */
    public static void stopSensorService(Context context) {
        Log.e("SensorService", "stopSensorService");

        Intent intent = new Intent(context, SensorService.class);
        context.stopService(intent);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(context.getString(R.string.sensor_working_key), false);
        editor.commit();
    }
}
