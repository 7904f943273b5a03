/*
 * Landscape activity that shows the flip clock fragment above a talking period bar, in one of two
 * modes chosen by the "talking_item_id" extra. With no id it runs the quick clock: it loads or
 * creates the quick clock item, sets its first period's start time and frequency, saves it and
 * schedules its alarm; onDestroy then clears its start times, disables it, saves it and cancels
 * its alarm. With an id the bar loads that item, and between onStart and onStop it is refreshed on
 * local refresh broadcasts. The clock fragment reads the displayed time and flip direction from
 * the bar through the data-provider callbacks, and vertical drags change window brightness.
 */
package com.draririx.talkingclock.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.draririx.libs.entity.HoursMinutes;
import com.draririx.libs.util.DoNotShowAgaimDialogHelper;
import com.draririx.libs.util.Utils;
import com.draririx.modernflipclock.base.fragment.GenericClockBaseFragment;
import com.draririx.modernflipclock.base.view.GenericClockBaseView;
import com.draririx.talkingclock.audio.AudioHelper;
import com.draririx.talkingclock.db.DbHelper;
import com.draririx.talkingclock.db.dao.TalkingItemDao;
import com.draririx.talkingclock.demo.util.DemoVersionUtils;
import com.draririx.talkingclock.entity.TalkingItem;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.receiver.MyTalkingReceiver;
import com.draririx.talkingclock.ui.tutorial.ShowClockActivityTutorialHelper;
import com.draririx.talkingclock.ui.view.ShowClockTalkingPeriodBar;
import com.draririx.talkingclock.util.ActivityGoesForegroundHelper;
import com.draririx.talkingclock.util.ClockUtils;
import com.draririx.talkingclock.util.GoogleAnalyticsUtils;
import com.draririx.talkingclock.util.MyAlarmManager;
import com.draririx.talkingclock.util.NotificationUtils;
import com.draririx.talkingclock.util.PrefsUtils;

/**
 * Show the clock and the talking period bar having also a quick clock feature
 */
public class ShowClockActivity extends FragmentActivity implements GenericClockBaseView.GenericClockCustomDataProvider {

	private BroadcastReceiver receiver;
	private IntentFilter intentFilter;
	/**
	 * Non-null only in quick clock mode; the rest of the class uses its null-ness as the mode
	 * flag.
	 */
	private TalkingItem quickClockTalkingItem = null;

	protected GenericClockBaseFragment genericClockFragment;
	private ShowClockTalkingPeriodBar showClockTalkingPeriodBar;
	private TalkingItemDao talkingItemDao;
	/**
	 * Built at field initialization with this activity, then driven by the onStart, onStop and
	 * window focus callbacks below.
	 */
	private ActivityGoesForegroundHelper activityGoesForegroundHelper = new ActivityGoesForegroundHelper(this);
	private ShowClockActivityTutorialHelper showClockActivityTutorialHelper;

    private GestureDetector gestureDetector;

	@SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// Sensor landscape lets the screen follow either landscape direction; below that API level
		// a fixed landscape is requested instead.
		if (currentapiVersion >= Build.VERSION_CODES.GINGERBREAD) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		super.onCreate(savedInstanceState);
		GoogleAnalyticsUtils.initGoogleAnalytics(this);

		setContentView(R.layout.show_clock_activity);

        genericClockFragment = (GenericClockBaseFragment) getSupportFragmentManager().findFragmentById(
                R.id.genericClockFragment);
        // Static flag set here and cleared in onDestroy, marking that this screen exists.
        NotificationUtils.isShowClockActive = true;

        showClockActivityTutorialHelper = new ShowClockActivityTutorialHelper(this);

		// volume keys control the stream the clock talks on
		setVolumeControlStream(AudioHelper.STREAM_TYPE);

        // The default of -1 means "no id", so any negative value selects quick clock mode below.
        long talkingItemId = getIntent().getLongExtra("talking_item_id", -1);

        showClockTalkingPeriodBar = (ShowClockTalkingPeriodBar) findViewById(R.id.showClockTalkingPeriodBar);
        talkingItemDao = new TalkingItemDao();

