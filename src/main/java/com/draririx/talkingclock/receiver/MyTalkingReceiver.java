/*
 * Handles per-period broadcasts that drive talking, each carrying a period ID, start and end times
 * and whether it marks the period's end. End events run the period's end action (alarm broadcast,
 * spoken text, audio file or nothing) and hand the period to MyAlarmManager. Other events schedule
 * the next tick and play the talking sequence when the minutes since start are a multiple of the
 * frequency. The master switch, forced off when a demo session has expired, silences everything. A
 * static minute value prevents speaking the clock time twice in one minute.
 */
package com.draririx.talkingclock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draririx.libs.entity.HoursMinutes;
import com.draririx.talkingclock.alarm.AlarmReceiver;
import com.draririx.talkingclock.audio.AudioHelper;
import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.TalkingItemDao;
import com.draririx.talkingclock.db.dao.TalkingPeriodDao;
import com.draririx.talkingclock.demo.util.DemoVersionUtils;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.ui.activity.MainActivity;
import com.draririx.talkingclock.ui.activity.MyApplication;
import com.draririx.talkingclock.util.ClockUtils;
import com.draririx.talkingclock.util.DebugLog;
import com.draririx.talkingclock.util.MyAlarmManager;
import com.draririx.talkingclock.util.PrefsUtils;
import com.draririx.talkingclock.util.UUIDHelper;

public class MyTalkingReceiver extends BroadcastReceiver {

    /**
     * Minute of the last spoken CLOCK announcement, shared by every call in the process; -1
     * matches no minute, so the next clock talk plays.
     */
    private static int lastClockTalkMinutes = -1;
    /**
     * Used as the period ID for preview playback in place of a real period's ID.
     */
    public static final int PREVIEW_TALKING_PERIOD_ID = -1;


    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra("id", -1);
        boolean endEvent = intent.getBooleanExtra("is_end_event", false);
        long startTimeMillis = intent.getLongExtra("start_time_millis", -1);
        long endTimeMillis = intent.getLongExtra("end_time_millis", -1);
        boolean enableSwitchOn = PrefsUtils.isMasterSwitchEnabled(context);
        int languageId = PrefsUtils.getLanguageId(context);

        // An expired demo session turns the master switch off remotely and silences this call by
        // treating the switch as disabled.
        if(MyApplication.isDemo(context)){
            if(!DemoVersionUtils.isSessionValid()){
                MainActivity.onMasterSwitchCheckChangedRemotely(context, enableSwitchOn, false, true, true);
                enableSwitchOn = false;
            }

        }


