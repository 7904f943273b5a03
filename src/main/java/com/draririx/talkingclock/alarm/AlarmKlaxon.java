package com.draririx.talkingclock.alarm;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.draririx.libs.util.Utils;
import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.TalkingPeriodDao;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.ui.activity.SettingsActivity;
import com.draririx.talkingclock.ui.fragment.generic.TalkingItemsListFragment;
import com.draririx.talkingclock.util.MyAlarmManager;
import com.draririx.talkingclock.util.NotificationUtils;
import com.draririx.talkingclock.util.PrefsUtils;

import java.io.IOException;

/**
 * Manages playing ringtone and vibrating the device.
 */
public class AlarmKlaxon extends Service
{
    private static final String TAG = "AlarmKlaxon";

    private static final boolean loggingOn = false;

    /**
     * Vibrates in 500 ms off, 500 ms on steps; the repeat index 0 passed to vibrate keeps it going
     * until cancel.
     */
    private static final long[] sVibratePattern = new long[] { 500, 500 };

    /**
     * Default AlarmKlaxon service timeout in minutes. The service will
     * silence the alarm and kill itself after this timeout.
     */
    private static final int DEFAULT_ALARM_TIMEOUT_MINUTES = 10;

    /**
     * Volume for in-call alarms.
     */
    private static final float IN_CALL_VOLUME = 0.125f;

    private boolean                shouldBeDisabledAfterWorkIsFinished;
    private TalkingPeriod          talkingPeriod;
    private boolean                mPlaying      = false;
    private Vibrator               mVibrator;
    private MediaPlayer            mMediaPlayer;
    private TelephonyManager       mTelephonyManager;
    private int                    mInitialCallState;
    private long                   mStartTime;

    /**
     * Message code for the timeout; msg.obj carries the period that was playing when the timeout
     * was armed.
     */
    private static final int       KILLER        = 1000;
    @SuppressLint("HandlerLeak")
    private Handler                mHandler      = new Handler()
                                                 {
                                                     @Override
                                                     public void handleMessage(Message msg)
                                                     {
                                                         switch (msg.what)
                                                         {
                                                             case KILLER:
                                                                 // On timeout the period is reported killed with
                                                                 // alarm_replaced false, then the service stops.
                                                                 sendKillBroadcast((TalkingPeriod) msg.obj, false);
                                                                 stopSelf();
                                                                 break;
                                                         }
                                                     }
                                                 };

    private PhoneStateListener     mPhoneStateListener = new PhoneStateListener()
                                                      {
                                                          @Override
                                                          public void onCallStateChanged(int state, String incomingNumber)
                                                          {
                                                              // Kill the alarm when the call state leaves idle and differs from the initial one
                                                              if (state != TelephonyManager.CALL_STATE_IDLE && state != mInitialCallState)
                                                              {
                                                                  // Reports the current period; the killed broadcast
                                                                  // then reaches mReceiver, which dismisses it.
                                                                  sendKillBroadcast(talkingPeriod, false);
                                                                  stopSelf();
                                                              }
                                                          }
                                                      };

    @Override
    public void onCreate()
    {
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The listener reports the current state at once, before onStartCommand records it.
        mInitialCallState = mTelephonyManager.getCallState();
        // Removed with LISTEN_NONE in onDestroy; the listener holds a reference to this service.
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Besides snooze and dismiss, the service also receives its own alarm_killed broadcast
        // from sendKillBroadcast and handles it as a dismiss unless the alarm was replaced.
        IntentFilter filter = new IntentFilter("alarm_killed");
        filter.addAction("com.draririx.talkingclock.alarm.ALARM_SNOOZE");
        filter.addAction("com.draririx.talkingclock.alarm.ALARM_DISMISS");
        registerReceiver(mReceiver, filter);

        // Held for the life of the service and released at the end of onDestroy.
        AlarmAlertWakeLock.acquireCpuWakeLock(this);
    }

