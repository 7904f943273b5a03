package com.draririx.talkingclock.alarm;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds the CPU awake while an alarm is rung: taken by AlarmReceiver, released by AlarmKlaxon.
 */
public class AlarmAlertWakeLock {

   private static final String TAG = "TalkingClock:AlarmAlertWakeLock";

   private static PowerManager.WakeLock sCpuWakeLock;

   public static PowerManager.WakeLock createPartialWakeLock(Context context) {
      PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      return pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
   }

   public static void acquireCpuWakeLock(Context context) {
      if (sCpuWakeLock != null) {
         return;
      }
      sCpuWakeLock = createPartialWakeLock(context);
      sCpuWakeLock.acquire();
   }

   public static void releaseCpuLock() {
      if (sCpuWakeLock != null) {
         sCpuWakeLock.release();
         sCpuWakeLock = null;
      }
   }
}
