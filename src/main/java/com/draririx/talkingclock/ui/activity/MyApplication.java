/*
 * Application subclass that holds process-wide static configuration for the clock app and hands
 * out per-edition services. onCreate fills the store, analytics and upgrade-link fields from
 * VARIANT, builds the shared AudioQueuePlayer, then runs the parent setup. Each static helper
 * resolves the MyApplication instance from any Context, either directly or through
 * getApplicationContext, and forwards to an instance method. Unless overridden, those instance
 * methods report neither demo nor free and do nothing on purchase or upgrade. getTracker builds
 * one analytics Tracker per process on first use, from an XML config chosen by edition and
 * variant.
 */
package com.draririx.talkingclock.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.draririx.libs.StaticContextApplication;
import com.draririx.talkingclock.audio.AudioQueuePlayer;
import com.draririx.talkingclock.lib.R;

public class MyApplication extends StaticContextApplication {

	public static final boolean MOBO_DEBUG = false;
	/**
	 * Filled by initVariantVariables. USE_GOOGLE_ANALYTICS_EXCEPTIONS starts true and is switched
	 * off only for VARIANT_DOCOMO and VARIANT_CHOU_HODAI.
	 */
	public static String MOBO_ALERTS_STORE;
	public static boolean USE_GOOGLE_ANALYTICS;
	public static boolean USE_GOOGLE_ANALYTICS_EVENTS;
	public static boolean USE_GOOGLE_ANALYTICS_EXCEPTIONS = true;
	/**
	 * Request code that SettingsActivity.onActivityResult matches to pick out purchase results.
	 */
	public static int BUY_ADD_FREE_REQUEST_CODE = 1001;
	public static AudioQueuePlayer AUDIO_QUEUE_PLAYER;
	public static String APP_FULL_VERSION_URL;
	public static String APP_FULL_VERSION_URL_GOOGLE_WEB = "";
	/**
	 * Selects the build flavour. It defaults to 0 (VARIANT_GOOGLE) and must hold its final value
	 * before onCreate, since initVariantVariables and getTracker both read it.
	 */
	public static int VARIANT;
	protected static final int VARIANT_GOOGLE = 0;
	protected static final int VARIANT_AMAZON = 1;
	protected static final int VARIANT_SAMSUNG = 2;
	protected static final int VARIANT_OPERA = 3;
	public static final int VARIANT_DOCOMO = 4;
	public static final int VARIANT_CHOU_HODAI = 5;

	/**
	 * These fields are non-final, so other code can replace them with subclasses before the
	 * activities are started. DOCOMO_LAUNCHER_ACTIVITY_CLASS is reassigned only in the
	 * VARIANT_GOOGLE branch, and there to the value it already starts with.
	 */
	public static Class<? extends AddTalkingItemActivity> ADD_TALKING_ITEM_ACTIVITY_CLASS = AddTalkingItemActivity.class;
	public static Class<? extends MainActivity> MAIN_ACTIVITY_CLASS = MainActivity.class;
	public static Class<? extends ShowClockActivity> SHOW_CLOCK_ACTIVITY_CLASS = ShowClockActivity.class;
	public static Class<?> DOCOMO_LAUNCHER_ACTIVITY_CLASS = com.draririx.talkingclock.ui.activity.MainActivity.class;

	/**
	 * Created on the first getTracker call and reused afterwards.
	 */
	private Tracker tracker;

	/**
	 * Resolves MyApplication from the given context or its application context.
	 * 
	 * @return true if demo edition, or if no MyApplication could be resolved.
	 */
	public static final boolean isDemo(Context context) {
		// Tries the context itself, then its application context. A null context, or an
		// application of another type, leaves s null, and the method then reports demo.
		MyApplication s = null;
		if (context instanceof MyApplication) {
			s = (MyApplication) context;
		} else {
			if (context != null && context.getApplicationContext() instanceof MyApplication) {
				s = (MyApplication) context.getApplicationContext();
			}
		}
		return s != null ? s.isDemo() : true;
	}

