/*
 * Checks that an IntListPreference stores its string entry values as ints in the default
 * preferences. It covers the default written on attach and a chosen value written by setValue. It
 * also checks that a second preference on the same key reads back the stored value instead of its
 * default.
 */
package com.draririx.libs.preferences;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.draririx.libs.util.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class IntListPreferenceTest {

	@Test
	public void defaultAndChosenValuesAreStoredAsIntsAndReadBack() {
		Context context = RuntimeEnvironment.getApplication();
		// The settings screen's manager, whose constructor is hidden.
		PreferenceScreen screen = ReflectionHelpers.callConstructor(PreferenceManager.class,
				ClassParameter.from(Context.class, context)).createPreferenceScreen(context);
		SharedPreferences prefs = PrefsUtils.getDefaultPreferences(context);

		IntListPreference preference = newPreference(context);
		preference.setDefaultValue("1");
		screen.addPreference(preference);
		// Attaching to the screen stores the default "1" as the int 1, because nothing is stored
		// yet.
		assertEquals(1, prefs.getInt("mode", -1));

		preference.setValue("2");
		assertEquals(2, prefs.getInt("mode", -1));

		IntListPreference reopened = newPreference(context);
		reopened.setDefaultValue("1");
		screen.addPreference(reopened);
		// The stored int 2 wins over the default "1" and comes back as the string entry value.
		assertEquals("2", reopened.getValue());
	}

	/**
	 * The entry values are the ints to be stored, written as strings, and the key mode ties every
	 * instance to one stored value.
	 */
	private static IntListPreference newPreference(Context context) {
		IntListPreference preference = new IntListPreference(context, null);
		preference.setKey("mode");
		preference.setEntries(new CharSequence[] { "A", "B", "C" });
		preference.setEntryValues(new CharSequence[] { "0", "1", "2" });
		return preference;
	}
}