        // A missing id extra reads as -1, and then nothing happens.
        if(id > -1){
            TalkingPeriodDao talkingPeriodDao = new TalkingPeriodDao();
            TalkingItemDao talkingItemDao = new TalkingItemDao(true);//without relations


            DbHelper dbHelper = DbHelper.getDbHelper(context);
            TalkingPeriod period = null;
            TalkingItem item = null;
            // Any failure, including a null period making getParentId throw, leaves item null so
            // the check below skips all work.
            try {
                period = talkingPeriodDao.getById(dbHelper, id);
                item = talkingItemDao.getById(dbHelper, period.getParentId());

            } catch (Exception e) {
                // period or item could not be loaded - nothing to do
            }

            if(period!=null && item!=null){
                DebugLog.log(context, String.format("MyTalkingReceiver.onReceive, period!=null && item!=null"));
                long now = System.currentTimeMillis();

                if(endEvent){

                    DebugLog.logPeriodTalk(context, item, period, true);

                    if(!enableSwitchOn){ //stop the show:)
                        // With the switch off the end action is skipped and only the alarm manager
                        // call runs, with true as its last argument like the sound cases.
                        MyAlarmManager.endAlarmManagerForPeriodAndSetNextInSomeTime(context, dbHelper, item, talkingPeriodDao, period, true);
                        return;
                    }

                    UUIDHelper.markAsUsedIfNeeded(context, true); //helps to reduce search of next UUID after period ends

                    switch (period.getEndEvent()) {
                        case ALARM:
                            // Set and saved before notifyAlarm, so both the stored row and the
                            // period sent in the broadcast carry the ringing state; unlike the
                            // other cases, false is passed last below.
                            period.setElapsedSnoozedMillis(TalkingPeriod.ALARM_STATE_RINGING);
                            talkingPeriodDao.updateById(dbHelper, period);//reset snooze state before ringing
                            notifyAlarm(context, item, period, MyAlarmManager.shouldBeDisabledAfterWorkIsFinished(item));
                            MyAlarmManager.endAlarmManagerForPeriodAndSetNextInSomeTime(context, dbHelper, item, talkingPeriodDao, period, false);
                            return;

                        case TTS:
                            DebugLog.log(context, "TTS - SPEAKING HOUR " + period.getEndEventAudioFilePath( ));
                            AudioHelper.playTTS(context, period.getEndEventAudioFilePath(), id, languageId, period.getCustomVolume());
                            MyAlarmManager.endAlarmManagerForPeriodAndSetNextInSomeTime(context, dbHelper, item, talkingPeriodDao, period, true);
                            return;

                        case CUSTOM:
                            AudioHelper.playFile(context, period.getEndEventAudioFilePath(), id, period.getCustomVolume());
                            MyAlarmManager.endAlarmManagerForPeriodAndSetNextInSomeTime(context, dbHelper, item, talkingPeriodDao, period, true);
                            return;

                        case NOTHING:
                            // NOTHING and any other value break instead of returning, so an end
                            // event goes on to the talk check below, skipping
                            // setNextAlarmManagerForPeriod.
                            MyAlarmManager.endAlarmManagerForPeriodAndSetNextInSomeTime(context, dbHelper, item, talkingPeriodDao, period, true);
                            break;
                        default:
                            break;
                    }
                }
                else if(now >= endTimeMillis || !period.isEnabledInBackground()){ //this is not end event
                    DebugLog.log(context, String.format("MyTalkingReceiver.onReceive, after end"));
                    return;
                }

                if(!enableSwitchOn) return;

                if(!endEvent){
                    // The next tick is scheduled before deciding whether to speak, so the period
                    // keeps ticking through silent minutes.
                    MyAlarmManager.setNextAlarmManagerForPeriod(context, item, period, startTimeMillis);
                }
                DebugLog.log(context, String.format("MyTalkingReceiver.onReceive, check if should talk"));
                //check day time, minute and frequency for talking if should talk



                int nowMinutes = ClockUtils.getMinutesFromMillis(now);
                // Example: start 10:00, now 10:15 and frequency 300 s give minDiff 15 and
                // frequencyMin 5, so 15 % 5 == 0 and it talks; at 10:12, 12 % 5 == 2 and it stays
                // silent.
                int minDiff = (int) ((now - startTimeMillis)/ClockUtils.MILLIS_IN_MINUTE);
                // Frequency is in seconds and must be at least 60, since integer division turns
                // smaller values into a zero divisor.
                int frequencyMin = period.getFrequency()/60;//to minutes
                boolean shouldTalk = minDiff%frequencyMin == 0;

                if(shouldTalk){

                    UUIDHelper.markAsUsedIfNeeded(context, true);

                    DebugLog.logPeriodTalk(context, item, period, false);


                    // Only CLOCK periods are deduplicated; timer and stopwatch talks can repeat
                    // within one minute.
                    if(period.getTalkingType().equals(TalkingPeriod.TalkingType.CLOCK) && lastClockTalkMinutes==nowMinutes){
                        //don't say the same clock time twice in the same minute
                    }
                    else{
                        playEntireTalkingTypeSequence(context, period, false);
                        if(period.getTalkingType().equals(TalkingPeriod.TalkingType.CLOCK)) lastClockTalkMinutes = nowMinutes;
                    }

                }
            }
        }
    }

    /**
     * Plays the pre-talk sound first, then the additional talk and the main announcement in the
     * order the period sets. Previews use PREVIEW_TALKING_PERIOD_ID and get full durations from
     * getHourMinutesForTalkingType.
     */
    public static void playEntireTalkingTypeSequence(Context context, TalkingPeriod period, boolean isPreview) {
        long period_id = isPreview ? PREVIEW_TALKING_PERIOD_ID : period.getId();
        int languageId = PrefsUtils.getLanguageId(context);
        int volume = period.getCustomVolume();

        switch (period.getPreTalkingType()) {
            case FILE:
                // FILE plays from a URI and CUSTOM from a file path; other pre-talk types play
                // nothing.
                AudioHelper.playUri(context, period.getPreTalkingTypeFileUri(), period_id, volume);
                break;
            case CUSTOM:
                AudioHelper.playFile(context, period.getPreTalkingTypeCustomUri(), period_id, volume);
                break;


            default:
                break;
        }

        final boolean playAdditionalTalkingFirst = period.getAdditionalTalkingTypeBeforeMain();

        if(playAdditionalTalkingFirst)
            playAdditionalTalkingType(context, period, period_id, volume);


        // roundUp is true here, so a running timer with at least 45 seconds past a whole minute is
        // announced as the next full minute.
        HoursMinutes hm = getHourMinutesForTalkingType(period, true, isPreview);
        boolean useTts = period.getTalkingTypeTTS();

        switch (period.getTalkingType()) {
            case CLOCK:
                AudioHelper.playTime(context, hm, languageId, period_id, useTts, volume);
                break;
            case TIMER:
                AudioHelper.playTimeLeft(context, hm, languageId, period_id, useTts, volume);
                break;
            case STOPWATCH:
                AudioHelper.playTimeElapsed(context, hm, languageId, period_id, useTts, volume);
                break;
            default:
                break;
        }

        if(!playAdditionalTalkingFirst)
            playAdditionalTalkingType(context, period, period_id, volume);


    }

    /**
     * TTS speaks the period's additional text; CUSTOM plays the talking type audio file path;
     * other types play nothing.
     */
    private static void playAdditionalTalkingType(Context context,
                                                  TalkingPeriod period, long period_id, int volume) {
        int languageId = PrefsUtils.getLanguageId(context);

        switch (period.getAdditionalTalkingType()) {
            case TTS:
                DebugLog.log(context, "TTS - SPEAKING " + period.getAdditionalTalkingTypeTTS( ));
                AudioHelper.playTTS(context,  period.getAdditionalTalkingTypeTTS(), period_id, languageId, volume);
                break;

            case CUSTOM:
                AudioHelper.playFile(context,  period.getTalkingTypeAudioFilePath(), period_id, volume);
                break;

            default:
            break;
        }



    }


    /**
     * Returns the time to announce: current day time for CLOCK, a null period or any other type;
     * time left for TIMER; time elapsed since start for STOPWATCH. Previews of TIMER and STOPWATCH
     * return the full duration.
     */
    public static HoursMinutes getHourMinutesForTalkingType(TalkingPeriod period, boolean roundUp, boolean forPreview){
        if(period==null){
            return ClockUtils.getRawSecondsFromDayStart();
        }

        switch (period.getTalkingType()) {
            case CLOCK:
                return ClockUtils.getRawSecondsFromDayStart();
            case TIMER:
            {
                if(forPreview){
                    return new HoursMinutes(period.getDurationSeconds(), true);
                }


                // Seconds from now until the period's end, both counted from day start.
                int seconds = period.getEndSeconds() - ClockUtils.getRawSecondsFromDayStart().getTotalSeconds();//[seconds]
                int minutes = seconds%60;
                // minutes holds the seconds past a whole minute; e.g. 650 s left gives 50, so 650
                // + 60 - 50 = 660 s, i.e. 11 minutes; 605 s gives 5 and stays as is.
                if(roundUp && minutes>=45) seconds = (seconds + 60) - minutes; //round up to the next full minute
                return new HoursMinutes(seconds, true);
            }
            case STOPWATCH:
            {
                if(forPreview){
                    return new HoursMinutes(period.getDurationSeconds(), true);
                }


                int seconds = ClockUtils.getRawSecondsFromDayStart().getTotalSeconds() - period.getStartSeconds();
                return new HoursMinutes(seconds, true);
            }
        }

        return ClockUtils.getRawSecondsFromDayStart();
    }


    public static void notifyAlarm(Context context, TalkingItem item, TalkingPeriod period, boolean shouldBeDisabledAfterRingingIsFinished) {
        // Explicit broadcast to AlarmReceiver carrying the item label, the period itself and its
        // ID, and whether the item should be disabled once ringing ends.
        Intent intent = new Intent("com.draririx.talkingclock.alarm.ALARM_ALERT", null, context, AlarmReceiver.class);
        intent.putExtra("talking_item_label", item.getLabel());
        intent.putExtra("talking_period", period);
        intent.putExtra("talking_period_id", period.getId());
        intent.putExtra("should_be_disabled_after_work_is_finished", shouldBeDisabledAfterRingingIsFinished);
        context.sendBroadcast(intent);
    }

    /**
     * Resets the duplicate guard so the next CLOCK talk plays even within the same minute.
     */
    public static void clearLastClockTalkMinutes(){
        lastClockTalkMinutes = -1;
    }


}