	public static void launchUpgradeToFullVersion(Context context) {
		MyApplication s = null;
		if (context instanceof MyApplication) {
			s = (MyApplication) context;
		} else {
			if (context != null && context.getApplicationContext() instanceof MyApplication) {
				s = (MyApplication) context.getApplicationContext();
			}
		}
		if (s != null) {
			// The original context is cast to Activity, so callers must pass an Activity rather
			// than the application itself. When no MyApplication can be resolved, nothing happens.
			s.launchUpgradeToFullVersionLocal((Activity) context);
		}
	}

	public static final void approveBoughtFullVersion(Context context) {
		MyApplication s = null;
		if (context instanceof MyApplication) {
			s = (MyApplication) context;
		} else {
			if (context != null && context.getApplicationContext() instanceof MyApplication) {
				s = (MyApplication) context.getApplicationContext();
			}
		}
		if (s != null) {
			s.approveBoughtFullVersion();
		}
	}

	public static final boolean isFree(Context context) {
		MyApplication s = null;
		if (context instanceof MyApplication) {
			s = (MyApplication) context;
		} else {
			if (context != null && context.getApplicationContext() instanceof MyApplication) {
				s = (MyApplication) context.getApplicationContext();
			}
		}
		// A context that cannot be resolved counts as free, matching isDemo's fallback.
		return s != null ? s.isFree() : true;
	}

	protected Class<? extends MainActivity> getMainActivityClass() {
		return MAIN_ACTIVITY_CLASS;
	}

	/**
	 * The context is ignored, and the static field is returned as it stands.
	 */
	public static final Class<? extends MainActivity> getMainActivityClass(Context context) {
		return MAIN_ACTIVITY_CLASS;
	}

	/**
	 * Lazily creates the {@link Tracker} matching the current variant and
	 * edition (free or paid).
	 */
	public synchronized Tracker getTracker() {
		// Because the method is synchronized, concurrent first calls create only one Tracker.
		if (tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			// Free edition: only VARIANT_SAMSUNG gets its own config, and every other variant
			// shares global_tracker_free.
			if (isFree(this)) {
				switch (VARIANT) {
				case VARIANT_GOOGLE:
					tracker = analytics.newTracker(R.xml.global_tracker_free);
					break;
				case VARIANT_SAMSUNG:
					tracker = analytics.newTracker(R.xml.global_tracker_free_samsung);
					break;
				default:
					tracker = analytics.newTracker(R.xml.global_tracker_free);
				}
			} else {
				// Paid edition: each of the six variants has its own config, and any other value
				// falls back to global_tracker.
				switch (VARIANT) {
				case VARIANT_GOOGLE:
					tracker = analytics.newTracker(R.xml.global_tracker);
					break;
				case VARIANT_AMAZON:
					tracker = analytics.newTracker(R.xml.global_tracker_amazon);
					break;
				case VARIANT_SAMSUNG:
					tracker = analytics.newTracker(R.xml.global_tracker_samsung);
					break;
				case VARIANT_OPERA:
					tracker = analytics.newTracker(R.xml.global_tracker_opera);
					break;
				case VARIANT_DOCOMO:
					tracker = analytics.newTracker(R.xml.global_tracker_docomo);
					break;
				case VARIANT_CHOU_HODAI:
					tracker = analytics.newTracker(R.xml.global_tracker_chou_hodai);
					break;
				default:
					tracker = analytics.newTracker(R.xml.global_tracker);
					break;
				}
			}
		}
		return tracker;
	}

	/**
	 * Returns the application's tracker, or null if no MyApplication could be
	 * resolved from the context.
	 */
	public static Tracker getTracker(Context context) {
		MyApplication s = null;
		if (context instanceof MyApplication) {
			s = (MyApplication) context;
		} else {
			if (context != null && context.getApplicationContext() instanceof MyApplication) {
				s = (MyApplication) context.getApplicationContext();
			}
		}
		return s != null ? s.getTracker() : null;
	}

	/**
	 * Both edition flags default to false, so without an override the app counts as neither demo
	 * nor free.
	 */
	protected boolean isDemo() {
		return false;
	}

	protected boolean isFree() {
		return false;
	}

