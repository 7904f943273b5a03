package com.draririx.talkingclock.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.draririx.talkingclock.lib.R;

/**
 * Full-screen alarm screen opened by AlarmReceiver: shows the item's label, and its snooze and
 * dismiss buttons send the broadcasts AlarmKlaxon acts on. It closes when AlarmKlaxon announces
 * ALARM_DONE.
 */
public class AlarmDialogActivity extends Activity {

	private BroadcastReceiver alarmDoneReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.alarm_dialog_activity);

		((TextView) findViewById(R.id.alarmDialogLabel)).setText(getIntent().getStringExtra("talking_item_label"));
		findViewById(R.id.alarmDialogSnooze).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendAlarmBroadcast("com.draririx.talkingclock.alarm.ALARM_SNOOZE");
			}
		});
		findViewById(R.id.alarmDialogDismiss).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendAlarmBroadcast("com.draririx.talkingclock.alarm.ALARM_DISMISS");
			}
		});

		LocalBroadcastManager.getInstance(this).registerReceiver(alarmDoneReceiver,
				new IntentFilter("com.draririx.talkingclock.alarm.ALARM_DONE"));
	}

	/**
	 * AlarmKlaxon registers for these globally, as the alarm notification's actions send them.
	 */
	private void sendAlarmBroadcast(String action) {
		sendBroadcast(new Intent(action));
		finish();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(alarmDoneReceiver);
		super.onDestroy();
	}
}
