/*
 * Configures the shared talking-items list for manual items: isManual is true, and the empty list
 * shows the manual-list message.
 */
package com.draririx.talkingclock.ui.fragment;

import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.ui.fragment.generic.TalkingItemsListFragment;

/**
 * Listview of manual talking items
 * 
 */
public class ManualListFragment extends TalkingItemsListFragment {

	@Override
	protected boolean isManual() {
		return true;
	}

	@Override
	protected int getEmptyListTextResId() {
		return R.string.talking_items_list_empty_manual;
	}
}