	@Override
	public void onCreate() {
		// Variant fields are set before the audio player is built and before the parent setup
		// runs, so both already see them filled.
		initVariantVariables();
		// A single player shared across the process, constructed with the application as its
		// context.
		AUDIO_QUEUE_PLAYER = new AudioQueuePlayer(this);
		super.onCreate();
	}

	public void approveBoughtFullVersion() {

	}

	public void launchUpgradeToFullVersionLocal(Activity ctx) {

	}

	private void initVariantVariables() {
		// The blocks are independent checks on VARIANT. A value outside 0..5 matches none of them
		// and leaves the fields at their defaults: null, false, and an empty web URL.
		if (VARIANT == VARIANT_GOOGLE) {
			MOBO_ALERTS_STORE = "Google";
			USE_GOOGLE_ANALYTICS = true;
			// For these four variants, event logging simply follows the general analytics switch.
			USE_GOOGLE_ANALYTICS_EVENTS = USE_GOOGLE_ANALYTICS;
			APP_FULL_VERSION_URL = "market://details?id=com.draririx.talkingclock&referrer=utm_source%3Dtcp-demo-version%26utm_medium%3Din-app-link%26utm_term%3Dlink%26utm_content%3Dlink%26utm_campaign%3Dapp-version-21";
			APP_FULL_VERSION_URL_GOOGLE_WEB = "http://play.google.com/store/apps/details?id=com.draririx.talkingclock";
			DOCOMO_LAUNCHER_ACTIVITY_CLASS = com.draririx.talkingclock.ui.activity.MainActivity.class;
		}
		if (VARIANT == VARIANT_AMAZON) {
			MOBO_ALERTS_STORE = "Amazon";
			USE_GOOGLE_ANALYTICS = true;
			USE_GOOGLE_ANALYTICS_EVENTS = USE_GOOGLE_ANALYTICS;
			APP_FULL_VERSION_URL = "http://www.amazon.com/gp/mas/dl/android?p=com.draririx.talkingclock";
		}
		if (VARIANT == VARIANT_SAMSUNG) {
			MOBO_ALERTS_STORE = "Samsung";
			USE_GOOGLE_ANALYTICS = true;
			USE_GOOGLE_ANALYTICS_EVENTS = USE_GOOGLE_ANALYTICS;
			APP_FULL_VERSION_URL = "samsungapps://ProductDetail/com.draririx.talkingclock";
		}
		if (VARIANT == VARIANT_OPERA) {
			MOBO_ALERTS_STORE = "Opera";
			USE_GOOGLE_ANALYTICS = true;
			USE_GOOGLE_ANALYTICS_EVENTS = USE_GOOGLE_ANALYTICS;
			APP_FULL_VERSION_URL = "http://apps.opera.com/en_pl/talking_clock_pro.html";
			APP_FULL_VERSION_URL_GOOGLE_WEB = "http://play.google.com/store/apps/details?id=com.draririx.talkingclock";
		}
		if (VARIANT == VARIANT_DOCOMO) {
			// The last two variants have no store name and no upgrade link. They turn off
			// analytics events and exception reporting, while analytics itself stays on.
			MOBO_ALERTS_STORE = null;
			USE_GOOGLE_ANALYTICS = true;
			USE_GOOGLE_ANALYTICS_EVENTS = false;
			APP_FULL_VERSION_URL = null;
			USE_GOOGLE_ANALYTICS_EXCEPTIONS = false;
		}
		if (VARIANT == VARIANT_CHOU_HODAI) {
			MOBO_ALERTS_STORE = null;
			USE_GOOGLE_ANALYTICS = true;
			USE_GOOGLE_ANALYTICS_EVENTS = false;
			APP_FULL_VERSION_URL = null;
			USE_GOOGLE_ANALYTICS_EXCEPTIONS = false;
		}
	}

	public static void redirectToGPNightClockApp(Context context) {
		try {
			// Opens the store page through the market scheme. If no activity handles that intent,
			// the same listing is opened as a web page instead.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.draririx.nightclock")));
		} catch (ActivityNotFoundException e) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.draririx.nightclock")));
		}
	}

}
