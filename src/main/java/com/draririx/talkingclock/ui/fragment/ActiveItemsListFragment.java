/*
 * Lists the talking items that will speak next, in one section, each with the period and seconds
 * left until its next talk. onAttach builds the adapter, a one-second timer and a broadcast
 * receiver. onStart marks the fragment visible, starts the timer, loads the list and registers the
 * receiver, and onStop cancels the timer and unregisters the receiver. refreshList reads items
 * from the database and keeps those for which recalculateRemainingSecondsForItem finds a live
 * period. Each time the timer finishes, the remaining seconds are recomputed, items with no live
 * period are dropped, the section is re-sorted and the adapter is notified.
 */
package com.draririx.talkingclock.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;

import com.draririx.libs.section.Section;
import com.draririx.libs.section.SectionList;
import com.draririx.libs.ui.fragment.abc.ActionModeListFragment;
import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.TalkingItemDao;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.ifc.RefreshableListIfc;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.receiver.MyRefreshListBroadcastReceiver;
import com.draririx.talkingclock.ui.activity.MainActivity;
import com.draririx.talkingclock.ui.activity.MyApplication;
import com.draririx.talkingclock.ui.adapter.ActiveTalkingItemsAdapter;
import com.draririx.talkingclock.util.PrefsUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * fragment, inside which is list of TalkingItems that are going to speak in THE NEAREST FUTURE
 * 
 */
public class ActiveItemsListFragment extends ActionModeListFragment<ActiveItemsListFragment.SectionItem> implements RefreshableListIfc {

