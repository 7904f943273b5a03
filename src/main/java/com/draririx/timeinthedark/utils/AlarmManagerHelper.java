/*
 * Keeps the talking period in step with the clock: resetTalkingPeriods works out the next and
 * previous period start and end from the settings in PrefsUtils, starts or stops the sensor
 * service for the current time, and arms two exact AlarmManager broadcasts to MyTalkingReceiver,
 * one per action. The four calculate methods share one static Calendar under a lock. The static
 * flags sensorToggle and prevDay carry the result of the case analysis into the scheduling step.
 */
package com.draririx.timeinthedark.utils;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.draririx.talkingclock.entity.DaysOfWeek;
import com.draririx.timeinthedark.model.HoursMinutes;
import com.draririx.timeinthedark.receiver.MyTalkingReceiver;
import com.draririx.timeinthedark.service.SensorService;

import java.util.Calendar;

public class AlarmManagerHelper {

	/**
	 * Always returns true. The service is stopped first, and the branches are then tried in order;
	 * if none matches, sensorToggle stays false and the final else cancels everything. With an
	 * empty day mask all four times are -1, so the now > talkingPeriodEnd branch is the one that
	 * runs.
	 */
	public static boolean resetTalkingPeriods(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// Start and end are computed with the same day-offset rule, so for one moment they fall on
		// one calendar day, and start >= end marks a period that wraps past midnight.
		long talkingPeriodStart = calculateTalkingPeriodStartMillis(context, System.currentTimeMillis());
		long talkingPeriodEnd = calculateTalkingPeriodEndMillis(context, System.currentTimeMillis());
		
		long prevTalkingPeriodStart = calculatePrevTalkingPeriodStartMillis(context, System.currentTimeMillis());
		long prevTalkingPeriodEnd = calculatePrevTalkingPeriodEndMillis(context,System.currentTimeMillis());
		
		long nowStamp = System.currentTimeMillis();
		
		SensorService.stopSensorService(context);
		sensorToggle=false;
		if (nowStamp >= talkingPeriodStart && nowStamp <= talkingPeriodEnd && PrefsUtils.getIsMasterSwitchEnabled(context)) {
			MyTalkingReceiver.startSensorServiceNeeded(context); 
			sensorToggle=true;
		}else if(talkingPeriodStart != -1 && talkingPeriodStart>=talkingPeriodEnd && nowStamp >= talkingPeriodStart && PrefsUtils.getIsMasterSwitchEnabled(context)){
			talkingPeriodEnd+=AlarmManager.INTERVAL_DAY;
			MyTalkingReceiver.startSensorServiceNeeded(context);  
			sensorToggle=true;
		}else if(nowStamp <= prevTalkingPeriodEnd && nowStamp >=prevTalkingPeriodStart-AlarmManager.INTERVAL_DAY && prevTalkingPeriodEnd<=prevTalkingPeriodStart && PrefsUtils.getIsMasterSwitchEnabled(context)){
			MyTalkingReceiver.startSensorServiceNeeded(context);  
			sensorToggle=true;
			prevDay = true;
		}else if(nowStamp > talkingPeriodEnd){
			Log.e("AlarmManagerHelper", "bangbang2");
			MyTalkingReceiver.stopSensorServiceIfNeeded(context);
			sensorToggle=false;
		}else if(nowStamp<talkingPeriodStart){
			sensorToggle=true;
		}
		// Scheduling also needs MyTalkingReceiver.removedAlarm to be unset. The else branch clears
		// that flag and prevDay so the next call starts fresh.
		if (PrefsUtils.getIsMasterSwitchEnabled(context) && sensorToggle && !MyTalkingReceiver.removedAlarm ) {
			
			// Next PendingIntent
			PendingIntent nextServicePendingIntent = createPendingIntentForTalkingPeriod(context);
			// Cancel 
			alarmManager.cancel(nextServicePendingIntent);

			// Set next
			alarmManagerSetExactCompat(alarmManager, AlarmManager.RTC_WAKEUP, talkingPeriodStart, nextServicePendingIntent);
			// While a period is in progress talkingPeriodStart is already past, so this logs a
			// negative number of seconds.
			Log.e("Alarm Manager", "scheduling next talking start at " + (talkingPeriodStart - System.currentTimeMillis()) / 1000);
			
			// Next PendingIntent stop service
			PendingIntent nextTalkingPeriodEndPendingIntent = createPendingIntentForTalkingPeriodStop(context);
			// Cancel 
			alarmManager.cancel(nextTalkingPeriodEndPendingIntent);
			// Set next
			if(prevDay){
				alarmManagerSetExactCompat(alarmManager, AlarmManager.RTC_WAKEUP, prevTalkingPeriodEnd, nextTalkingPeriodEndPendingIntent);
				Log.e("Alarm Manager", "scheduling next talking end at " + (prevTalkingPeriodEnd));
				prevDay = false;
			}else{
				alarmManagerSetExactCompat(alarmManager, AlarmManager.RTC_WAKEUP, talkingPeriodEnd, nextTalkingPeriodEndPendingIntent);
				Log.e("Alarm Manager", "scheduling next talking end at " + (talkingPeriodEnd));
			}
		}
		else {
			Log.e("AlarmManagerHelper", "bangbang");
			cancellAll(context);
			MyTalkingReceiver.stopSensorServiceIfNeeded(context);
			MyTalkingReceiver.removedAlarm = false;
			prevDay = false;
		}
		return true;
	}
	
