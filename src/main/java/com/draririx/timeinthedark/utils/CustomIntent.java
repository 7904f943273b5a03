/*
 * String constants that other classes can share, for example as intent actions, so that senders
 * and receivers compare one value. Each constant holds a different value.
 */
package com.draririx.timeinthedark.utils;

public class CustomIntent {
	public static final String INFO_DIALOG_DISPLAYED = "com.timeinthedark.show.dialog";
	
	public static final String NOTIFICATIONS_DISPLAYED = "com.timeinthedark.show.notifications";
	public static final String NOTIFICATIONS_CANCELLED = "com.timeinthedark.cancel.notifications";
	public static final String NOTIFICATIONS_HIDDEN = "com.timeinthedark.hidden.notifications";
	
	public static final String SENSOR_SERVICE_CLOSED = "com.timeinthedark.close.sensor";
	
	public static final String VOLUME_INCREASED = "com.timeinthedark.increase.volume";
	public static final String VOLUME_DECREASED = "com.timeinthedark.decrease.volume";
	
	/**
	 * Unlike the others, this value has no dotted prefix; it equals the constant's own name.
	 */
	public static final String ACTION_REFRESH_ACTIVITY_VIEWS = "ACTION_REFRESH_ACTIVITY_VIEWS";
}
