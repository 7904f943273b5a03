/*
 * Configures the shared talking-items list for automatic items: isManual is false, and the empty
 * list shows the automatic-list message.
 */
package com.draririx.talkingclock.ui.fragment;

import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.ui.fragment.generic.TalkingItemsListFragment;

/**
 * Listview of automatic talking items
 * 
 */
public class AutoListFragment extends TalkingItemsListFragment {
	@Override
	protected boolean isManual() {
		return false;
	}

	@Override
	protected int getEmptyListTextResId() {
		return R.string.talking_items_list_empty_auto;
	}
}