	/**
	 * Rebuilds PendingIntents equal to the scheduled ones so that cancel matches them;
	 * sensorToggle is left unchanged.
	 */
	public static void cancellAll(Context context){
		Log.e("Alarm Manager", "All alarms canceled");
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent nextServicePendingIntent = createPendingIntentForTalkingPeriod(context);
		// Cancel 
		alarmManager.cancel(nextServicePendingIntent);
		
		PendingIntent nextTalkingPeriodEndPendingIntent = createPendingIntentForTalkingPeriodStop(context);
		// Cancel 
		alarmManager.cancel(nextTalkingPeriodEndPendingIntent);
		SensorService.stopSensorService(context);
	}
	
	/**
	 * setExact is used from API 19 because set may be deferred there; earlier releases fire set at
	 * the given time.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static void alarmManagerSetExactCompat(AlarmManager alarmManager, int type, long triggerAtMillis, PendingIntent operation) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarmManager.setExact(type, triggerAtMillis, operation);
		}
		else {
			alarmManager.set(type, triggerAtMillis, operation);
		}
	}

	/**
	 * Besides telling the receiver which edge fired, the distinct actions keep the two
	 * PendingIntents apart, since both use request code 1.
	 */
	public static final String ACTION_START_TALKING_PERIOD = "com.draririx.timeinthedark.start";
	public static final String ACTION_END_TALKING_PERIOD = "com.draririx.timeinthedark.end";
	private static boolean sensorToggle;
	/**
	 * True only between detecting the early part of a wrapped period and scheduling its end alarm.
	 */
	private static boolean prevDay;
	
	public static boolean isSensorOn(){
		return sensorToggle;
	}
	
	private static PendingIntent createPendingIntentForTalkingPeriod(Context context) {
		Intent intent = new Intent(context.getApplicationContext(), MyTalkingReceiver.class);
		intent.setAction(ACTION_START_TALKING_PERIOD);

		// FLAG_UPDATE_CURRENT hands back the existing PendingIntent for the same action, so
		// setting an alarm replaces the earlier one for that action.
		return PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private static PendingIntent createPendingIntentForTalkingPeriodStop(Context context) {
		Intent intent = new Intent(context.getApplicationContext(), MyTalkingReceiver.class);
		intent.setAction(ACTION_END_TALKING_PERIOD);

		return PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Shared by the four calculate methods; each sets and reads it only inside synchronized
	 * (calendar).
	 */
	private static Calendar calendar = Calendar.getInstance();

	/**
	 * The hour, minute and weekday of triggerTimeMillis are read before the calendar is
	 * overwritten with the stored start time, because getDaysDistance needs them. A result of -1
	 * means no weekday is selected.
	 */
	public static long calculateTalkingPeriodStartMillis(Context context, long triggerTimeMillis) {
		long result = -1;

		synchronized (calendar) {
			calendar.setTimeInMillis(triggerTimeMillis);

			int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);

			HoursMinutes hoursMinutes = new HoursMinutes(PrefsUtils.getStartHourTotalMinutes(context));
			int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

			calendar.set(Calendar.HOUR_OF_DAY, hoursMinutes.hours);
			calendar.set(Calendar.MINUTE, hoursMinutes.minutes);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			if (getDaysDistance(context, hourOfDay, minute, dayOfWeek) >= 0) {
				calendar.add(Calendar.DAY_OF_WEEK, getDaysDistance(context, hourOfDay, minute, dayOfWeek));
				result = calendar.getTimeInMillis();
			}
		}

		return result;
	}

	/**
	 * Mirrors the start calculation but uses the end minutes, so both results share one day
	 * offset.
	 */
	public static long calculateTalkingPeriodEndMillis(Context context, long triggerTimeMillis) {
		long result = -1;

		synchronized (calendar) {
			calendar.setTimeInMillis(triggerTimeMillis);

			int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);

			HoursMinutes hoursMinutes = new HoursMinutes(PrefsUtils.getEndHourTotalMinutes(context));
			int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

			calendar.set(Calendar.HOUR_OF_DAY, hoursMinutes.hours);
			calendar.set(Calendar.MINUTE, hoursMinutes.minutes);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			if (getDaysDistance(context, hourOfDay, minute, dayOfWeek) >= 0) {
				calendar.add(Calendar.DAY_OF_WEEK, getDaysDistance(context, hourOfDay, minute, dayOfWeek));
				result = calendar.getTimeInMillis();
			}
		}

		return result;
	}

