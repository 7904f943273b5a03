/*
 * Hosts MoboAlertDialog in its own activity, so it can be opened from any Context or from a
 * notification. The alert arrives either serialized whole in the intent, through showMoboAlert, or
 * as a row id, through getMoboAlertDialogActivityIntent, that onCreate loads from the database.
 * When neither yields an alert, the activity finishes at once. Dismissing the dialog finishes the
 * activity, and destroying the activity dismisses a dialog that is still showing.
 */
package com.draririx.libs.moboalerts;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class MoboAlertDialogActivity extends Activity implements DialogInterface.OnDismissListener
{
	private static final String EXTRA_MOBO_ALERT_ID = "mobo_alert_id";
	private static final String EXTRA_MOBO_ALERT = "mobo_alert";
	private MoboAlertDialog moboAlertDialog;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MoboAlertDao moboAlertDao = new MoboAlertDao();
		MoboAlertsDbHelper dbHelper = MoboAlertsDbHelper.getDbHelper(this);
		MoboAlert moboAlert = (MoboAlert) getIntent().getSerializableExtra(EXTRA_MOBO_ALERT);
		if (moboAlert == null)
		{
			long moboAlertId = getIntent().getLongExtra(EXTRA_MOBO_ALERT_ID, -1);
			// Ids below 1 are not looked up, including the -1 default used when the extra is
			// missing.
			if (moboAlertId > 0)
			{
				moboAlert = moboAlertDao.getById(dbHelper, moboAlertId);
			}
		}
		if (moboAlert == null)
		{
			finish();
			return;
		}

		moboAlertDialog = new MoboAlertDialog(this, moboAlertDao, dbHelper, moboAlert);
		moboAlertDialog.setOnDismissListener(this);
		moboAlertDialog.show();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (moboAlertDialog != null && moboAlertDialog.isShowing())
		{
			moboAlertDialog.dismiss();
		}
		moboAlertDialog = null;
	}

	@Override
	public void onDismiss(final DialogInterface dialog)
	{
		finish();
	}

	public static void showMoboAlert(Context context, MoboAlert moboAlert)
	{
		Intent intent = new Intent(context, MoboAlertDialogActivity.class);
		// FLAG_ACTIVITY_SINGLE_TOP reuses an instance already at the top of the task instead of
		// creating another one.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(EXTRA_MOBO_ALERT, moboAlert);
		context.startActivity(intent);
	}

	public static Intent getMoboAlertDialogActivityIntent(Context context, MoboAlert moboAlert)
	{
		Intent intent = new Intent(context, MoboAlertDialogActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Carries only the id, so tapping the notification shows the row as stored at that moment,
		// not as it was when the notification was built.
		intent.putExtra(EXTRA_MOBO_ALERT_ID, moboAlert.getId());
		return intent;
	}
}
