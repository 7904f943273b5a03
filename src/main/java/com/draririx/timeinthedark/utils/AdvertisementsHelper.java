/*
 * Builds promotion pages for four related apps, each described by a free and a pro package name
 * plus string and drawable resource ids. Each getter asks the PackageManager whether the free and
 * pro packages are installed and resolves the title and price strings. It then returns a Pager
 * carrying the resources, the install flags and both package names, or null once the pro package
 * is present. Callers must treat null as nothing to show for that app. The only state is the
 * context given to the constructor.
 */
package com.draririx.timeinthedark.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.draririx.nightclockbase.R;
import com.draririx.timeinthedark.model.Pager;

public class AdvertisementsHelper {

	/**
	 * These package names are checked for installation and passed on to Pager; each getter pairs
	 * them with their resources by name.
	 */
	private static final String talkingClockFreePackageName = "com.draririx.talkingclock.free";
	private static final String talkingClockProPackageName = "com.draririx.talkingclock";

	private static final String nightClockFreePackageName = "com.draririx.nightclock";
	private static final String nightClockProPackageName = "com.draririx.nightclockpro";

	private static final String paperSoccerFreePackageName = "com.draririx.PaperSoccerFree";
	private static final String paperSoccerProPackageName = "com.draririx.PaperSoccer";

	private static final String talkingCalendarFreePackageName = "com.draririx.talkingcalendarfree";
	private static final String talkingCalendarProPackageName = "com.draririx.talkingcalendarpro";

	/**
	 * Resource ids grouped per app: free and pro titles, pro price, main image, description and
	 * two icons. Several apps use the same drawable for both icons.
	 */
	private static final int nighClockFreeAppName = R.string.nightclock_free_app_name;
	private static final int nighClockProAppName = R.string.nightclock_pro_app_name;
	private static final int nightClockProPrice = R.string.nightclock_pro_price;
	private static final int nightClockMainImage = R.drawable.img_nighttime_speaking_pro;
	private static final int nightClockDescription = R.string.nightclock_desc;
	private static final int nightClockFreeIcon = R.drawable.ic_nighttime_speaking_pro;
	private static final int nightClockProIcon = R.drawable.ic_nighttime_speaking_pro;

	private static final int paperSoccerFreeAppName = R.string.papersoccer_free_app_name;
	private static final int paperSoccerProAppName = R.string.papersoccer_pro_app_name;
	private static final int paperSoccerProPrice = R.string.papersoccer_pro_price;
	private static final int paperSoccerMainImage = R.drawable.img_paper_soccer;
	private static final int paperSoccerDescription = R.string.papersoccer_desc;
	private static final int paperSoccerFreeIcon = R.drawable.ic_paper_soccer;
	private static final int paperSoccerProIcon = R.drawable.ic_paper_soccer;

	private static final int talkingClockFreeAppName = R.string.talkingclock_free_app_name;
	private static final int talkingClockProAppName = R.string.talkingclock_pro_app_name;
	private static final int talkingClockProPrice = R.string.talkingclock_pro_price;
	private static final int talkingClockMainImage = R.drawable.img_talking_clock_pro;
	private static final int talkingClockDescription = R.string.talkingclock_desc;
	private static final int talkingClockFreeIcon = R.drawable.ic_talking_clock_free;
	private static final int talkingClockProIcon = R.drawable.ic_talking_clock_pro;

	private static final int talkingCalendarFreeAppName = R.string.talkingcalendar_free_app_name;
	private static final int talkingCalendarProAppName = R.string.talkingcalendar_pro_app_name;
	private static final int talkingCalendarProPrice = R.string.talkingcalendar_pro_price;
	private static final int talkingCalendarMainImage = R.drawable.img_talking_calendar;
	private static final int talkingCalendarDescription = R.string.talkingcalendar_desc;
	private static final int talkingCalendarFreeIcon = R.drawable.ic_talking_calendar;
	private static final int talkingCalendarProIcon = R.drawable.ic_talking_calendar;

	/**
	 * Used for string lookups and for obtaining the package manager.
	 */
	private Context context;

	public AdvertisementsHelper(Context context) {
		this.context = context;
	}

