/*
 * Reports whether each of two fixed packages is installed. Both public checks go through one
 * private lookup, which asks the package manager for the package's info and treats
 * NameNotFoundException as absent.
 */
package com.draririx.talkingclock.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class SystemUtils {

	private static final String TALKING_CLOCK_PRO_PACKAGE_NAME = "com.draririx.talkingclock";
	private static final String TALKING_CLOCK_FREE_PACKAGE_NAME = "com.draririx.talkingclock.free";

	public static boolean getIsTalkingClockProInstalled(Context context) {
		return isPackageInstalled(context, TALKING_CLOCK_PRO_PACKAGE_NAME);
	}

	public static boolean getIsTalkingClockFreeInstalled(Context context) {
		return isPackageInstalled(context, TALKING_CLOCK_FREE_PACKAGE_NAME);
	}

	/**
	 * Flags 0 asks for no extra info, since only whether the lookup succeeds matters; any returned
	 * info counts as installed.
	 */
	private static boolean isPackageInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
