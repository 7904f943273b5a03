/*
 * Helpers for the clock display, toast placement, ringer handling around playback, store
 * redirection and volume clamping. getActualTime reads the same time display mode preference as
 * PrefsUtils.getIs24hMode. The two ringer methods share the wasRingerModeRegulated flag on the
 * PlayerSingleton instance, so they must be called as a before/after pair around playback.
 */
package com.draririx.timeinthedark.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.draririx.libs.entity.HoursMinutes;
import com.draririx.nightclockbase.R;
import com.draririx.timeinthedark.application.MyApplication;
import com.draririx.timeinthedark.audio.PlayerSingleton;

import java.util.Calendar;

public class MyUtils {

	public static final int TIME_FORMAT_12H = 1;
	public static final int TIME_FORMAT_24H = 2;
	public static final int TIME_FORMAT_DEFAULT = 3;

	/**
	 * Example: at 00:30 the 12-hour modes give 12 and at 13:05 they give 1, while the 24-hour mode
	 * gives 0 and 13. Any mode value outside the three constants behaves as 12-hour.
	 */
	public static HoursMinutes getActualTime(Context mContext) {
		Calendar c = Calendar.getInstance();
		int hours, minutes, seconds;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		// An unset preference follows the system setting, as in getIs24hMode.
		int mode = sp.getInt(mContext.getString(R.string.settings_time_display_modes_list_key), TIME_FORMAT_DEFAULT);

		switch (mode) {
		case TIME_FORMAT_24H:
			hours = c.get(Calendar.HOUR_OF_DAY);
			break;
		case TIME_FORMAT_12H:
			hours = c.get(Calendar.HOUR);
			if (hours == 0)
				hours = 12;
			break;
		case TIME_FORMAT_DEFAULT:
			if (DateFormat.is24HourFormat(mContext)) {
				hours = c.get(Calendar.HOUR_OF_DAY);
			}
			else {
				hours = c.get(Calendar.HOUR);
				if (hours == 0)
					hours = 12;
			}
			break;
		default:
			hours = c.get(Calendar.HOUR);
			if (hours == 0)
				hours = 12;
			break;
		}
		minutes = c.get(Calendar.MINUTE);
		seconds = c.get(Calendar.SECOND);
		return new HoursMinutes(hours, minutes, seconds);
	}

	public static String getTimeString() {
		Calendar calendar = Calendar.getInstance();

		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		int minutes = calendar.get(Calendar.MINUTE);
		int seconds = calendar.get(Calendar.SECOND);
		// Always 24-hour with two-digit fields, e.g. 07:05:09, whatever the display mode
		// preference says.
		return String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
	}

	/**
	 * The gravity y offset is measured up from the screen bottom. With a 1920 px screen, the
	 * view's top at 1500 and offsetPx 20, it is 440, which puts the toast's bottom 20 px above the
	 * view.
	 */
	public static void positionToastAboveView(Context context, Toast toast, View view, int offsetPx) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);

		toast.setGravity(Gravity.BOTTOM, 0, context.getResources().getDisplayMetrics().heightPixels - location[1] + offsetPx);
	}

	public static void positionToastInLayoutBottom(Context context, Toast toast, View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);

		// Subtracting the view height as well places the toast's bottom at the view's bottom edge.
		toast.setGravity(Gravity.BOTTOM, 0, context.getResources().getDisplayMetrics().heightPixels - location[1] - view.getHeight());

	}

	/**
	 * Only silent mode is lifted; vibrate mode is left as it is. The flag records that this call
	 * changed the mode, so the after-playing method restores only what was changed here.
	 */
	public static void ringerModeRegulationBeforePlaying(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		PlayerSingleton player = PlayerSingleton.getInstance(context);
		if (com.draririx.talkingclock.util.PrefsUtils.getPlayInSilentVibrateMode(context)) {
			if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
				audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				player.wasRingerModeRegulated = true;
			}
		}
	}

	public static void ringerModeRegulationAfterPlaying(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		PlayerSingleton player = PlayerSingleton.getInstance(context);
		// Checking the flag keeps this from silencing a phone that was already in normal mode
		// before playback.
		if (com.draririx.talkingclock.util.PrefsUtils.getPlayInSilentVibrateMode(context) && player.wasRingerModeRegulated) {
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			player.wasRingerModeRegulated = false;
			Log.d("TAG", "Silent mode ENABLED again");
		}
	}

	/**
	 * Opens a store page chosen by MyApplication.appMarket and isFreeApp. A failure to start the
	 * activity is caught and shown as a toast, and for other market values nothing happens.
	 */
	public static void redirectToMarket(Context context, boolean isFreeApp) {

		if (MyApplication.appMarket == MyApplication.Market.GooglePlay) {
			String marketUri = "";
			if (!isFreeApp) {
				marketUri = "https://play.google.com/store/apps/details?id=com.draririx.talkingclock.free";
			}
			else {
				marketUri = "https://play.google.com/store/apps/details?id=com.draririx.nightclockpro";
			}
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)));
			}
			catch (Exception e) {
				Toast.makeText(context, "Unable to Connect Try Again", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}

		}
		else if (MyApplication.appMarket == MyApplication.Market.Amazon) {
			try {
				String marketUri = "http://www.amazon.com/Mobo-Studio-Talking-Clock-Pro/dp/B00FHSQKZ4/";

				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(marketUri));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			catch (Exception e) {
				Toast.makeText(context, "Unable to Connect Try Again", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clamps to 0..100, e.g. -5 gives 0 and 150 gives 100.
	 */
	public static int getProperVolume(int volume) {
		if (volume < 0) {
			return 0;
		}
		else if (volume > 100) {
			return 100;
		}
		return volume;
	}

}
