/*
 * Builds the settings screen from an XML resource and keeps it in step with shared preferences.
 * Each list preference shows its chosen entry as its summary. The talking-format list is reloaded,
 * reset or removed according to a stored language code. Changes to the notification key send a
 * broadcast, and changes to the enable-on-plug key start or stop the sensor service. The host
 * activity is captured in onAttach and used as the context for all later lookups, so
 * refreshVisiblePreferences depends on onAttach having already run.
 */
package com.draririx.timeinthedark.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.util.Log;

import com.draririx.nightclockbase.R;
import com.draririx.timeinthedark.receiver.OnCableConnectetBroadcastReceiver;
import com.draririx.timeinthedark.ui.activity.SettingsActivity;
import com.draririx.timeinthedark.utils.PowerUtils;
import com.draririx.timeinthedark.utils.PrefsUtils;

public class SettingsPreferenceFragment extends PreferenceFragment implements OnSharedPreferenceChangeListener {
	/**
	 * Set in onAttach and used for preference lookups, sending broadcasts, starting the settings
	 * activity and controlling the sensor service.
	 */
	Context myContext;
	private ListPreference timeStandardListPreference;

	private PreferenceGroup group;
	private ListPreference talkingFormatPref;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		myContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preferences must be inflated before refreshVisiblePreferences runs, because it finds
		// them by key.
		addPreferencesFromResource(R.xml.settings);

		refreshVisiblePreferences();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private CheckBoxPreference enableOnPlugCheckBoxPreference;

	@Override
	public void onResume() {
		super.onResume();

		SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
		enableOnPlugCheckBoxPreference = (CheckBoxPreference) findPreference(getString(R.string.settings_enable_on_plug_key));

		timeStandardListPreference = (ListPreference) findPreference(getString(R.string.settings_time_display_modes_list_key));
		if (timeStandardListPreference != null) {
			// getEntry returns the readable label of the stored value, so the summary shows the
			// current choice each time the screen comes back.
			timeStandardListPreference.setSummary(timeStandardListPreference.getEntry());
		}

		// Registered on every resume and removed in onStop, so changes made while the screen is
		// hidden are not handled here.
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		// findPreference returns null for keys that are not on this screen, so instanceof is false
		// and only the enable-on-plug branch below can act on them.
		final Preference preference = findPreference(key);
		if (preference instanceof ListPreference) {
			ListPreference listPreference = (ListPreference) preference;
			listPreference.setSummary(listPreference.getEntry());
			try {
				// A refresh is needed because a language change alters which talking-format
				// entries apply or whether the list exists at all.
				refreshVisiblePreferences();
			} catch (NullPointerException e) {
				// If the refresh throws a NullPointerException, the settings activity is started
				// again instead of the screen being updated in place.
				Intent intent = new Intent(myContext, SettingsActivity.class);
				startActivity(intent);
			}

			if (key.equals(getString(R.string.settings_notification_key))) {
				Log.d("TAG", listPreference.getEntry() + "");
				String selecteditem = (String) listPreference.getEntry();
				// parseInt throws on a non-numeric value. The switch maps the parsed value: -3
				// sends the cancel action, 1 sends the show action, and any other value, such as
				// 2, falls to the hidden action.
				int selectedvalue = Integer.parseInt(listPreference.getValue());
				Intent sysWideNotifyBroadcast = new Intent();
				switch (selectedvalue) {
				case -3:
					Log.d("TAG", "OFF: " + selecteditem);
					sysWideNotifyBroadcast.setAction("com.timeinthedark.cancel.notifications");
					myContext.sendBroadcast(sysWideNotifyBroadcast);
					break;
				case 1:
					Log.d("TAG", "ON: " + selecteditem);
					sysWideNotifyBroadcast.setAction("com.timeinthedark.show.notifications");
					myContext.sendBroadcast(sysWideNotifyBroadcast);
					break;
				default:
					Log.d("TAG", "BETWEEN: " + selecteditem);
					sysWideNotifyBroadcast.setAction("com.timeinthedark.hidden.notifications");
					myContext.sendBroadcast(sysWideNotifyBroadcast);
					break;
				}
			}
		} else if (key.equals(getString(R.string.settings_enable_on_plug_key))) {
			// When the option is on and power is currently connected, the service starts now
			// rather than waiting for the next cable event. When the option is off, the service is
			// stopped.
			if (PrefsUtils.getShouldTurnOnWhilePluggedIn(myContext)) {
				if (PowerUtils.isConnected(myContext)) {
					OnCableConnectetBroadcastReceiver.startSensorServiceIfNeeded(myContext);
				}
			} else {
				OnCableConnectetBroadcastReceiver.stopSensorServiceIfNeeded(myContext);
			}
		}

	}

	/**
	 * Reads the language code, which defaults to 0. Code 0 loads the arrays named with _pl. Code 5
	 * loads the _ru arrays, and if the current value parses above 1 it resets the selection to
	 * index 0; for example, a stored "3" becomes the first entry. Any other code removes the
	 * talking-format preference from the basic settings group.
	 */
	private void refreshVisiblePreferences() throws NullPointerException {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(myContext);
		int languageCode = sharedPrefs.getInt(getString(R.string.settings_language_key), 0);
		talkingFormatPref = (ListPreference) findPreference(getString(R.string.settings_talking_format_time_key));

		group = (PreferenceGroup) findPreference(getString(R.string.basic_settings));

		String[] fit;
		String[] fit_value;
		if (languageCode == 0) {
			Resources recurs = getResources();
			fit = recurs.getStringArray(R.array.talking_format_time_array_pl);
			fit_value = recurs.getStringArray(R.array.talking_format_time_values_array_pl);
			talkingFormatPref.setEntries(fit);
			talkingFormatPref.setEntryValues(fit_value);
			talkingFormatPref.setSummary(talkingFormatPref.getEntry());
		} else if (languageCode == 5) {
			Resources recurs = getResources();
			fit = recurs.getStringArray(R.array.talking_format_time_array_ru);
			fit_value = recurs.getStringArray(R.array.talking_format_time_values_array_ru);

			int selected = Integer.parseInt(talkingFormatPref.getValue().toString());
			if (selected <= 1) {
				talkingFormatPref.setEntries(fit);
				talkingFormatPref.setEntryValues(fit_value);
				talkingFormatPref.setSummary(talkingFormatPref.getEntry());
			} else {
				talkingFormatPref.setEntries(fit);
				talkingFormatPref.setEntryValues(fit_value);
				// Selects the first value of the newly set array, so the summary below shows an
				// entry that exists in it.
				talkingFormatPref.setValueIndex(0);
				talkingFormatPref.setSummary(talkingFormatPref.getEntry());
			}
		} else {
			// Once the preference has been removed, findPreference returns null on later
			// refreshes, and this check skips a second removal.
			if (talkingFormatPref != null) {
				group.removePreference(talkingFormatPref);
			}
		}
	}
}
