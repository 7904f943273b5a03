/*
 * Refreshes the given list on each received broadcast, optionally skipping broadcasts that carry
 * this list's own identity hash code as sender ID, so a list that announced its own change does
 * not reload itself.
 */
package com.draririx.talkingclock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draririx.talkingclock.ifc.RefreshableListIfc;
import com.draririx.talkingclock.ui.fragment.generic.TalkingItemsListFragment;

public class MyRefreshListBroadcastReceiver extends BroadcastReceiver {

    private final RefreshableListIfc refreshableList;
    private boolean avoidBroadcastsFromSelf;

    public MyRefreshListBroadcastReceiver(final RefreshableListIfc listView) {
        // Skipping self-sent broadcasts is the default.
        this(listView, true);
    }

    public MyRefreshListBroadcastReceiver(final RefreshableListIfc listView, boolean avoidBroadcastsFromSelf) {
        this.refreshableList = listView;
        this.avoidBroadcastsFromSelf = avoidBroadcastsFromSelf;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (refreshableList != null) {
            // A match needs the sender to put System.identityHashCode of this same list object in
            // the extra; a missing extra reads as 0.
            int senderId = intent.getIntExtra(TalkingItemsListFragment.INTENT_SENDER_ID, 0);
            boolean isFromSelf = senderId == System.identityHashCode(refreshableList);

            if(avoidBroadcastsFromSelf && isFromSelf) return;

            refreshableList.refreshList();
        }
    }

}
