/*
 * Hosts the settings preference fragment and takes over the hardware keys. The volume keys become
 * broadcasts for other components to act on, and back returns to the main activity. Google
 * Analytics is initialised only when the app market is Google Play.
 */
package com.draririx.timeinthedark.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.draririx.timeinthedark.application.MyApplication;
import com.draririx.timeinthedark.ui.fragment.SettingsPreferenceFragment;
import com.draririx.timeinthedark.utils.GAUtils;

public class SettingsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(MyApplication.appMarket == MyApplication.Market.GooglePlay) {
            GAUtils.initGoogleAnalytics(this);
        }

        Fragment preferenceFragment;
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        preferenceFragment = new SettingsPreferenceFragment();
        // A new fragment replaces the content view on every onCreate, including after recreation.
        transaction.replace(android.R.id.content, preferenceFragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Starts MainActivity without finishing, unlike the back-key path in onKeyDown, which
        // finishes first.
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("TAG", "Settings onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("TAG", "Settings onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("TAG", "Settings onStop");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both volume keys are consumed, so the system volume does not change; a broadcast is sent
        // instead.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            Log.d("TAG", "settings VOLUME UP");
            sendBroadcast_increaseVolume();
            return true;

        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            Log.d("TAG", "settings VOLUME DOWN");
            sendBroadcast_decreaseVolume();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d("TAG", "settings VOLUME KEYCODE_BACK");
            // finish runs before the start; CLEAR_TOP with SINGLE_TOP brings an existing
            // MainActivity to the front instead of creating another one.
            finish();
            goBackToMainActivity();
            return true;
        }
        // Every other key is also reported as handled, so none reach the default handling.
        return true;
    }

    private void goBackToMainActivity() {
        startActivity(new Intent(SettingsActivity.this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    private void sendBroadcast_increaseVolume() {
        Intent intent = new Intent();
        intent.setAction("com.timeinthedark.increase.volume");
        sendBroadcast(intent);
    }

    private void sendBroadcast_decreaseVolume() {
        Intent intent = new Intent();
        intent.setAction("com.timeinthedark.decrease.volume");
        sendBroadcast(intent);
    }
}