	/**
	 * All four getters follow this pattern. Titles and price are looked up before the install
	 * check, so they are read even when null is returned.
	 */
	public Pager getNightClockPager() {
		boolean isFreeInstalled = isApplicationInstalled(nightClockFreePackageName);
		boolean isProInstalled = isApplicationInstalled(nightClockProPackageName);

		String freeAppTitle = context.getString(nighClockFreeAppName);
		String proAppTitle = context.getString(nighClockProAppName);
		String proAppPrice = context.getString(nightClockProPrice);

		// With the pro package installed there is nothing left to offer, so null is returned.
		if (isProInstalled) {
			return null;
		} else {
			// In this branch !isProInstalled is always true, while !isFreeInstalled is true only
			// when the free package is absent. For example, free installed and pro absent gives
			// true, false. The pro icon is passed before the free icon.
			return new Pager(nightClockMainImage, nightClockDescription, nightClockProIcon, nightClockFreeIcon,
					!isProInstalled, !isFreeInstalled, freeAppTitle, proAppTitle,
					proAppPrice, nightClockFreePackageName, nightClockProPackageName);
		}
	}

	/**
	 * Same logic as getNightClockPager, applied to its own package pair and resources.
	 */
	public Pager getPaperSoccerPager() {
		boolean isFreeInstalled = isApplicationInstalled(paperSoccerFreePackageName);
		boolean isProInstalled = isApplicationInstalled(paperSoccerProPackageName);

		String freeAppTitle = context.getString(paperSoccerFreeAppName);
		String proAppTitle = context.getString(paperSoccerProAppName);
		String proAppPrice = context.getString(paperSoccerProPrice);

		if (isProInstalled) {
			return null;
		} else {
			return new Pager(paperSoccerMainImage, paperSoccerDescription, paperSoccerProIcon, paperSoccerFreeIcon,
					!isProInstalled, !isFreeInstalled, freeAppTitle, proAppTitle,
					proAppPrice, paperSoccerFreePackageName, paperSoccerProPackageName);
		}
	}

	/**
	 * Same logic as getNightClockPager; this is the only pair with distinct free and pro icons.
	 */
	public Pager getTalkingClockPager() {
		boolean isFreeInstalled = isApplicationInstalled(talkingClockFreePackageName);
		boolean isProInstalled = isApplicationInstalled(talkingClockProPackageName);

		String freeAppTitle = context.getString(talkingClockFreeAppName);
		String proAppTitle = context.getString(talkingClockProAppName);
		String proAppPrice = context.getString(talkingClockProPrice);

		if (isProInstalled) {
			return null;
		} else {
			return new Pager(talkingClockMainImage, talkingClockDescription, talkingClockProIcon,
					talkingClockFreeIcon, !isProInstalled, !isFreeInstalled, freeAppTitle,
					proAppTitle, proAppPrice, talkingClockFreePackageName, talkingClockProPackageName);
		}
	}

	/**
	 * Same logic as getNightClockPager, applied to its own package pair and resources.
	 */
	public Pager getTalkingCalendarPager() {
		boolean isFreeInstalled = isApplicationInstalled(talkingCalendarFreePackageName);
		boolean isProInstalled = isApplicationInstalled(talkingCalendarProPackageName);

		String freeAppTitle = context.getString(talkingCalendarFreeAppName);
		String proAppTitle = context.getString(talkingCalendarProAppName);
		String proAppPrice = context.getString(talkingCalendarProPrice);

		if (isProInstalled) {
			return null;
		} else {
			return new Pager(talkingCalendarMainImage, talkingCalendarDescription, talkingCalendarProIcon,
					talkingCalendarFreeIcon, !isProInstalled, !isFreeInstalled, freeAppTitle,
					proAppTitle, proAppPrice, talkingCalendarFreePackageName, talkingCalendarProPackageName);
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException when the package is not found, and that is
	 * mapped to false. Only whether the lookup succeeds matters; the returned info, including the
	 * requested activity list, is discarded.
	 */
	private boolean isApplicationInstalled(String packageName) {
		PackageManager pm = context.getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}
}