	/**
	 * Returns -1 when the stored day mask is 0, otherwise getNextAlarm's value if positive, else 0
	 * (today). Once today's period has ended (one that does not wrap past midnight), the search
	 * starts from tomorrow and the result carries that day.
	 */
	private static int getDaysDistance(Context context, int hourOfDay, int minute, int dayOfWeek) {
		int result = 0;

		DaysOfWeek daysOfWeek = new DaysOfWeek(PrefsUtils.getDaysOfWeek(context));
		if (daysOfWeek.getCoded() == 0) {
			result = -1;
		}
		else {
			int endMinutes = PrefsUtils.getEndHourTotalMinutes(context);
			// Example: 09:00 to 17:00 (540 to 1020) at 18:30 (1110) passes both tests, so the
			// search starts tomorrow. A period of 22:00 to 06:00 fails the first test and is never
			// shifted.
			if (PrefsUtils.getStartHourTotalMinutes(context) < endMinutes && endMinutes <= hourOfDay * 60 + minute) {
				// Calendar numbers Sunday 1 to Saturday 7, so Saturday wraps to Sunday and Tuesday
				// (3) becomes 4.
				dayOfWeek = dayOfWeek % 7 + 1;
				result = 1;
			}
			int daysDistance = daysOfWeek.getNextAlarm(dayOfWeek);
			if (daysDistance > 0) {
				result += daysDistance;
			}
		}

		return result;
	}
	
	public static long calculatePrevTalkingPeriodStartMillis(Context context, long triggerTimeMillis) {
		long result = -1;

		synchronized (calendar) {
			calendar.setTimeInMillis(triggerTimeMillis);

			int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);

			HoursMinutes hoursMinutes = new HoursMinutes(PrefsUtils.getStartHourTotalMinutes(context));
			int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

			calendar.set(Calendar.HOUR_OF_DAY, hoursMinutes.hours);
			calendar.set(Calendar.MINUTE, hoursMinutes.minutes);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			if (getPrevDaysDistance(context, hourOfDay, minute, dayOfWeek) >= 0) {
				calendar.add(Calendar.DAY_OF_WEEK, getPrevDaysDistance(context, hourOfDay, minute, dayOfWeek));
				result = calendar.getTimeInMillis();
			}
		}

		return result;
	}

	public static long calculatePrevTalkingPeriodEndMillis(Context context, long triggerTimeMillis) {
		long result = -1;

		synchronized (calendar) {
			calendar.setTimeInMillis(triggerTimeMillis);

			int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);

			HoursMinutes hoursMinutes = new HoursMinutes(PrefsUtils.getEndHourTotalMinutes(context));
			int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

			calendar.set(Calendar.HOUR_OF_DAY, hoursMinutes.hours);
			calendar.set(Calendar.MINUTE, hoursMinutes.minutes);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			if (getPrevDaysDistance(context, hourOfDay, minute, dayOfWeek) >= 0) {
				calendar.add(Calendar.DAY_OF_WEEK, getPrevDaysDistance(context, hourOfDay, minute, dayOfWeek));
				result = calendar.getTimeInMillis();
			}
		}

		return result;
	}

	/**
	 * Unlike getDaysDistance, hourOfDay and minute are not used. It returns -1 for an empty mask,
	 * otherwise getPrevAlarm's value if positive, otherwise 0.
	 */
	private static int getPrevDaysDistance(Context context, int hourOfDay, int minute, int dayOfWeek) {
		int result = 0;

		DaysOfWeek daysOfWeek = new DaysOfWeek(PrefsUtils.getDaysOfWeek(context));
		if (daysOfWeek.getCoded() == 0) {
			result = -1;
		}
		else {
			int daysDistance = daysOfWeek.getPrevAlarm(dayOfWeek);
			if (daysDistance > 0) {
				result += daysDistance;
			}
		}

		return result;
	}
}
