/*
 * Main screen of a bedside talking clock. It drives a volume seek bar, a master toggle that starts
 * or stops SensorService, and an info dialog; in the Full version it also drives a weekday and
 * start/end-hour schedule panel, and in the Free version ads and a rotating "other apps" dialog.
 * Volume, switch state and the dialog opt-out flag are written to default SharedPreferences by
 * saveSettings and read back by refreshViewsState, which runs from onCreate, onResume and a
 * broadcast. A BroadcastReceiver lets other components step the volume, close the sensor, request
 * the sensor dialog or refresh the views, and it reacts to screen on/off by releasing or taking
 * the static wake lock.
 */
package com.draririx.timeinthedark.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.draririx.nightclockbase.R;
import com.draririx.talkingclock.audio.AudioQueuePlayerListener;
import com.draririx.talkingclock.util.SystemUtils;
import com.draririx.timeinthedark.application.MyApplication;
import com.draririx.timeinthedark.audio.PlayerSingleton;
import com.draririx.talkingclock.entity.DaysOfWeek;
import com.draririx.timeinthedark.model.HoursMinutes;
import com.draririx.timeinthedark.model.Pager;
import com.draririx.timeinthedark.service.SensorService;
import com.draririx.timeinthedark.ui.fragment.TimePickerDialogFragment;
import com.draririx.timeinthedark.utils.AdvertisementsHelper;
import com.draririx.timeinthedark.utils.AlarmManagerHelper;
import com.draririx.timeinthedark.utils.GAUtils;
import com.draririx.timeinthedark.utils.MyUtils;
import com.draririx.timeinthedark.utils.PrefsUtils;
import com.draririx.timeinthedark.utils.ViewPagerAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements OnFragmentTimeSetListener so TimePickerDialogFragment can hand the picked time back
 * through onTimeSet. The visible state lives in views, in a few fields and in SharedPreferences,
 * and each handler keeps these in step by hand.
 */
public class MainActivity extends FragmentActivity implements TimePickerDialogFragment.OnFragmentTimeSetListener {

    /**
     * Dialog ids passed to TimePickerDialogFragment and returned as idMsg in onTimeSet, where they
     * decide whether the start or the end hour is stored.
     */
    private static final int DIALOG_START_MINUTES = 0;
    private static final int DIALOG_END_MINUTES = 1;
    private ImageView mainImage;
    private ImageView wavingHand;
    private ImageView soundImage;
    private SeekBar volBar;
    private TextView volPercent;
    private ImageView primarySettings;
    private ImageView secondarySettings;
    private ImageView primaryInfo;
    private ImageView secondaryInfo;
    private ToggleButton switchButton;
    private TextView startHourView;
    private TextView endHourView;
    /**
     * Holds the animator of the most recent hand move; each move replaces it.
     */
    private ViewPropertyAnimator oldAnimator ;
    private Toast toastWhenOFF;
    private Toast toastWhenON;
    private AdvertisementsHelper advertisementsHelper;
    private InterstitialAd interstitial;
    InterstitialAd mInterstitialAd;
    private AdView banner;
    /**
     * When true, the "show dialog" broadcast displays nothing. It is persisted under
     * dialog_visibility_key and restored in refreshViewsState.
     */
    private boolean isDialogOFF;
    /**
     * Set while the sensor dialog is on screen, so a second broadcast cannot stack another dialog
     * on top of it.
     */
    private boolean isDialogDisplayed;
    private View redirectBannerPro;
    private ViewGroup checkBoxesWeekdayContainer;
    private ViewGroup proVerScheduleViewGroup;
    /**
     * Divisor used by isTimeToShowOtherAppsDialog to turn elapsed milliseconds into whole minutes.
     */
    private static final long MILLIS_IN_MINUTE = 60000l;
    private static final long MILLIS_IN_SECOND = 1000l;
    /**
     * Stays null until loadOtherAppsDialog first builds a dialog; its isShowing state stops a
     * rebuild while one is open.
     */
    private Dialog otherAppsDialog = null;
    /**
     * Static, so it is shared by every instance of this activity; each onCreate replaces it with a
     * new full wake lock.
     */
    private static PowerManager.WakeLock wakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("MainActivity","onCreate");

