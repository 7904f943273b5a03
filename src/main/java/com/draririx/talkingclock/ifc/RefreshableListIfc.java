package com.draririx.talkingclock.ifc;

public interface RefreshableListIfc {

	void refreshList();
}