        showClockTalkingPeriodBar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showClockTalkingPeriodBar back listener
                onBackPressed();
            }
        });

		boolean masterSwitch = PrefsUtils.isMasterSwitchEnabled(this);

        if (talkingItemId < 0) {
			MyTalkingReceiver.clearLastClockTalkMinutes();
            quickClockTalkingItem = talkingItemDao.getQuickClockItemOrCreateNew(DbHelper.getDbHelper(this), this);

            // the quick clock uses its first talking period
            TalkingPeriod talkingPeriod = quickClockTalkingItem.getTalkingPeriods().get(0);

            // initialize the start time according to current time, but only if it is not enabled in background already!
            if (!quickClockTalkingItem.isEnabledInBackground()) {
                // Only overwritten when the item is not already running in background, so
                // reopening a running quick clock keeps its original start.
                int startSeconds = ClockUtils.getRawSecondsFromDayStart(false).getTotalSeconds();
                talkingPeriod.setStartSeconds(startSeconds);
            }

            //set the frequency according to the extra or the last quick frequency
            int quickClockFrequency = getIntent().getIntExtra(QUICK_CLOCK_FREQUENCY, PrefsUtils.getQuickClockFrequency(this));
            // Example: an extra of 0 gives frequency 0 and a disabled period; with no extra the
            // stored quick clock frequency is used.
            talkingPeriod.setFrequency(quickClockFrequency);
            //enables if frequency is more than 0
            talkingPeriod.setEnabledInBackground(quickClockFrequency > 0);

            if (masterSwitch) {
                MyTalkingReceiver.clearLastClockTalkMinutes();
            }

			// The item is saved and backup is notified before its alarm is reset.
			talkingItemDao.insertOrUpdateById(DbHelper.getDbHelper(this), quickClockTalkingItem);

            new BackupManager(this).dataChanged();
            MyAlarmManager.resetAlarmManagerForItem(this, quickClockTalkingItem, true);

            showClockTalkingPeriodBar.setTalkingItem(quickClockTalkingItem);
        } else {
            // Normal mode: the bar loads the item by id itself instead of receiving an object.
            showClockTalkingPeriodBar.setTalkingItemId(talkingItemId);
            showClockTalkingPeriodBar.refreshTalkingItem();
        }

        NotificationUtils.showNotificationOngoingIfThereIsAnyTalkingPeriodEnabled(this, masterSwitch);
        showClockTalkingPeriodBar.setVisibility(View.VISIBLE);

        // A saved state exists only when the activity is recreated, so ENTER_CLOCK is logged once
        // per real entry.
        if (savedInstanceState == null) {
            GoogleAnalyticsUtils.logEvent(this, "ENTER_CLOCK");
        }

		// create intent filter
		intentFilter = new IntentFilter();
		// These actions are received only in normal mode, since the receiver is registered in
		// onStart only when there is no quick clock item.
		intentFilter.addAction("com.draririx.talkingclock.refresh_all");
		intentFilter.addAction("com.draririx.talkingclock.refresh_manual");
		intentFilter.addAction("com.draririx.talkingclock.refresh_auto");
		intentFilter.addAction("android.intent.action.TIME_SET");

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
                // Refreshes only in normal mode, where the bar holds an id to reload.
                if (quickClockTalkingItem == null) {
                    showClockTalkingPeriodBar.refreshTalkingItem();
                }
			}
		};

        // Scroll steps of this size or larger are ignored, so only small incremental drag
        // movements change brightness.
        final float scrollTreshold = Utils.getPixelsF(this, 50);

        int height;
        // Display.getSize is only available from SDK 13
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
            height = size.y;
        } else {
            height = getWindowManager().getDefaultDisplay().getHeight();
        }

        final int displayHeight = height;
        // Only onScroll acts; the other callbacks do nothing.
        gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
                if (Math.abs(distanceY) < scrollTreshold) {
                    // Worked example: on an 800 px display a step with distanceY 20 gives delta
                    // 0.025, moving brightness from 0.5 to 0.525; the result is clamped to
                    // 0.1..0.9, so an unset brightness of -1 becomes 0.1 on the first step.
                    float delta = distanceY / displayHeight;
                    WindowManager.LayoutParams layout = getWindow().getAttributes();
                    layout.screenBrightness = Math.min(Math.max(layout.screenBrightness + delta, 0.1f), .9f);
                    getWindow().setAttributes(layout);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
                return false;
            }

        });
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		onRawNewIntent(intent);
	}

	private void onRawNewIntent(Intent intent) {
		// Passes each new intent to DemoVersionUtils.handleIntent with a null third argument.
		DemoVersionUtils.handleIntent(this, intent, null);
	}

	@Override
	protected void onStart() {
		super.onStart();
		activityGoesForegroundHelper.onStart();

		// Normal mode reloads the item on every start, since it may have changed while the screen
		// was stopped.
		if (quickClockTalkingItem == null) {
            showClockTalkingPeriodBar.refreshTalkingItem();
            //start receiver only for normal clock mode
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
		}

        // In quick clock mode the tutorial's start/end view is shown only while the master switch
        // is on.
        if (quickClockTalkingItem != null) {
            if (PrefsUtils.isMasterSwitchEnabled(this)) {
                showClockActivityTutorialHelper.showStartEndView();
            }
        }
	}

	@Override
	protected void onStop() {
		super.onStop();
		activityGoesForegroundHelper.onStop();

        // Mirrors the condition in onStart so unregistering happens only in the mode that
        // registered.
        if (quickClockTalkingItem == null) {
    		try {
    			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    		} catch (Throwable e) {
    			// the receiver may not be registered
    		}
        }
	}

    @Override
    protected void onDestroy() {
        NotificationUtils.isShowClockActive = false;

        // Quick clock teardown: leaving the screen stops the quick clock in background and
        // refreshes the ongoing notification.
        if (quickClockTalkingItem != null) {
            //set start time to -1 and enabled in background false
            for (TalkingPeriod talkingPeriod : quickClockTalkingItem.getTalkingPeriods()) {
                // -1 marks each period as not started.
                talkingPeriod.setTalkingStartMillis(-1L);
            }
            quickClockTalkingItem.setEnabledInBackground(false);
            talkingItemDao.updateById(DbHelper.getDbHelper(this), quickClockTalkingItem);
            new BackupManager(this).dataChanged();

            MyAlarmManager.cancelAlarmManagerForItem(this, quickClockTalkingItem);
            NotificationUtils.showNotificationOngoingIfThereIsAnyTalkingPeriodEnabled(this,
                    PrefsUtils.isMasterSwitchEnabled(this));

        }
        super.onDestroy();
    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		activityGoesForegroundHelper.onWindowFocusChanged(hasFocus);
	}
    @Override
    public void onBackPressed() {
        // The tutorial helper gets the first chance to consume the back press.
        if (showClockActivityTutorialHelper.onBackPressed()) return;

        // The warning appears only in quick clock mode with the master switch on and the leave
        // alert preference still set.
        if (quickClockTalkingItem != null
                && PrefsUtils.isMasterSwitchEnabled(this)
                && PrefsUtils.getQuickClockLeaveAlert(this)) {
            // warn before leaving the quick clock
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.main_menu_quick_clock);
            builder.setMessage(R.string.show_clock_quick_clock_leave_warning);
            AlertDialog dialog = builder.create();
            // set checkbox to not show again this dialog in future
            final CheckBox dontShowAgainCheckBox = DoNotShowAgaimDialogHelper.addToAlertDialog(dialog);

            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.generic_yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The preference is turned off only when the user confirms with the
                            // box checked; dismissing the dialog keeps it.
                            if (dontShowAgainCheckBox.isChecked()) {
                                PrefsUtils.setQuickClockLeaveAlert(ShowClockActivity.this, false);
                            }
                            // Calls the superclass directly so this override and its dialog are
                            // not entered again.
                            ShowClockActivity.super.onBackPressed();
                        }
                    });
            dialog.show();

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each touch goes first to the clock fragment, then to the brightness gesture detector;
        // the returned value comes from the superclass only.
        genericClockFragment.handleOnTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public HoursMinutes getNewTimeState() {
        // Clock data provider callback: the time shown follows the talking type of the bar's
        // period.
        return showClockTalkingPeriodBar.getDisplayedTimeAccordingToPeriodTalkingType();
    }

    @Override
    public boolean reverseFlipAnimIfNeeded(boolean reverse) {
        return showClockTalkingPeriodBar.reverseFlipAnimForTalkingType(reverse);
    }

    public static final String INTENT_ACTION_REFRESH_TALKNG_ITEM_ID_ = "com.draririx.talkingclock.ui.activity.ShowClockActivity.refresh_talking_item_id_";

	/**
	 * Intent extra key read in onCreate for the quick clock frequency.
	 */
	public static final String QUICK_CLOCK_FREQUENCY = "quick_clock_frequency";
}