    @Override
    public void onDestroy()
    {
        stop();

        Intent intent = new Intent("com.draririx.talkingclock.alarm.ALARM_DONE");
        // Sent through LocalBroadcastManager, so only receivers in this process see it.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        try
        {
            // A failure here is ignored so that the wake lock below is still released.
            unregisterReceiver(mReceiver);
        }
        catch (Exception e)
        {
        }

        // Release the cpu lock
        AlarmAlertWakeLock.releaseCpuLock();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A sticky service restarted by the system gets a null intent; with no period to play it
        // stops at once.
        if (intent == null)
        {
            stopSelf();
            return START_NOT_STICKY;
        }

        // A missing id defaults to 0; a lookup miss below stops the whole service, including any
        // alarm already playing.
        final long talkingPeriodId = intent.getLongExtra("talking_period_id", 0L);

        TalkingPeriodDao talkingPeriodDao = new TalkingPeriodDao();
        TalkingPeriod loadedTalkingPeriod = talkingPeriodDao.getById(DbHelper.getDbHelper(this), talkingPeriodId);

        if (loadedTalkingPeriod == null)
        {
            stopSelf();
            return START_NOT_STICKY;
        }

        // A new alarm replaces a playing one: the old period is reported with alarm_replaced true
        // and dismissed here, before the fields switch to the new period, without stopping this
        // service.
        if (talkingPeriod != null)
        {
            sendKillBroadcast(talkingPeriod, true);
            dismiss(true);
        }

        // play() first stops any current sound, vibration and timeout, then arms a fresh 10-minute
        // timeout.
        play(loadedTalkingPeriod);
        talkingPeriod = loadedTalkingPeriod;

        shouldBeDisabledAfterWorkIsFinished = intent.getBooleanExtra("should_be_disabled_after_work_is_finished", false);

        // Record the initial call state here so that the new alarm has the
        // newest state.
        mInitialCallState = mTelephonyManager.getCallState();

        // Restarted by the system if killed; see the null-intent check above.
        return START_STICKY;
    }

    private void snooze()
    {
        if (talkingPeriod == null)
        {
            return;
        }

        // Snooze deadline on the elapsed-realtime clock: the default snooze length from now.
        talkingPeriod.setElapsedSnoozedMillis(SystemClock.elapsedRealtime() + SettingsActivity.DEFAULT_SNOOZE_DURATION_MILLIS);
        talkingPeriod.update(this);

        MyAlarmManager.resetAlarmManagerForPeriodSnoozedEndEvent(this, talkingPeriod);
        TalkingItemsListFragment.sendBroadcastForRefresh(this);
        NotificationUtils.showNotificationOngoingIfThereIsAnyTalkingPeriodEnabled(this, PrefsUtils.isMasterSwitchEnabled(this));
        Utils.showToast(this, R.string.alarm_dialog_snoozed_for);

        cancelAlarmNotification(getApplicationContext());
        stopSelf();
    }

    private void dismiss(boolean killed)
    {
        if (talkingPeriod == null)
        {
            return;
        }

        // The disabled state clears any pending snooze.
        talkingPeriod.setElapsedSnoozedMillis(TalkingPeriod.ALARM_STATE_DISABLED);
        // Periods started with this flag are disabled on dismiss, and the backup manager is told
        // the data changed.
        if (shouldBeDisabledAfterWorkIsFinished)
        {
            talkingPeriod.setEnabledInBackground(false);
            talkingPeriod.update(this);

            // notify the backup manager that data has changed
            BackupManager backupManager = new BackupManager(this);
            backupManager.dataChanged();
        }
        else
        {
            talkingPeriod.update(this);
        }
        MyAlarmManager.resetAlarmManagerForPeriodSnoozedEndEvent(this, talkingPeriod);
        NotificationUtils.showNotificationOngoingIfThereIsAnyTalkingPeriodEnabled(this, PrefsUtils.isMasterSwitchEnabled(this));

        TalkingItemsListFragment.sendBroadcastForRefresh(this);

        // killed is true only when a newer alarm replaced this one, so the service must keep
        // running for it, and the notification is already the new alarm's.
        if (!killed)
        {
            stopSelf();
            cancelAlarmNotification(getApplicationContext());
        }
    }

    /**
     * Resets the snooze state of the talking period and broadcasts that its alarm was killed.
     **/
    private void sendKillBroadcast(TalkingPeriod talkingPeriod, boolean fromTheSameServiceKilled)
    {
        // Needs a non-null period; the snooze is cleared and stored before the broadcast goes out.
        talkingPeriod.setElapsedSnoozedMillis(TalkingPeriod.ALARM_STATE_DISABLED);
        talkingPeriod.update(this);
        MyAlarmManager.resetAlarmManagerForPeriodSnoozedEndEvent(this, talkingPeriod);

        // How long the alarm rang, rounded to whole minutes: 629000 ms gives 10.48, reported as
        // 10.
        long millis = System.currentTimeMillis() - mStartTime;
        int minutes = (int) Math.round(millis / 60000.0);
        Intent intent = new Intent("alarm_killed");
        intent.putExtra("talking_period_id", talkingPeriod.getId());
        intent.putExtra("alarm_killed_timeout", minutes);
        intent.putExtra("alarm_replaced", fromTheSameServiceKilled);
        sendBroadcast(intent);

        // A replaced alarm's notification id already holds the new alarm's notification.
        if (!fromTheSameServiceKilled)
        {
            cancelAlarmNotification(getApplicationContext());
        }
    }

