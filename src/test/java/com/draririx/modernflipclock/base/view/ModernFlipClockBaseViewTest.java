/*
 * Tests the flip clock view against a time that the test controls through the shared now array.
 * The shown fields follow the device's 12/24 hour setting, and the seconds field flips when the
 * looper advances. The first animated refresh lands on the next whole second of real time.
 * Resetting the fragment replaces its clock view with a single new one.
 */
package com.draririx.modernflipclock.base.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draririx.libs.entity.HoursMinutes;
import com.draririx.modernflipclock.base.fragment.GenericClockBaseFragment;
import com.draririx.modernflipclock.base.view.watchface.ModernFlipClockBaseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ModernFlipClockBaseViewTest {

	/**
	 * A one-element array lets the provider read a time that the test changes by assigning now[0].
	 */
	private final HoursMinutes[] now = { new HoursMinutes(14, 5, 9) };

	@Test
	public void fieldsShowTheGivenTimeInTheDeviceHourModeAndFlipToTheNextSecond() {
		// In 12 hour mode, hour 14 shows as 02.
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "12");
		ModernFlipClockBaseView clock = newClock();
		clock.onStartRefreshing();
		assertFields(clock, "02", "05", "09");

		now[0] = new HoursMinutes(14, 5, 10);
		// Two seconds of looper time give a refresh tick the chance to read the new second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFields(clock, "02", "05", "10");

		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "24");
		clock = newClock();
		clock.onStartRefreshing();
		assertFields(clock, "14", "05", "10");
	}

	@Test
	public void theFirstFlipComesOnTheNextWholeSecond() throws InterruptedException {
		// The clock reads the real time: start 100 ms into a second.
		Thread.sleep(1100 - System.currentTimeMillis() % 1000);
		// flips counts only animated refreshes; the array lets the listener lambda change it.
		int[] flips = { 0 };
		ModernFlipClockBaseView clock = newClock();
		clock.setOnGenericClockRefreshListener(isAnimated -> flips[0] += isAnimated ? 1 : 0);
		clock.onStartRefreshing();
		// The clock starts about 100 ms into a second, so the next whole second is about 900 ms
		// away: there is no flip by 500 ms and exactly one by 1000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(0, flips[0]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(1, flips[0]);
	}

	@Test
	public void aResetFragmentShowsOneNewClock() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		GenericClockBaseFragment fragment = new GenericClockBaseFragment();
		// commitNow creates the fragment's view at once, so its first child is the clock to
		// compare against.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		View old = ((ViewGroup) fragment.getView()).getChildAt(0);
		fragment.resetGenericClockView();
		ViewGroup root = (ViewGroup) fragment.getView();
		// A single child shows the old clock was removed, not left beside the new one.
		assertEquals(1, root.getChildCount());
		assertTrue(root.getChildAt(0) != old && root.getChildAt(0) instanceof ModernFlipClockBaseView);
	}

	/**
	 * Each clock reads the shared now and returns the flip direction it is given unchanged.
	 */
	private ModernFlipClockBaseView newClock() {
		ModernFlipClockBaseView clock = new ModernFlipClockBaseView(RuntimeEnvironment.getApplication());
		clock.setGenericClockCustomDataProvider(new GenericClockBaseView.GenericClockCustomDataProvider() {
			@Override
			public HoursMinutes getNewTimeState() {
				return now[0];
			}

			@Override
			public boolean reverseFlipAnimIfNeeded(boolean isReverseFlip) {
				return isReverseFlip;
			}
		});
		return clock;
	}

	/**
	 * Children in the order the clock adds them; only the seconds field has flipped to the front.
	 */
	private static void assertFields(ModernFlipClockBaseView clock, String hours, String minutes, String seconds) {
		assertEquals(hours, ((TextView) clock.getChildAt(0)).getText().toString());
		assertEquals(minutes, ((TextView) clock.getChildAt(1)).getText().toString());
		assertEquals(seconds, ((TextView) clock.getChildAt(2)).getText().toString());
	}
}
