/*
 * Checks DaysOfWeek's name string and its day counts to the next and the previous set day. Days
 * are given as Calendar day constants.
 */
package com.draririx.talkingclock.entity;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaysOfWeekTest {

	@Test
	public void namesTheSetDaysMondayFirstFromResources() {
		DaysOfWeek days = new DaysOfWeek(0);
		days.setDayOfWeek(Calendar.FRIDAY, true);
		days.setDayOfWeek(Calendar.MONDAY, true);
		// Friday is set before Monday, yet Monday is named first. Names come from resources and
		// are separated by two spaces.
		assertEquals("Mon  Fri", days.toString(RuntimeEnvironment.getApplication(), false));
	}

	@Test
	public void nextAlarmCountsDaysFromTodayAndWrapsTheWeek() {
		DaysOfWeek days = new DaysOfWeek(0);
		days.setDayOfWeek(Calendar.MONDAY, true);
		// With only Monday set: 0 days from Monday, 6 from Tuesday and 1 from Sunday. An empty set
		// gives -1.
		assertEquals(0, days.getNextAlarm(Calendar.MONDAY));
		assertEquals(6, days.getNextAlarm(Calendar.TUESDAY));
		assertEquals(1, days.getNextAlarm(Calendar.SUNDAY));
		assertEquals(-1, new DaysOfWeek(0).getNextAlarm(Calendar.MONDAY));
	}

	@Test
	public void prevAlarmScansFromYesterdayEvenOnMonday() {
		DaysOfWeek days = new DaysOfWeek(0);
		days.setDayOfWeek(Calendar.SUNDAY, true);
		// From Monday with only Sunday set the result is 0, so the count starts at yesterday.
		assertEquals(0, days.getPrevAlarm(Calendar.MONDAY));
	}
}
