package com.draririx.libs.moboalerts;

import com.draririx.libs.entity.Entity;

/**
 * An alert as the server sends it (Gson reads the fields by these names) and as MoboAlertDao
 * stores it, with its show state.
 */
public class MoboAlert extends Entity
{
	public String title;
	public String msg;
	public String type;
	public String buttonNegativeText;
	public String buttonNeutralText;
	public String buttonPositiveText;
	public String buttonPositiveExtra;
	public String shareTitle;
	public String imageUrl;
	public String crossPromoAppPackage;

	public int forceRepeatCount;
	public int repeatPriority;
	public String repeatPeriodType;
	public long repeatPeriod;
	public long firstShowDelayTime;
	public int firstShowDelayLaunches;

	public long lastShowTime;
	public int lastShowLaunches;
	public int shownCount;
	public boolean isDone;
}