    private void play(TalkingPeriod talkingPeriod)
    {
        // stop() checks to see if we are already playing.
        stop();

        // A missing or unparsable alarm URI falls back to the default alarm sound.
        Uri sound = null;
        try
        {
            sound = Uri.parse(talkingPeriod.getAlarmUri());
        }
        catch (Exception e)
        {
        }

        if (sound == null)
        {
            sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        }

        mMediaPlayer = new MediaPlayer();
        // On a playback error the player is released and the field cleared, so stop() does not
        // touch it again.
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                mp.stop();
                mp.release();
                mMediaPlayer = null;
                return true;
            }
        });

        try
        {
            // Check if we are in a call. If we are, use the in-call alarm
            // resource at a low volume to not disrupt the call.
            if (mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE)
            {
                mMediaPlayer.setVolume(IN_CALL_VOLUME, IN_CALL_VOLUME);
                setDataSourceFromResource(getResources(), mMediaPlayer, R.raw.in_call_alarm);
            }
            else
            {
                mMediaPlayer.setDataSource(this, sound);
            }
            startAlarm(mMediaPlayer);
        }
        catch (Exception ex)
        {
            // Use the fallback ringtone.
            try
            {
                // Must reset the media player to clear the error state.
                mMediaPlayer.reset();
                setDataSourceFromResource(getResources(), mMediaPlayer, R.raw.fallbackring);
                startAlarm(mMediaPlayer);
            }
            catch (Exception ex1)
            {
                // At this point we just don't play anything.
            }
        }

        // Vibration and the timeout run even if no sound could be started.
        mVibrator.vibrate(sVibratePattern, 0);
        enableKiller(talkingPeriod);
        mPlaying = true;

        // Record the time.
        mStartTime = System.currentTimeMillis();
    }

    // Do the common stuff when starting the alarm.
    private void startAlarm(MediaPlayer player) throws IOException, IllegalArgumentException, IllegalStateException
    {
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // do not play alarms if stream volume is 0
        // (typically because ringer mode is silent).
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        // With alarm volume 0 the player is never prepared or started, but the alarm still counts
        // as playing and still vibrates.
        if (streamVolume != 0)
        {
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            player.setLooping(true);
            player.prepare();
            player.start();

        }
    }

    private void setDataSourceFromResource(Resources resources, MediaPlayer player, int res) throws IOException
    {
        AssetFileDescriptor afd = resources.openRawResourceFd(res);
        if (afd != null)
        {
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
        }
    }

    /**
     * Stops alarm audio and vibration and cancels the pending killer.
     */
    public void stop()
    {
        // mPlaying makes repeated stops harmless; the pending timeout is removed either way.
        if (mPlaying)
        {
            mPlaying = false;

            // Stop audio playing
            if (mMediaPlayer != null)
            {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }

            mVibrator.cancel();
        }

        disableKiller();
    }

    /**
     * Kills the alarm after DEFAULT_ALARM_TIMEOUT_MINUTES, so the alarm won't run all day.
     */
    private void enableKiller(TalkingPeriod talkingPeriod)
    {
        // 1000 * 60 * 10 = 600000 ms.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(KILLER, talkingPeriod), 1000 * 60 * DEFAULT_ALARM_TIMEOUT_MINUTES);
    }

    private void disableKiller()
    {
        mHandler.removeMessages(KILLER);
    }

    private final BroadcastReceiver mReceiver       = new BroadcastReceiver()
                                                    {
                                                        @Override
                                                        public void onReceive(Context context, Intent intent)
                                                        {
                                                            String action = intent.getAction();
                                                            if (action.equals("com.draririx.talkingclock.alarm.ALARM_SNOOZE"))
                                                            {
                                                                snooze();
                                                            }
                                                            else if (action.equals("com.draririx.talkingclock.alarm.ALARM_DISMISS"))
                                                            {
                                                                dismiss(false);
                                                            }
                                                            else
                                                            {
                                                                // Only alarm_killed reaches this branch; a
                                                                // replaced alarm was already dismissed in
                                                                // onStartCommand.
                                                                boolean fromTheSameServiceKilled = intent.getBooleanExtra("alarm_replaced", false);
                                                                if (!fromTheSameServiceKilled)
                                                                {
                                                                    dismiss(false);
                                                                }
                                                            }
                                                        }
                                                    };

    public static void stopAlarmService(Context context)
    {
        context.stopService(new Intent("com.draririx.talkingclock.alarm.ALARM_ALERT", null, context, AlarmKlaxon.class));
    }

    /**
     * Must match the id AlarmReceiver posts the alarm notification with.
     */
    private static final int ALARM_NOTIFICATION = 876;

    private static void cancelAlarmNotification(Context context)
    {
        getNotificationManager(context).cancel(ALARM_NOTIFICATION);
    }

    private static NotificationManager getNotificationManager(Context context)
    {
        return (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

}