	/**
	 * The adapter owns the current SectionList, which recalculation edits in place.
	 */
	private ActiveTalkingItemsAdapter adapter;
	private DbHelper dbHelper;
	private MainActivity mainActivity;
	private TalkingItemDao talkingItemDao;
	private BroadcastReceiver receiver;
	private IntentFilter intentFilter;
	private CountDownTimer recalculateRemainingMinutesCountDownTimer;
	/**
	 * this is true when fragment is SHOWN to user
	 */
	private boolean isBeeingVisible = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof MainActivity)
			mainActivity = (MainActivity) activity;
		dbHelper = DbHelper.getDbHelper(activity);
		talkingItemDao = new TalkingItemDao();
		adapter = new ActiveTalkingItemsAdapter(getActivity());

		// Only onFinish does work, so this acts as a one-second one-shot timer. Because each run
		// restarts it, it ticks once per second.
		recalculateRemainingMinutesCountDownTimer = new CountDownTimer(1 * 1000, 1 * 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				recalculateRemainingSecondsAndNotify();

			}
		};

		intentFilter = new IntentFilter();
		// These three refresh actions and the system time change are the broadcasts this list
		// reacts to.
		intentFilter.addAction("com.draririx.talkingclock.refresh_all");
		intentFilter.addAction("com.draririx.talkingclock.refresh_manual");
		intentFilter.addAction("com.draririx.talkingclock.refresh_auto");
		intentFilter.addAction(Intent.ACTION_TIME_CHANGED);

		// A time change only recomputes the remaining seconds from the items already loaded. Every
		// other action goes to the base receiver's own handling.
		receiver = new MyRefreshListBroadcastReceiver(this, false) {
			@Override
			public void onReceive(Context context, Intent intent) {

				if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
					recalculateRemainingSecondsAndNotify();
				} else {
					super.onReceive(context, intent);
				}
			};
		};

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Cancelling before starting keeps only one countdown pending, even if this is called several
	 * times within one second.
	 */
	public void resetRecalculateRemainingMinutesCountDownTimer() {
		recalculateRemainingMinutesCountDownTimer.cancel();
		recalculateRemainingMinutesCountDownTimer.start();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		recalculateRemainingMinutesCountDownTimer = null;
		mainActivity = null;
		dbHelper = null;
		adapter = null;
	}

	@SuppressLint("NewApi")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setEmptyText(getString(R.string.active_items_list_empty));

		setListAdapter(adapter);

	}

	@Override
	public void onStart() {
		super.onStart();
		isBeeingVisible = true;
		// The timer starts before the list is loaded. The receiver is registered last, so only
		// broadcasts that arrive after the initial load are handled.
		resetRecalculateRemainingMinutesCountDownTimer();
		refreshList();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
	}

	@Override
	public void onStop() {
		super.onStop();
		recalculateRemainingMinutesCountDownTimer.cancel();
		// Any error from unregistering is swallowed so that stopping cannot fail.
		try {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		} catch (Throwable e) {
			// ignore
		}
	}

	/**
	 * Setting this to false stops the once-per-second loop, because the next timer finish returns
	 * before restarting the timer. Setting it to true restarts the timer.
	 */
	public void setBeeingVisible(boolean isBeeingVisible) {
		this.isBeeingVisible = isBeeingVisible;
		if (isBeeingVisible) {
			resetRecalculateRemainingMinutesCountDownTimer();
		}
	}

	@Override
	public void onListItemClick(ListView listView, View v, int position, SectionItem sectionItem) {
		// Clicks on rows with no talking item are ignored.
		if (sectionItem == null || sectionItem.talkingItem == null) {
			return;
		}
		Intent intent = new Intent(getActivity(), MyApplication.SHOW_CLOCK_ACTIVITY_CLASS);
		intent.putExtra("talking_item_id", sectionItem.talkingItem.getId());

		startActivity(intent);
	}

	@Override
	public void refreshList() {
		// Without an attached activity, getActivity and getString could not be used here.
		if (!isAdded()) {
			return;
		}
		ArrayList<TalkingItem> items;
		// When the master switch is off, an empty list is built, so the empty text shows and the
		// subtitle gets the count of an empty section list.
		if (PrefsUtils.isMasterSwitchEnabled(getActivity())) {
			String sql = "is_quick_clock=0";
			items = talkingItemDao.getObjectsFromDb(dbHelper, sql);
		} else {
			items = new ArrayList<TalkingItem>();
		}
		SectionList<String, ActiveItemsListFragment.SectionItem, Void> sectionList = generateSectionList(items);
		adapter.setSectionList(sectionList);
		if (mainActivity != null) {
			mainActivity.setActionBarActiveItemsSubtitle(sectionList.getRealItemsCount());
		}
	}

	/**
	 * called every second by the count down timer and on time change, to refresh the remaining seconds of the shown items
	 */
	private void recalculateRemainingSecondsAndNotify() {

		// Returning here also skips the timer restart, which ends the loop until the fragment is
		// made visible again.
		if (!isBeeingVisible) {
			return;
		}

		// The timer is restarted first so the next run is scheduled even when there is no section
		// list yet.
		resetRecalculateRemainingMinutesCountDownTimer();
		
		SectionList<String, ActiveItemsListFragment.SectionItem, Void> sectionList = adapter.getSectionList();
		if(sectionList == null)
			return;
		long systemElapsedMillisCurr = System.currentTimeMillis();
		for (Section<String, ActiveItemsListFragment.SectionItem, Void> s : sectionList) {
			// Walking the section backwards means that removing an item does not shift the indices
			// still to be visited.
			for (int sectionItemIndex = s.size() - 1; sectionItemIndex >= 0; sectionItemIndex--) {
				ActiveItemsListFragment.SectionItem sectionItem = s.get(sectionItemIndex);
				boolean isEligible = recalculateRemainingSecondsForItem(sectionItem, systemElapsedMillisCurr);
				if (!isEligible) {
					s.remove(sectionItemIndex);
				}
			}
			// Sorting uses SectionItem.compareTo, so the soonest talk comes first.
			Collections.sort(s);

		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 
	 * @param item
	 * @param systemElapsedMillisCurr
	 *            current time in milliseconds
	 * @return true if eligible, false otherwise at all talkingperiods of this item
	 */
	public static boolean recalculateRemainingSecondsForItem(SectionItem item, long systemElapsedMillisCurr) {

		// The result fields are reset so that a period chosen on an earlier call cannot survive
		// once it is over.
		item.talkingPeriod = null;
		item.startsInFuture = false;
		item.remainingToNextTalkSeconds = -1;
		item.isEndEvent = false;

		boolean isEndEvent = false;
		for (int talkPeriodIndex = 0; talkPeriodIndex < item.talkingItem.getTalkingPeriods().size(); talkPeriodIndex++) {
			TalkingPeriod period = item.talkingItem.getTalkingPeriods().get(talkPeriodIndex);
			// For a quick clock, a period that is not enabled in the background becomes a
			// candidate with 0 seconds left. If several such periods exist, the last one wins.
			if (!period.isEnabledInBackground()) {
				// period is not enabled in background, but the clock is quickclock
				if (item.talkingItem.isQuickClock()) {
					item.startsInFuture = false;
					item.talkingPeriod = period;
					item.remainingToNextTalkSeconds = 0;
					item.isEndEvent = false;
				}
				continue;// look at the next period
			}
			/*
			 * specifies, that period start is in the future
			 */

			long periodStartElapsed = period.getTalkingStartMillis();
			boolean startsInFuture = periodStartElapsed > systemElapsedMillisCurr;

			int secondsSinceEventStarted;// seconds
			// The gap is taken as an absolute value, so for a future period it is the number of
			// seconds until the start. Adding .5 rounds it: 2499 ms gives 2 and 2500 ms gives 3.
			float secondsDifference = Math.abs(systemElapsedMillisCurr - periodStartElapsed) / 1000f;
			secondsSinceEventStarted = (int) (secondsDifference + .5);
			/*
			 * skip periods which are already over
			 */
			if (startsInFuture ||
					(secondsSinceEventStarted) < period.getLastTalkDuration()
					||
					//the event is some end event.
					(secondsSinceEventStarted <= period.getDurationSeconds() && period.isSomeEndEvent()
							// or we are snoozing this item
							|| period.isAlarmSnoozedOrRinging())) {
				/*
				 * period starts in future/has still some talk left/is some end event/is snoozed, so the period isn't over.
				 */
			} else {
				/*
				 * period is over
				 */
				continue;
			}

			// A period reaches this point only if it starts in the future, if it is before its
			// last talk duration, if it is an end event still within its duration, or if it is
			// snoozed or ringing. Because && binds tighter than ||, a snoozed or ringing period
			// passes regardless of the elapsed time.
			int remainingTimeSeconds = -1;
			if (startsInFuture) {
				// For a future period, the rounded gap is the number of seconds until it starts.
				remainingTimeSeconds = secondsSinceEventStarted;
				isEndEvent = false;
			} else {
				/*
				 * compute remaining time seconds
				 */
				remainingTimeSeconds = secondsSinceEventStarted % period.getFrequency();
				remainingTimeSeconds = period.getFrequency() - remainingTimeSeconds;
				// End events count down to the end of the duration when the talk time is over or
				// when the next talk would fall exactly on the end. With a frequency of 60, a
				// duration of 300 and 250 s elapsed, 250 + 50 = 300, so the item counts down 300 −
				// 250 = 50 s as an end event.
				if (!(secondsSinceEventStarted < period.getLastTalkDuration() && secondsSinceEventStarted + remainingTimeSeconds != period.getDurationSeconds())
						&& period.isSomeEndEvent()) {
					isEndEvent = true;
					remainingTimeSeconds = period.getDurationSeconds() - secondsSinceEventStarted;
				} else {
					isEndEvent = false;
				}
			}
			// The snooze time is compared against the boot-based clock, not the wall clock used
			// above, and the division truncates to whole seconds.
			long elapsedRealtime = SystemClock.elapsedRealtime();
			if (period.getElapsedSnoozedMillis() > 0) {
				int timeToSnooze = (int) ((period.getElapsedSnoozedMillis() - elapsedRealtime) / 1000);
				// The snooze replaces the computed time when no time was found or when the snooze
				// comes sooner. For example, a snooze 90 s away replaces 120 s remaining and marks
				// the result as an end event.
				if (remainingTimeSeconds < 0 || timeToSnooze <= remainingTimeSeconds) {
					remainingTimeSeconds = timeToSnooze;
					isEndEvent = true;
				}

			}

			// A period is chosen if it is the first candidate, if it is sooner, or if it is an end
			// event replacing a non-end event. An end event 200 s away therefore beats a regular
			// talk 30 s away.
			if ((item.talkingPeriod == null
			// this is min time
			|| remainingTimeSeconds < item.remainingToNextTalkSeconds
			// this is an end event
			|| isEndEvent && !item.isEndEvent)) {

				item.startsInFuture = startsInFuture;
				item.talkingPeriod = period;
				item.remainingToNextTalkSeconds = remainingTimeSeconds;
				item.isEndEvent = isEndEvent;

			}

		}
		// An item is eligible only when some period was chosen for it.
		return item.talkingPeriod != null;
	}

	private SectionList<String, ActiveItemsListFragment.SectionItem, Void> generateSectionList(ArrayList<TalkingItem> availableTalkingItems) {

		// One timestamp is used for all items so that they are measured against the same moment.
		long systemElapsedMillisCurr = System.currentTimeMillis();

		SectionList<String, ActiveItemsListFragment.SectionItem, Void> sectionList = new SectionList<String, ActiveItemsListFragment.SectionItem, Void>();
		// The items keep their database order until the first recalculation sorts them. The
		// section is added only when it holds items, so an empty list shows the empty text.
		Section<String, ActiveItemsListFragment.SectionItem, Void> section = new Section<String, ActiveItemsListFragment.SectionItem, Void>(getString(R.string.active_items_list_fragment_nearest_talks));
		for (TalkingItem item : availableTalkingItems) {
			if (!item.isEnabledInBackground()) {// only items enabled in background are shown
				continue;
			}
			SectionItem sectionItem = new SectionItem();
			sectionItem.talkingItem = item;
			boolean isEligible = recalculateRemainingSecondsForItem(sectionItem, systemElapsedMillisCurr);

			if (isEligible) {
				section.add(sectionItem);
			}
		}

		if (section.size() > 0)
			sectionList.add(section);

		return sectionList;
	}

	/**
	 * The fields other than talkingItem are results that recalculateRemainingSecondsForItem
	 * overwrites on each call.
	 */
	public static class SectionItem implements Comparable<SectionItem> {
		public TalkingItem talkingItem;

		public TalkingPeriod talkingPeriod;
		public boolean isEndEvent;
		public boolean startsInFuture;
		public int remainingToNextTalkSeconds;

		/**
		 * The subtraction gives ascending order by seconds remaining.
		 */
		public int compareTo(SectionItem another) {
			return remainingToNextTalkSeconds - another.remainingToNextTalkSeconds;
		}
	}

}
