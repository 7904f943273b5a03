/*
 * Settings screen built from the settings XML, where each preference gets a listener that keeps
 * its summary in step with the chosen entry and, for some, applies side effects right away.
 * Changing the language logs an analytics event, rechecks text-to-speech when the DAO reports it
 * in use, and rebuilds the talking-format list, which is shown only for two language ids. A
 * TextToSpeech instance is created on the first start to display the default engine's name, and it
 * is shut down in onDestroy. Clearing the showcase state sets RESULT_SHOWCASE_CLEARED for the
 * caller. A successful purchase result approves the full version.
 */
package com.draririx.talkingclock.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;

import com.draririx.libs.preferences.IntListPreference;
import com.draririx.libs.util.Utils;
import com.draririx.talkingclock.audio.AudioHelper;
import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.TalkingPeriodDao;
import com.draririx.talkingclock.demo.util.DemoVersionUtils;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.util.ActivityGoesForegroundHelper;
import com.draririx.talkingclock.util.GoogleAnalyticsUtils;
import com.draririx.talkingclock.util.PrefsUtils;
import com.draririx.talkingclock.util.TtsSettingsHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends PreferenceActivity {

	/**
	 * Result code passed back to the calling activity after the showcase store is wiped.
	 */
	public static final int RESULT_SHOWCASE_CLEARED = 99;
	/**
	 * Ten minutes: 10 × 60 × 1000 = 600000 ms.
	 */
	public static final int DEFAULT_SNOOZE_DURATION_MILLIS = 10 * 60 * 1000;
	private IntListPreference timeStandartPreference;
	private ActivityGoesForegroundHelper activityGoesForegroundHelper = new ActivityGoesForegroundHelper(this);
	@SuppressWarnings("deprecation")
	private CheckBoxPreference useSystemVolumePreference;
	@SuppressWarnings("deprecation")
	private CheckBoxPreference playInSilentModePreference;
	private Preference ttsEnginePreference;
	/**
	 * Created lazily by refreshTTSEnginePreferenceSummary and shut down in onDestroy.
	 */
	private TextToSpeech tts;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GoogleAnalyticsUtils.initGoogleAnalytics(this);
		addPreferencesFromResource(R.xml.settings);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		Preference upgradeToFullPreference = findPreference(getString(R.string.settings_upgrade_to_full_key));
		if (upgradeToFullPreference != null) {
			upgradeToFullPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					MyApplication.launchUpgradeToFullVersion(SettingsActivity.this);
					return false;
				}
			});
			// The upgrade entry is taken off the screen whenever it is present.
			removeUpgradePreference();
		}
		useSystemVolumePreference = (CheckBoxPreference) findPreference(getString(R.string.settings_volume_use_system_volume_key));
		playInSilentModePreference = (CheckBoxPreference) findPreference(getString(R.string.settings_volume_play_in_silent_vibrate_mode_key));

		timeStandartPreference = (IntListPreference) findPreference(getString(R.string.settings_time_display_modes_list_key));
		// onPreferenceChange runs before the new value is stored, so the summary is looked up from
		// newValue rather than from getEntry(). Returning true lets the change persist.
		timeStandartPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				int index = timeStandartPreference.findIndexOfValue(String.valueOf(newValue));
				timeStandartPreference.setSummary(timeStandartPreference.getEntries()[index]);
				return true;
			}
		});
		useSystemVolumePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Keeps both volume options from ending up on. Turning system volume on unchecks
				// silent-mode playback, and turning it off leaves that option checked. When
				// silent-mode playback is already off, nothing changes.
				if (playInSilentModePreference.isChecked()) {
					playInSilentModePreference.setChecked(!(Boolean) newValue);
				}
				return true;
			}
		});

		final ListPreference talkingFormatTimePreference;
		talkingFormatTimePreference = (ListPreference) findPreference(getString(R.string.settings_talking_format_time_key));
		talkingFormatTimePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				int index = talkingFormatTimePreference.findIndexOfValue(String.valueOf(newValue));
				talkingFormatTimePreference.setSummary(talkingFormatTimePreference.getEntries()[index]);
				return true;
			}
		});

		final ListPreference languagePreference;
		languagePreference = (ListPreference) findPreference(getString(R.string.settings_language_key));
		languagePreference.setSummary(languagePreference.getEntry());
		languagePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				int index = languagePreference.findIndexOfValue(String.valueOf(newValue));
				languagePreference.setSummary(languagePreference.getEntries()[index]);
				Map<String, String> params = new HashMap<String, String>();
				// The language code is read from a parallel array at the same index. Any lookup
				// failure is swallowed, so the event is still logged, just without LANGUAGE_CODE.
				try {
					params.put("LANGUAGE_CODE",
							getResources().getStringArray(R.array.settings_language_array_codes)[index]);
				} catch (Exception e) {
				}
				GoogleAnalyticsUtils.logEvent(SettingsActivity.this, "SETTINGS_LANGUAGE_CHANGED", params);
				// Falls back to language id 0 when the new value is not a number.
				int newLanguageId = 0;
				try {
					newLanguageId = Integer.valueOf((String) newValue);
				} catch (Exception e) {
				}
				TalkingPeriodDao talkingPeriodDao = new TalkingPeriodDao();
				DbHelper dbHelper = DbHelper.getDbHelper(getApplicationContext());
				// The TTS check runs only when the talking-period DAO reports TTS in use.
				boolean isTtsUsed = talkingPeriodDao.getIsTtsUsed(dbHelper);
				if (isTtsUsed) {
					TtsSettingsHelper.chceckTts(SettingsActivity.this, newLanguageId, false);
				}
				// Passes newLanguageId because the stored preference still holds the old language
				// at this point.
				refreshTalkingFormatTimePreference(talkingFormatTimePreference, newLanguageId);
				return true;
			}
		});
		// The initial list and visibility come from the stored language.
		refreshTalkingFormatTimePreference(talkingFormatTimePreference, PrefsUtils.getLanguageId(this));

		ttsEnginePreference = findPreference(getString(R.string.settings_tts_engine_key));
		if (ttsEnginePreference != null) {
			ttsEnginePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					try {
						Intent i = new Intent();
						// Implicit intent for the system TTS settings screen. Any Throwable, such
						// as no matching activity, is swallowed, so the click cannot crash the
						// screen.
						i.setAction("com.android.settings.TTS_SETTINGS");
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					} catch (Throwable t) {
					}
					return true;
				}
			});
		}

		final ListPreference notificationPreference;
		notificationPreference = (ListPreference) findPreference(getString(R.string.settings_notification_key));
		notificationPreference.setSummary(notificationPreference.getEntry());
		notificationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				int index = notificationPreference.findIndexOfValue(String.valueOf(newValue));
				notificationPreference.setSummary(notificationPreference.getEntries()[index]);
				// The entry value is parsed as an int and applied to the notification immediately.
				PrefsUtils.setNotificationPriorityAndRefreshNotification(SettingsActivity.this, Integer.parseInt(String.valueOf(newValue)));
				Map<String, String> params = new HashMap<String, String>();
				params.put("NOTIFICATION_PRIORITY", String.valueOf(newValue));
				GoogleAnalyticsUtils.logEvent(SettingsActivity.this, "SETTINGS_NOTIFICATION_CHANGED", params);
				return true;
			}
		});

		Preference clearShowcase = findPreference(getString(R.string.settings_showcase_clear_key));
		clearShowcase.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
				builder.setTitle(R.string.settings_showcase_clear_title);
				builder.setMessage(R.string.settings_showcase_clear_text);
				// With a null listener, Cancel only dismisses the dialog.
				builder.setNegativeButton(R.string.generic_cancel, null);
				builder.setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// commit writes synchronously, so the showcase data is gone before the
						// result code is set.
						SettingsActivity.this.getSharedPreferences("showcase_internal", Context.MODE_PRIVATE).edit().clear().commit();
						SettingsActivity.this.setResult(RESULT_SHOWCASE_CLEARED);
					}
				});
				builder.show();
				return true;
			}
		});

		Preference buyFullPreference = findPreference(getString(R.string.settings_buy_full_key));
		buyFullPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				DemoVersionUtils.goToGooglePlayStoreToBuyFullVersion(SettingsActivity.this);
				return false;
			}
		});

		// The buy entry stays only in the demo edition. Otherwise it is removed from the About
		// category.
		boolean isDemo = MyApplication.isDemo(this);

		if (!isDemo) {
			PreferenceCategory settingsCategoryAbout = (PreferenceCategory) findPreference(getString(R.string.settings_category_about_key));
			settingsCategoryAbout.removePreference(buyFullPreference);
		}

		Preference versionPreference = findPreference(getString(R.string.settings_version_key));
		// If the package lookup fails, the title from the XML stays.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionPreference.setTitle(getString(R.string.settings_version_title, getString(R.string.app_name), info.versionName));
		} catch (PackageManager.NameNotFoundException e) {

		}

		// In VARIANT_DOCOMO the version entry has no click action. In every other variant it opens
		// a web page, and any failure to do so is ignored.
		if (MyApplication.VARIANT != MyApplication.VARIANT_DOCOMO) {
			versionPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					try {
						SettingsActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appmaker.example")));
					} catch (Throwable t) {
					}
					return false;
				}
			});
		}

		// Logged only on first creation, not when the activity is recreated from saved state, for
		// example after rotation.
		if (savedInstanceState == null) {
			GoogleAnalyticsUtils.logEvent(this, "ENTER_SETTINGS");
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Refreshed on every start, so a default engine changed in system settings shows up on
		// return.
		refreshTTSEnginePreferenceSummary();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (tts != null) {
			// Releases the engine connection that was opened for the summary.
			tts.shutdown();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		this.activityGoesForegroundHelper.onWindowFocusChanged(hasFocus);
	}

	private void refreshTalkingFormatTimePreference(ListPreference talkingFormatTimePreference, int languageId) {
		// Only LANGUAGE_PL and LANGUAGE_RU have talking-format choices. For any other id the
		// preference is removed from the screen.
		if (languageId == AudioHelper.LANGUAGE_PL || languageId == AudioHelper.LANGUAGE_RU) {
			if (languageId == AudioHelper.LANGUAGE_PL) {
				talkingFormatTimePreference.setEntries(R.array.talking_format_time_array_pl);
				talkingFormatTimePreference.setEntryValues(R.array.talking_format_time_values_array_pl);
			} else if (languageId == AudioHelper.LANGUAGE_RU) {
				talkingFormatTimePreference.setEntries(R.array.talking_format_time_array_ru);
				talkingFormatTimePreference.setEntryValues(R.array.talking_format_time_values_array_ru);
			}
			// The stored format index may not fit the new list. For example, index 3 with a
			// three-value list (valid 0..2) is reset to index 0. An index that fits is kept.
			int index = PrefsUtils.getTalkingFormatType(this);
			if (talkingFormatTimePreference.getEntryValues() != null && index >= talkingFormatTimePreference.getEntryValues().length) {
				talkingFormatTimePreference.setValueIndex(0);
			}
			talkingFormatTimePreference.setSummary(talkingFormatTimePreference.getEntry());

			// Re-added and pinned at order 2, so it returns to the same place after being removed
			// for another language.
			getPreferenceScreen().addPreference(talkingFormatTimePreference);
			talkingFormatTimePreference.setOrder(2);
		} else {
			getPreferenceScreen().removePreference(talkingFormatTimePreference);
		}
		// The time display summary is refreshed on every call, including the first one from
		// onCreate.
		timeStandartPreference.setSummary(timeStandartPreference.getEntry());
	}

	@SuppressWarnings("deprecation")
	private void refreshTTSEnginePreferenceSummary() {
		if (ttsEnginePreference != null) {
			// The first call creates the engine. Its summary is filled asynchronously in onInit,
			// and an init failure clears the summary.
			if (tts == null) {
				tts = new TextToSpeech(SettingsActivity.this, new TextToSpeech.OnInitListener() {

					@Override
					public void onInit(int status) {
						if (status == TextToSpeech.SUCCESS) {
							ttsEnginePreference.setSummary(Utils.getTTSEngineName(SettingsActivity.this, tts.getDefaultEngine()));
						} else {
							ttsEnginePreference.setSummary(null);
						}
					}
				});
			} else {
				// Later calls reuse the existing instance to read the current default engine.
				ttsEnginePreference.setSummary(Utils.getTTSEngineName(this, tts.getDefaultEngine()));
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's home arrow behaves like Back.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void removeUpgradePreference() {
		Preference upgradeToFullPreference = findPreference(getString(R.string.settings_upgrade_to_full_key));
		if (upgradeToFullPreference != null) {
			// A missing preference is ignored, so calling this again after removal has no effect.
			getPreferenceScreen().removePreference(upgradeToFullPreference);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only results for BUY_ADD_FREE_REQUEST_CODE that carry data. RESPONSE_CODE and
		// the signature are read, but their values are not used.
		if (requestCode == MyApplication.BUY_ADD_FREE_REQUEST_CODE && data != null) {
			data.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			data.getStringExtra("INAPP_DATA_SIGNATURE");
			// On RESULT_OK, purchase data that fails to parse skips both the approval and the
			// removal of the upgrade entry. When purchase data is absent, the result still counts
			// as approval.
			if (resultCode == RESULT_OK) {
				try {
					// Parsing only validates that the purchase data is well-formed JSON
					if (purchaseData != null) {
						new JSONObject(purchaseData);
					}
					MyApplication.approveBoughtFullVersion(MyApplication.getAppContext());
					removeUpgradePreference();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