        // The wake lock is created and acquired in onCreate, taken again in onResume, and released
        // in full by the loop in onPause.
        final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "TAG");
        super.onCreate(savedInstanceState);
        wakeLock.acquire();
        // Analytics is started only for the Google Play market build.
        if(MyApplication.appMarket == MyApplication.Market.GooglePlay)
        {
            GAUtils.initGoogleAnalytics(this);
        }
        // The layout must be set before prepareObjects, because every findViewById there reads
        // from it.
        setContentView(R.layout.main_activity_layout);
        prepareObjects();

        //register receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.timeinthedark.close.sensor");
        filter.addAction("com.timeinthedark.show.dialog");
        filter.addAction("com.timeinthedark.increase.volume");
        filter.addAction("com.timeinthedark.decrease.volume");
        filter.addAction("ACTION_REFRESH_ACTIVITY_VIEWS");
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(receiver, filter);

        // Assigns the prefs field. setDefaultFirstRunSettings reads it in onResume, which always
        // comes after onCreate.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if(MyApplication.version == MyApplication.Version.Free )
        {
            // The helper must exist before loadOtherAppsDialog, which asks it for the pagers to
            // display.
            advertisementsHelper = new AdvertisementsHelper(getApplicationContext());
            loadOtherAppsDialog();
            loadAds();
        }
        // Runs last, after prepareObjects has bound volBar, switchButton and the other views that
        // it writes to.
        refreshViewsState();
    }

    /**
     * Becomes false after the user unchecks the last weekday. refreshViewsWhenSensorON then
     * re-enables all seven days and resets this to true.
     */
    boolean showPanel = true;

    /**
     * Turns the whole clock off: unchecks the switch, shows the off visuals and stops the sensor
     * service. The switch is unchecked first so that setIsMasterSwitchEnabled and saveSettings
     * both store false.
     */
    public void hideProPanel() {
        switchButton.setChecked(false);
        refreshViewsWhenSensorOFF();
        SensorService.stopSensorService(MainActivity.this);
        PrefsUtils.setIsMasterSwitchEnabled(getApplicationContext(), switchButton.isChecked());
        saveSettings();
    }

    /**
     * Binds the views and sets up the schedule panel, the banners and the seek bar listener. It
     * runs once per onCreate, before any state is restored.
     */
    private void prepareObjects() {
        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_gradient));

        proVerScheduleViewGroup = (FrameLayout)findViewById(R.id.proVerScheduleViewGroup);
        checkBoxesWeekdayContainer = (ViewGroup) findViewById(R.id.checkBoxesWeekdayContainer);
        // Full version with a schedule panel: pins the buttons layout to the bottom with a
        // 25-pixel bottom margin (setMargins takes pixels) and binds the hour labels and the
        // weekday boxes.
        if(proVerScheduleViewGroup != null && MyApplication.version == MyApplication.Version.Full) {
            //set bottom margin of the buttons layout
            FrameLayout myButtonsLayout = (FrameLayout) findViewById(R.id.myButtonsLayout);
            FrameLayout.MarginLayoutParams marginLayoutParams = new FrameLayout.MarginLayoutParams(myButtonsLayout.getLayoutParams());
            marginLayoutParams.setMargins(0, 0, 0, 25);
            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(marginLayoutParams);
            frameParams.gravity = Gravity.BOTTOM;
            myButtonsLayout.setLayoutParams(frameParams);
            startHourView = (TextView) findViewById(R.id.startHourView);
            endHourView = (TextView) findViewById(R.id.endHourView);

            checkBoxesWeekdayContainer = (ViewGroup) findViewById(R.id.checkBoxesWeekdayContainer);
            boolean weekdaysPreviouslySet = false;
            // The container's child at position i stands for day DAY_DISPLAY_ORDER[i]. Each box is
            // checked when that day is in the stored set, and weekdaysPreviouslySet turns true at
            // the first checked box.
            for (int weekdayNr = 0; weekdayNr < 7; weekdayNr++) {
                final CompoundButton dayCheckBox = (CompoundButton) checkBoxesWeekdayContainer.getChildAt(weekdayNr);
                final int dayToShowIndex = DaysOfWeek.DAY_DISPLAY_ORDER[weekdayNr];
                boolean backupWeekdayEnabled = new DaysOfWeek(PrefsUtils.getDaysOfWeek(this)).getSetDays().contains(DaysOfWeek.DAY_DISPLAY_ORDER[weekdayNr]);
                dayCheckBox.setChecked(backupWeekdayEnabled);
                if (!weekdaysPreviouslySet) {
                    weekdaysPreviouslySet = dayCheckBox.isChecked();
                }
                // Each click re-reads the stored day mask, changes only this box's day, saves the
                // coded mask and reschedules talking periods. When the mask becomes empty
                // (getMDays() == 0), hideProPanel switches the clock off and showPanel records
                // that all days were cleared.
                dayCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DaysOfWeek backupTimespanDaysOfWeek = new DaysOfWeek(PrefsUtils.getDaysOfWeek(MainActivity.this));
                        backupTimespanDaysOfWeek.setDayOfWeek(dayToShowIndex, dayCheckBox.isChecked());
                        PrefsUtils.setDaysOfWeek(MainActivity.this, backupTimespanDaysOfWeek.getCoded());
                        AlarmManagerHelper.resetTalkingPeriods(getApplicationContext());
                        if(backupTimespanDaysOfWeek.getMDays() == 0 ) {
                            showPanel = false;
                            hideProPanel();
                        }
                        else{
                            showPanel = true;
                        }
                    }
                });
            }
            // With no stored day, the panel and the boxes start hidden; INVISIBLE keeps their
            // layout space.
            if (!weekdaysPreviouslySet) {
                proVerScheduleViewGroup.setVisibility(View.INVISIBLE);
                checkBoxesWeekdayContainer.setVisibility(View.INVISIBLE);
            }
        }
        else{
            // Free version, or no panel in this layout: both views are removed with GONE, so they
            // take no space.
            proVerScheduleViewGroup.setVisibility(View.GONE);
            checkBoxesWeekdayContainer.setVisibility(View.GONE);
        }

        soundImage = (ImageView) findViewById(R.id.volume_icon);
        volBar = (SeekBar) findViewById(R.id.volBar);
        volPercent =(TextView) findViewById(R.id.vol_percent);
        mainImage = (ImageView) findViewById(R.id.main_image);
        wavingHand = (ImageView) findViewById(R.id.hand );
        banner = (AdView) findViewById(R.id.adView);
        redirectBannerPro = findViewById(R.id.redirectBannerLinearLayoutPro);
        redirectBannerPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyUtils.redirectToMarket(MainActivity.this, true);
            }
        });
        // Counts every onCreate, so recreating the activity also increments the launch count.
        PrefsUtils.incrementAppLaunchCount(this);

        // Free version: while the redirect banner is still wanted and the pro talking clock is not
        // installed, the pro promotion replaces the ad banner, whether or not the free talking
        // clock is installed. Otherwise the ad banner shows. The Full version shows neither.
        if(MyApplication.version == MyApplication.Version.Free
                ) {
            if(PrefsUtils.getShouldDisplayRedirectBanner(this) && !SystemUtils.getIsTalkingClockProInstalled(this)) {
                if (!SystemUtils.getIsTalkingClockFreeInstalled(this)) {
                    redirectBannerPro.setVisibility(View.VISIBLE);
                    banner.setVisibility(View.GONE);
                } else {
                    redirectBannerPro.setVisibility(View.VISIBLE);
                    banner.setVisibility(View.GONE);
                }
            } else {
                redirectBannerPro.setVisibility(View.GONE);
                banner.setVisibility(View.VISIBLE);
            }
        } else {
            redirectBannerPro.setVisibility(View.GONE);
            banner.setVisibility(View.GONE);
        }
        wavingHand.getViewTreeObserver();

        primarySettings = (ImageView) findViewById(R.id.settingsImage);
        secondarySettings = (ImageView) findViewById(R.id.settingsImageCircle);
        switchButton = (ToggleButton) findViewById(R.id.switchButton);
        primaryInfo = (ImageView) findViewById(R.id.infoImage);
        secondaryInfo = (ImageView) findViewById(R.id.infoImageCircle);

        // Set listener for seek bar
        volBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                volPercent.setText(MyUtils.getProperVolume(progress)+"%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Work is done only when the thumb is released. A positive volume is saved and the
                // time is spoken once as a preview; zero turns the switch off and stops the sensor
                // service.
                int progress = seekBar.getProgress();
                volPercent.setText(MyUtils.getProperVolume(progress)+"%");
                if(progress > 0)
                {
                    saveSettings();
                    soundImage.setImageResource(R.drawable.ic_sound);
                    PlayerSingleton playerSingleton = PlayerSingleton.getInstance(MainActivity.this);
                    playerSingleton.setContext(MainActivity.this);
                    // The shared isPlayerPlaying flag blocks a second preview while one is still
                    // playing; onPlaybackEnd clears it.
                    if(playerSingleton.isPlayerPlaying == false)
                    {
                        // Ringer-mode changes made before playing are undone in
                        // onInitialVolumeValueRestored once the player restores its starting
                        // volume.
                        MyUtils.ringerModeRegulationBeforePlaying(MainActivity.this);
                        playerSingleton.playTime();
                        playerSingleton.setIsPlayerPlaying(true);
                        playerSingleton.getPlayer().audioQueuePlayerListener = new AudioQueuePlayerListener()
                        {
                            @Override
                            public void onPlaybackEnd()
                            {
                                PlayerSingleton playerSingleton = PlayerSingleton.getInstance(MainActivity.this);
                                playerSingleton.setIsPlayerPlaying(false);
                                Log.d("TAG", "player ended");
                            }

                            @Override
                            public void onInitialVolumeValueRestored()
                            {
                                // Restore user settings
                                MyUtils.ringerModeRegulationAfterPlaying(MainActivity.this);
                            }
                        };
                    }
                }
                else
                {
                    soundImage.setImageResource(R.drawable.ic_sound_non);
                    refreshViewsWhenSensorOFF();
                    switchButton.setChecked(false);
                    SensorService.stopSensorService(MainActivity.this);
                }
            }
        });
    }

    /**
     * Releases every hold on the wake lock (onCreate and onResume each take one) while it is
     * held, since releasing a lock that is not held throws.
     */
    @Override
    protected void onPause(){
        super.onPause();
        while(wakeLock.isHeld()){
            wakeLock.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is removed only here, which pairs with the registerReceiver call in
        // onCreate.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // First-run defaults are written before refreshViewsState reads the volume and switch keys
        // below.
        setDefaultFirstRunSettings();
        // Adds another hold on the wake lock on each resume; on first start this sits on top of
        // the hold taken in onCreate.
        wakeLock.acquire();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Log.e("MainActivity","onResume");
        // settingsPressed sets this flag just before opening SettingsActivity. On the return the
        // flag is consumed and the views are left as they are; any other resume reloads them from
        // preferences.
        if(prefs.getBoolean("settingsPressed", false))
        {
            SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("settingsPressed", false);
            editor.commit();
        }
        else
        {
            Log.e("MainActivity","onResume: refreshViewsState");
            refreshViewsState();
        }

        // Free version: the other-apps dialog is retried on every resume, subject to its 15-minute
        // throttle, and the banner requests a fresh ad.
        if(MyApplication.version == MyApplication.Version.Free)
        {
            loadOtherAppsDialog();
            loadAds();
        }
    }

    @Override
    protected void onSaveInstanceState( Bundle outState ) {
        Log.e("MainActivity","onSaveInstanceState");
        super.onSaveInstanceState( outState );
        // Persists volume, switch state and the dialog opt-out whenever the system saves instance
        // state.
        saveSettings();
    }

    /**
     * Receives touches that no child view consumed. A press shows a toast above the switch that
     * matches its state; when the switch is on, it also starts the hand wave. The event is still
     * passed to the superclass.
     */
    @Override
    public boolean onTouchEvent( MotionEvent event )
    {
        int eventAction = event.getAction();
        Log.e("Text", "in here");
        if( eventAction == MotionEvent.ACTION_DOWN )
        {
            if( switchButton.isChecked() == false )
            {
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.toast_sensor_off,
                        (ViewGroup)findViewById(R.id.toastLayout));
                cancelToasts();
                toastWhenOFF = new Toast(getApplicationContext());
                // The off toast sits right at the switch's top edge; the on toast is raised by
                // half the switch height.
                positionToastAboveView(toastWhenOFF, switchButton, 0);
                toastWhenOFF.setDuration(Toast.LENGTH_SHORT);
                toastWhenOFF.setView(layout);
                toastWhenOFF.show();
            }
            else
            {
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.toast_sensor_on,
                        (ViewGroup)findViewById(R.id.toastLayout));
                cancelToasts();
                toastWhenON = new Toast(getApplicationContext());
                positionToastAboveView(toastWhenON, switchButton, switchButton.getHeight() / 2);
                toastWhenON.setDuration(Toast.LENGTH_SHORT);
                toastWhenON.setView(layout);
                toastWhenON.show();
                moveHandLEFT();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * The volume keys step the seek bar by 10 instead of changing the system volume. Back moves
     * the task to the background rather than finishing, so the activity, its receiver and its wake
     * lock survive. Every other key is reported as handled too.
     */
    @Override
    public boolean onKeyDown(int keyCoded, KeyEvent event)
    {
        if (keyCoded == KeyEvent.KEYCODE_VOLUME_UP)
        {
            volumeIncreaseProcessing();
            return true;
        }
        else if (keyCoded == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            volumeDecreaseProcessing();
            return true;
        }
        else if (keyCoded == KeyEvent.KEYCODE_BACK)
        {
            moveTaskToBack(true);
            return true;
        }
        return true;
    }

    /**
     * Full version only. The stored start and end minutes go through HoursMinutes. In 24-hour mode
     * formatTime is used; otherwise formatHrTime gets true for hours 0–12 and false for hours 13
     * and up, so 14:30 gives getHrs() 14 and formatHrTime(false).
     */
    private void refreshHoursTextViews() {
        if(MyApplication.version == MyApplication.Version.Full
                ) {
            HoursMinutes startHoursInfo = new HoursMinutes(0);
            HoursMinutes endHoursInfo = new HoursMinutes(0);
            startHoursInfo.setTotalMinutes(PrefsUtils.getStartHourTotalMinutes(this));
            endHoursInfo.setTotalMinutes(PrefsUtils.getEndHourTotalMinutes(this));
            if (PrefsUtils.getIs24hMode(this)) {
                startHourView.setText(startHoursInfo.formatTime());
                endHourView.setText(endHoursInfo.formatTime());
            } else {
                if (startHoursInfo.getHrs() >= 13) {
                    startHourView.setText(startHoursInfo.formatHrTime(false));
                } else {
                    startHourView.setText(startHoursInfo.formatHrTime(true));
                }
                if (endHoursInfo.getHrs() >= 13) {
                    endHourView.setText(endHoursInfo.formatHrTime(false));
                } else {
                    endHourView.setText(endHoursInfo.formatHrTime(true));
                }
            }
        }
    }

    /**
     * Builds a new request each call, so the banner reloads on onCreate and on each resume in the
     * Free version.
     */
    private void loadAds(){
        AdRequest adRequest = new AdRequest.Builder().build();
        banner.loadAd(adRequest);
    }


    /**
     * Creates a new interstitial each call; its listener shows the ad as soon as it has loaded.
     */
    private void loadInterstitialAd(){
        AdRequest adRequest = new AdRequest.Builder().build();

        // Create the interstitial.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.admob_interstitial_id));

        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);

        // Set Ad Listener to use the callbacks below
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                displayInterstitial();
            }
        });
    }
    /**
     * Shows the interstitial only when it has finished loading; otherwise it does nothing.
     */
    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    /**
     * Returns true when no show time has been stored (0) or when at least 15 whole minutes have
     * passed. Integer division truncates, so 899,000 ms gives 14 and returns false, while 900,000
     * ms gives 15 and returns true.
     */
    private boolean isTimeToShowOtherAppsDialog() {
        long lastShowTime = PrefsUtils.getLastOtherAppsDialogShowTime(getApplicationContext());
        long actualTime= System.currentTimeMillis();
        if(lastShowTime == 0){
            return true;
        }
        // show at most once every 15 minutes
        if((actualTime - lastShowTime)/MILLIS_IN_MINUTE < 15) {
            return false;
        }
        return true;
    }
    /**
     * Builds and shows a fullscreen pager of promoted apps unless one is already showing or the
     * throttle says it is too soon. Each of the four pagers is added only when the helper returns
     * one, and their order is shuffled.
     */
    private void loadOtherAppsDialog() {
        if(otherAppsDialog != null && otherAppsDialog.isShowing() == true){
            return;
        }
        else {
            if (!isTimeToShowOtherAppsDialog()) {
                return;
            }
            otherAppsDialog = new Dialog(MainActivity.this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
            // requestFeature has to come before setContentView; Android rejects window feature
            // requests once content has been added.
            otherAppsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            otherAppsDialog.setContentView(R.layout.pager_layout);
            List<Pager> pagers = new ArrayList<Pager>();
            Pager pager = advertisementsHelper.getNightClockPager();
            if(pager != null) {
                pagers.add(pager);
            }
            pager = advertisementsHelper.getPaperSoccerPager();
            if(pager != null) {
                pagers.add(pager);
            }
            pager = advertisementsHelper.getTalkingClockPager();
            if(pager != null) {
                pagers.add(pager);
            }
            pager = advertisementsHelper.getTalkingCalendarPager();
            if(pager != null) {
                pagers.add(pager);
            }
            // With no pager available, the method returns before the timestamp is updated, so the
            // next resume tries again. The field still refers to the built, unshown dialog.
            if(pagers.size() == 0){
                return;
            }
            Collections.shuffle(pagers);
            ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(this, pagers);
            ViewPager viewPager = (ViewPager) otherAppsDialog.findViewById(R.id.pager);
            viewPager.setAdapter(viewPagerAdapter);
            // The show time is recorded only when the dialog is really about to appear, which
            // starts the 15-minute throttle.
            PrefsUtils.setLastOtherAppsDialogShowTime(getApplicationContext(), System.currentTimeMillis());
            otherAppsDialog.show();
        }
    }
    /**
     * Public with a single View parameter, the signature used by android:onClick handlers. It
     * cancels the other-apps dialog held in the field.
     */
    public void closeDialogClicked(View view) {
        otherAppsDialog.cancel();
    }


    //ANIMATION RELATED METHODS
    private void animateSettingsImage()
    {
        // One full turn about the image's own centre, at constant speed over 800 ms.
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,	0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(800);
        secondarySettings.startAnimation(rotate);
    }
    private void animateManualImage()
    {
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,	0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(800);
        secondaryInfo.startAnimation(rotate);
    }
    /**
     * Slides the hand left by a third of the screen width in 300 ms; for example, a
     * 1080-pixel-wide screen gives 360 pixels. The listener's onAnimationEnd then moves it back.
     */
    private void moveHandLEFT()
    {
        int handMargin = this.getResources().getDisplayMetrics().widthPixels / 3;
        oldAnimator = ViewPropertyAnimator.animate(wavingHand);
        oldAnimator.setDuration(300);
        oldAnimator.translationX(-handMargin);
        oldAnimator.setListener(animatorListener);
    }
    /**
     * The listener is cleared before the return move starts, so finishing the return does not
     * trigger another wave.
     */
    private void moveHandBACKRIGHT()
    {
        oldAnimator = ViewPropertyAnimator.animate(wavingHand);
        oldAnimator.setDuration(300);
        oldAnimator.setListener(null);
        oldAnimator.translationX(0);
    }

    /**
     * Only onAnimationEnd acts: it chains the move back to the start position after the leftward
     * slide.
     */
    Animator.AnimatorListener animatorListener
            = new Animator.AnimatorListener()
    {

        @Override
        public void onAnimationStart(Animator animation)
        {
        }

        @Override
        public void onAnimationRepeat(Animator animation)
        {
        }

        @Override
        public void onAnimationEnd(Animator animation)
        {
            moveHandBACKRIGHT();
        }

        @Override
        public void onAnimationCancel(Animator animation)
        {
        }
    };

    /**
     * Anchors the toast to the bottom of the screen with a vertical offset of the screen height
     * minus the view's top y, plus fix. With a 1920-pixel screen, a view top at 1600 and fix 40,
     * the offset is 360, so the toast's bottom sits 40 pixels above the view.
     */
    private void positionToastAboveView(Toast toast,View l,int fix)
    {
        final int [] location = new int[2];
        l.getLocationOnScreen(location);
        toast.setGravity(Gravity.BOTTOM, 0, (this.getResources().getDisplayMetrics().heightPixels-location[1])+fix);
    }

    /**
     * Derives the hand's right margin from the main image width using integer division. For a
     * width of 960: 320 + 60 = 380, then 126 + 31 = 157 pixels. If the image has not been laid out
     * yet, its width is 0 and so is the margin.
     */
    private void positionHandImageOnScreen() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) wavingHand.getLayoutParams();
        int defaultRightMargin = mainImage.getWidth() / 3 + mainImage.getWidth() / 16;
        layoutParams.rightMargin = defaultRightMargin / 3 + defaultRightMargin / 12;
        wavingHand.setLayoutParams(layoutParams);
        wavingHand.requestLayout();

        Log.d("TAG","Hand W: "+wavingHand.getWidth());
        Log.d("TAG","Hand H: "+wavingHand.getHeight());
        Log.d("TAG","Main H: "+mainImage.getHeight());
        Log.d("TAG", "Main W: " + mainImage.getWidth());
    }


    /**
     * Switch-on visuals: lit background and a visible hand. In the Full version the schedule panel
     * is shown. When showPanel is false because every day had been unchecked, all seven boxes are
     * checked again and each day (passed as 1 to 7) is stored as enabled, with talking periods
     * reset after each day.
     */
    private void refreshViewsWhenSensorON() {
        mainImage.setImageResource(R.drawable.img_background_on02);
        positionHandImageOnScreen();
        wavingHand.setVisibility(View.VISIBLE);

        if(proVerScheduleViewGroup!= null && MyApplication.version == MyApplication.Version.Full){
            proVerScheduleViewGroup.setVisibility(View.VISIBLE);
            checkBoxesWeekdayContainer.setVisibility(View.VISIBLE);
            if(showPanel == false) {
                showPanel = true;
                for (int dayIndex = 0; dayIndex <= 6; dayIndex++) {
                    final CompoundButton dayCheckbox = (CompoundButton) checkBoxesWeekdayContainer.getChildAt(dayIndex);
                    boolean newDayEnabled = true;
                    dayCheckbox.setChecked(newDayEnabled);
                    DaysOfWeek backupTimespanDaysOfWeek = new DaysOfWeek(PrefsUtils.getDaysOfWeek(MainActivity.this));
                    backupTimespanDaysOfWeek.setDayOfWeek(dayIndex + 1, dayCheckbox.isChecked());
                    PrefsUtils.setDaysOfWeek(MainActivity.this, backupTimespanDaysOfWeek.getCoded());
                    AlarmManagerHelper.resetTalkingPeriods(getApplicationContext());
                }
            }
        }
    }

    /**
     * Switch-off visuals: dark background and a hidden hand. In the Full version the schedule
     * panel and the boxes are hidden but keep their space.
     */
    private void refreshViewsWhenSensorOFF() {
        mainImage.setImageResource(R.drawable.img_background_off);
        positionHandImageOnScreen();
        wavingHand.setVisibility(View.INVISIBLE);

        if(proVerScheduleViewGroup!= null && MyApplication.version == MyApplication.Version.Full){
            proVerScheduleViewGroup.setVisibility(View.INVISIBLE);
            checkBoxesWeekdayContainer.setVisibility(View.INVISIBLE);
        }
    }

    //DIALOG METHODS
    private void showVolumeWarningDialog()
    {
        // A 200 ms vibration accompanies the warning shown when the switch is pressed at zero
        // volume.
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                MainActivity.this);
        alertDialogBuilder.setTitle(getString(R.string.warning_dialog_message_title));
        alertDialogBuilder.setMessage(getString(R.string.vol_warning_text));
        alertDialogBuilder.setPositiveButton("OK",null);

        final AlertDialog warningDialog = alertDialogBuilder.create();
        // Key-down volume events keep stepping the seek bar while the dialog is open, so the user
        // can raise the volume right away. Back cancels the dialog, other key-downs are swallowed,
        // and key-ups are left to the dialog.
        warningDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event)
            {
                if( event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                    {
                        volumeIncreaseProcessing();
                        return true;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                    {
                        volumeDecreaseProcessing();
                        return true;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        warningDialog.cancel();
                        return true;
                    }
                    return true;
                }
                return false;
            }
        });
        warningDialog.show();
        ((TextView)warningDialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
    }
    /**
     * Clears any state toast, then shows the instructions dialog with the same key routing as the
     * volume warning.
     */
    private void showManualDialog()
    {
        cancelToasts();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        alertDialogBuilder.setTitle(getString(R.string.info_dialog_message_title));
        alertDialogBuilder.setMessage(getString(R.string.manual_text));
        alertDialogBuilder.setPositiveButton("OK",null);

        final AlertDialog manualDialog = alertDialogBuilder.create();
        manualDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event)
            {
                if( event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                    {
                        volumeIncreaseProcessing();
                        return true;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                    {
                        volumeDecreaseProcessing();
                        return true;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        manualDialog.cancel();
                        return true;
                    }
                    return true;
                }
                return false;
            }
        });
        manualDialog.show();
        ((TextView)manualDialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
    }


    //OTHER METHODS

    private void cancelToasts()
    {
        if(toastWhenOFF != null )
        {
            toastWhenOFF.cancel();
        }
        if(toastWhenON != null )
        {
            toastWhenON.cancel();
        }
    }


    /**
     * Variant used by the sensor dialog. SeekBar clamps setProgress to its range, so stepping down
     * from 5 lands on 0. At zero it turns the switch off, stops the service, saves, and cancels
     * the given dialog.
     */
    private void volumeDecreaseProcessing(final AlertDialog dialog)
    {
        int currentVolValue = volBar.getProgress();
        volBar.setProgress(currentVolValue-10);
        volPercent.setText(MyUtils.getProperVolume(currentVolValue-10)+"%");
        saveSettings();
        if(volBar.getProgress() <= 0)
        {
            volBar.setProgress(0);
            volPercent.setText(MyUtils.getProperVolume(currentVolValue-10)+"%");
            soundImage.setImageResource(R.drawable.ic_sound_non);
            switchButton.setChecked(false);
            refreshViewsWhenSensorOFF();
            SensorService.stopSensorService(MainActivity.this);
            saveSettings();
            dialog.cancel();
        }
    }

    /**
     * Each call lowers progress by 10 and saves it. Once the bar reaches 0, it shows the muted
     * icon, unchecks the switch, stops the sensor service and saves again, so the off state is
     * persisted.
     */
    private void volumeDecreaseProcessing()
    {
        int currentVolValue = volBar.getProgress();
        volBar.setProgress(currentVolValue-10);
        volPercent.setText(MyUtils.getProperVolume(currentVolValue-10)+"%");
        saveSettings();
        if(volBar.getProgress() <= 0)
        {
            volBar.setProgress(0);
            volPercent.setText(MyUtils.getProperVolume(currentVolValue-10)+"%");
            soundImage.setImageResource(R.drawable.ic_sound_non);
            switchButton.setChecked(false);
            refreshViewsWhenSensorOFF();
            SensorService.stopSensorService(MainActivity.this);
            saveSettings();
        }
    }




    /**
     * Raises progress by 10, which SeekBar clamps at its maximum, saves, and restores the sound
     * icon, since any positive step leaves the volume above zero.
     */
    private void volumeIncreaseProcessing()
    {
        int currentVolValue = volBar.getProgress();
        volBar.setProgress(currentVolValue+10);
        volPercent.setText(MyUtils.getProperVolume(currentVolValue+10)+"%");
        saveSettings();
        soundImage.setImageResource(R.drawable.ic_sound);
    }

    /**
     * Runs only while "firstrun" is missing or true. It stages volume 50, play in silent/vibrate
     * mode, sensor off and the dialog shown, then marks the first run done. All seven weekday
     * boxes are checked, and each day is stored through PrefsUtils one day at a time. The editor
     * is committed after the loop.
     */
    private void setDefaultFirstRunSettings()
    {
        // first run settings
        if(prefs.getBoolean("firstrun", true))
        {
            SharedPreferences.Editor editor=prefs.edit();
            editor.putInt(getString(R.string.settings_volume_key), 50);
            editor.putBoolean(getString(R.string.settings_volume_play_in_silent_vibrate_mode_key), true);
            editor.putBoolean(getString(R.string.sensor_working_key), false);
            editor.putBoolean(getString(R.string.dialog_visibility_key), false);
            editor.putBoolean("firstrun", false);

            //set default check box state for weekdays
            for (int weekdayNr = 0; weekdayNr < 7; weekdayNr++) {
                final CompoundButton dayCheckBox = (CompoundButton) checkBoxesWeekdayContainer.getChildAt(weekdayNr);
                boolean backupWeekdayEnabled = true;
                dayCheckBox.setChecked(backupWeekdayEnabled);
                DaysOfWeek daysOfWeek = new DaysOfWeek(PrefsUtils.getDaysOfWeek(this));
                daysOfWeek.setDayOfWeek(weekdayNr + 1, dayCheckBox.isChecked());
                PrefsUtils.setDaysOfWeek(this, daysOfWeek.getCoded());
            }
            editor.commit();
            Log.e("MainActivity", "setDefaultFirstRunSettings");
        }
    }

    /**
     * Writes volume, switch state and the dialog opt-out. The same editor is committed three
     * times, and each commit writes synchronously. The switch state also goes to
     * PrefsUtils.setSaveAlarmToggle.
     */
    private void saveSettings()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(getString(R.string.settings_volume_key), volBar.getProgress() );
        editor.commit();

        PrefsUtils.setSaveAlarmToggle(switchButton.isChecked());
        editor.putBoolean(getString(R.string.sensor_working_key), switchButton.isChecked());
        editor.commit();
        editor.putBoolean(getString(R.string.dialog_visibility_key), isDialogOFF);
        editor.commit();
    }

    /**
     * Restores views from preferences: the seek bar and label (default 0), then the switch,
     * starting or stopping SensorService to match. In the Full version the switch state is also
     * copied to the master-switch preference and talking periods are rescheduled. Last it restores
     * the dialog opt-out flag and the hour labels.
     */
    private void refreshViewsState()
    {
        Log.e("MainActivity","refreshViewsState");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        //Set volume
        volBar.setProgress(prefs.getInt(getString(R.string.settings_volume_key), 0));
        volPercent.setText(MyUtils.getProperVolume(prefs.getInt(getString(R.string.settings_volume_key), 0)) + "%");

        if(prefs.getBoolean(getString(R.string.sensor_working_key), false))
        {
            Log.e("MainActivity","refreshViewsState: false");
            refreshViewsWhenSensorON();
            switchButton.setChecked(true);
            SensorService.startSensorService(MainActivity.this);
            if(MyApplication.version == MyApplication.Version.Full
                    ) {
                PrefsUtils.setIsMasterSwitchEnabled(getApplicationContext(), switchButton.isChecked());
                AlarmManagerHelper.resetTalkingPeriods(getApplicationContext());
            }
        }
        else
        {
            Log.e("MainActivity","refreshViewsState: true");
            refreshViewsWhenSensorOFF();
            switchButton.setChecked(false);
            SensorService.stopSensorService(MainActivity.this);
            if(MyApplication.version == MyApplication.Version.Full
                    ) {
                PrefsUtils.setIsMasterSwitchEnabled(getApplicationContext(), switchButton.isChecked());
                AlarmManagerHelper.resetTalkingPeriods(getApplicationContext());
            }
        }


        if(prefs.getBoolean(getString(R.string.dialog_visibility_key), false))
        {
            isDialogOFF = true;
        }
        else
        {
            isDialogOFF = false;
        }


        if(MyApplication.version == MyApplication.Version.Full
                ) {
            // Schedule panel setup
            refreshHoursTextViews();
        }
    }



    /**
     * Dispatches each broadcast registered in onCreate by its action string; actions that match no
     * branch are ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if(action.equals("com.timeinthedark.increase.volume"))
            {
                Log.d("TAG", "MainACtivity -> VOLUME_INCREASED received");
                volumeIncreaseProcessing();
            }
            else if(action.equals("com.timeinthedark.decrease.volume"))
            {
                Log.d("TAG", "MainACtivity -> VOLUME_DECREASED received");
                volumeDecreaseProcessing();
            }
            else if(action.equals("com.timeinthedark.close.sensor"))
            {
                // Updates the views and saves the switch as off; this branch makes no
                // stopSensorService call itself.
                refreshViewsWhenSensorOFF();
                switchButton.setChecked(false);
                saveSettings();
            }
            else if(action.equals("com.timeinthedark.show.dialog"))
            {
                cancelToasts();
                // The dialog is skipped while one is already on screen or after the user has opted
                // out with its checkbox.
                if( isDialogDisplayed == true || isDialogOFF == true )
                {
                    //do nothing
                }
                else
                {
                    LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                    View subView = inflater.inflate(R.layout.custom_dialog, null);
                    final CheckBox box = (CheckBox) subView.findViewById(R.id.dialogCheckbox);
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setView(subView);
                    // OK clears the on-screen flag, records the opt-out if the box is ticked, and
                    // saves it.
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1)
                        {
                            isDialogDisplayed = false;
                            if(box.isChecked())
                            {
                                Log.d("TAG","Wiecej juz nie wyswietli");
                                isDialogOFF = true;
                            }
                            saveSettings();
                        }
                    });
                    final AlertDialog alertDialog = builder.create();
                    alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
                    {
                        @Override
                        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event)
                        {
                            if( event.getAction() == KeyEvent.ACTION_DOWN )
                            {
                                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                                {
                                    volumeIncreaseProcessing();
                                    return true;
                                }
                                else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                                {
                                    // Volume down uses the dialog variant, so reaching zero also
                                    // closes this dialog.
                                    volumeDecreaseProcessing(alertDialog);
                                    return true;
                                }
                                else if (keyCode == KeyEvent.KEYCODE_BACK)
                                {
                                    isDialogDisplayed = false;
                                    if(box.isChecked())
                                    {
                                        Log.d("TAG","cancel pressed");
                                        isDialogOFF = true;
                                    }
                                    alertDialog.cancel();
                                    return true;
                                }
                                return true;
                            }
                            return false;
                        }
                    });
                    // Back and volume-down-to-zero both end in cancel, so this listener saves the
                    // opt-out for both; the back handler also sets the flags before cancelling.
                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            isDialogDisplayed = false;
                            if(box.isChecked())
                            {
                                Log.d("TAG","cancel pressed");
                                isDialogOFF = true;
                            }
                            saveSettings();
                        }
                    });
                    alertDialog.show();
                    // Set after show() and cleared by OK, back or cancel.
                    isDialogDisplayed = true;
                }

            }
            else if (action.equals(Intent.ACTION_SCREEN_ON)){
                // Screen on gives up one hold on the wake lock; screen off takes one if none is
                // held. The system delivers these two actions only to receivers registered at
                // runtime, as this one is.
                releaseWakeLockIfNeeded();
            }
            else if (action.equals(Intent.ACTION_SCREEN_OFF)){
                acquireWakeLockIfNeeded();
            }
            else if (action.equals("ACTION_REFRESH_ACTIVITY_VIEWS")){
                Log.e("MainActivity", "ACTION_REFRESH_ACTIVITY");

                refreshViewsState();
            }
        }
    };

    /**
     * Default SharedPreferences, assigned in onCreate and read by setDefaultFirstRunSettings.
     */
    private SharedPreferences prefs;

    /**
     * Releases a single hold, and only while the lock is held, because releasing an unheld lock
     * throws.
     */
    private void releaseWakeLockIfNeeded()
    {
        Log.d("TAG","SCREEN ON");
        if( wakeLock != null && wakeLock.isHeld() )
        {
            Log.d("TAG","wakelock before released");
            wakeLock.release();
            Log.d("TAG","wakelock after be released");
        }
    }

    /**
     * Creates a partial wake lock only when none exists, then acquires it only when it is not
     * held, so a screen-off adds at most one hold.
     */
    private void acquireWakeLockIfNeeded()
    {
        Log.d("TAG","SCREEN OFF");
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if( wakeLock == null )
        {
            Log.d("TAG","New wakelock is created");
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AudioQueuePlayer");
        }
        if( wakeLock.isHeld() == false )
        {
            Log.d("TAG","Wakelock was working...so acquire");
            wakeLock.acquire();
        }
    }

    //COMPONENTS ACTION METHODS
    public void togglePressed(View v)
    {
        // Settings are saved here, and again once the zero-volume check below unchecks the switch.
        saveSettings();
        cancelToasts();

        if(volBar.getProgress() == 0)
        {
            switchButton.setChecked(false);
            saveSettings();
            showVolumeWarningDialog();
        }
        else
        {
            if(switchButton.isChecked() == true )
            {
                refreshViewsWhenSensorON();
                SensorService.startSensorService(this);
                if(proVerScheduleViewGroup!= null && MyApplication.version == MyApplication.Version.Full){
                    proVerScheduleViewGroup.setVisibility(View.VISIBLE);
                    checkBoxesWeekdayContainer.setVisibility(View.VISIBLE);
                }
            }
            else {
                if(proVerScheduleViewGroup!= null && MyApplication.version == MyApplication.Version.Full){
                    proVerScheduleViewGroup.setVisibility(View.INVISIBLE);
                    checkBoxesWeekdayContainer.setVisibility(View.INVISIBLE);
                }
                refreshViewsWhenSensorOFF();
                SensorService.stopSensorService(this);
                AlarmManagerHelper.cancellAll(getApplicationContext());
            }
            if(MyApplication.version == MyApplication.Version.Full) {
                PrefsUtils.setIsMasterSwitchEnabled(getApplicationContext(), switchButton.isChecked());
                AlarmManagerHelper.resetTalkingPeriods(getApplicationContext());
                Log.e("Test",""+PrefsUtils.getIsMasterSwitchEnabled(getApplicationContext()));
            }
        }
    }

    /**
     * The flag committed here makes the next onResume skip refreshViewsState once. The icon spins,
     * then SettingsActivity opens.
     */
    public void settingsPressed(View v)
    {
        Log.e("MainActivity","settingsPressed");
        cancelToasts();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("settingsPressed", true);
        editor.commit();
        animateSettingsImage();

        startActivity(new Intent(this, SettingsActivity.class));
    }

    /**
     * Spins the info icon and shows the instructions dialog.
     */
    public void manualPressed(View v)
    {
        animateManualImage();
        showManualDialog();
    }


    /**
     * Picks the start or end picker from the tapped label. Stored minutes are multiplied by 60 to
     * get seconds since midnight, so 1,350 minutes (22:30) becomes 81,000 seconds.
     */
    public void hourViewPressed(View view) {
        if (view.getId() == R.id.startHourView) {
            showTimePickerDialog(DIALOG_START_MINUTES, R.string.timepicker_start_title, PrefsUtils.getStartHourTotalMinutes(this) * 60);
        } else if (view.getId() == R.id.endHourView) {
            showTimePickerDialog(DIALOG_END_MINUTES, R.string.timepicker_end_title, PrefsUtils.getEndHourTotalMinutes(this) * 60);
        }
    }

    /**
     * The picker uses 24-hour format when the app is set to 24-hour mode; the fragment is shown
     * under a fixed tag.
     */
    private void showTimePickerDialog(int dialogId, int titleId, int secondsSinceMidnight) {
        boolean militaryTime = PrefsUtils.getIs24hMode(this);
        TimePickerDialogFragment timePickerDialogFragment =
                TimePickerDialogFragment.newInstance(dialogId, titleId, secondsSinceMidnight, militaryTime);
        timePickerDialogFragment.show(getSupportFragmentManager(), "TimePickerDialogFragment");
    }


    /**
     * Stores the picked time as total minutes under the start or end key chosen by idMsg, then
     * redraws both labels and reschedules talking periods so the new span takes effect.
     */
    @Override
    public void onTimeSet(int idMsg, TimePicker timePicker, int hours, int minutes) {
        HoursMinutes hoursMinutesTimespan = new HoursMinutes(hours, minutes);
        if (idMsg == DIALOG_START_MINUTES) {
            PrefsUtils.setStartHour(this, hoursMinutesTimespan.getTotalMinutes());
        } else if (idMsg == DIALOG_END_MINUTES) {
            PrefsUtils.setEndHour(this, hoursMinutesTimespan.getTotalMinutes());
        }
        refreshHoursTextViews();
        AlarmManagerHelper.resetTalkingPeriods(MainActivity.this.getApplicationContext());
    }

    /**
     * Switches only the background and the hand between their on and off looks, using the same
     * steps as the sensor refresh methods but without touching the schedule panel.
     */
    private void turnOnBackgroundIfNeeded(boolean hasTimespanTalkingPeriodSet) {
        if (!hasTimespanTalkingPeriodSet) {
            mainImage.setImageResource(R.drawable.img_background_off);
            positionHandImageOnScreen();
            wavingHand.setVisibility(View.INVISIBLE);
        } else {
            mainImage.setImageResource(R.drawable.img_background_on02);
            positionHandImageOnScreen();
            wavingHand.setVisibility(View.VISIBLE);
        }
    }
}
