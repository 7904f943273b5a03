/*
 * Counts app launches, shows a due alert, and syncs alerts with the server. tryToLaunch records
 * the install time and increments the launch count. It then starts a local query for a due alert
 * and, unless the last update check was under 12 hours ago, a server request. A sync whose
 * response is true runs the local query again. The query runs on an AsyncTask, and its result is
 * shown either through MoboAlertDialogActivity or as a notification that opens that activity.
 */
package com.draririx.libs.moboalerts;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.draririx.libs.util.AsyncTaskCompat;

public class MoboAlertsManager
{

	// The "moboalerts.server.url" system property points the tests and runs at a stand-in server.
	private static final String MOBO_ALERTS_SERVER_URL = System.getProperty("moboalerts.server.url", "http://203.0.113.10/ma2/");
	/**
	 * 12 × 60 × 60 × 1000 = 43,200,000 ms, compared with the stored time of the last update check.
	 */
	private static final long TIME_BETWEEN_UPDATE_CHECKS = 12 * 60 * 60 * 1000;//12 hours
	/**
	 * A fixed notification id, so each new alert notification replaces the previous one.
	 */
	private static final int MOBO_ALERTS_NOTIFICATION = 666;

	public static void tryToLaunch(Context context, String apiKey, int notificationSmallIconResId)
	{
		if (TextUtils.isEmpty(apiKey))
		{
			return;
		}
		// Every Throwable is caught here, so a failure in these calls never reaches the caller.
		try
		{
			MoboAlertsSettingsUtils.tryToSetInstalledTime(context);
			MoboAlertsSettingsUtils.incrementLaunchesCount(context);
			// The local check starts before the sync, so an alert already stored can appear on
			// this launch without waiting for the network.
			showMoboAlertAsync(context, true, false, notificationSmallIconResId);
			startSyncAsync(context, apiKey, true, true, false, notificationSmallIconResId);
		}
		catch (Throwable ignored)
		{}
	}

	private static void showMoboAlertAsync(Context context, boolean checkTimeToShowSecondAlert, boolean showAsNotification, int notificationSmallIconResId)
	{
		if (checkTimeToShowSecondAlert)
		{
			long timeBetweenAlerts = MoboAlertsSettingsUtils.getMinTimeBetweenAlerts(context);
			long lastTimeAlertShown = MoboAlertsSettingsUtils.getLastMoboAlertShown(context);
			// For example, with a minimum gap of 3,600,000 ms and the last alert shown at time T,
			// nothing is queried before T + 3,600,000.
			if (System.currentTimeMillis() < lastTimeAlertShown + timeBetweenAlerts)
			{
				return;
			}
		}

		AsyncTaskCompat.execute(new GetMoboAlertAsyncTask(context, showAsNotification, notificationSmallIconResId), new Void[]{});
	}

	public static void startSyncAsync(final Context context, String apiKey, boolean checkLastUpdateTime, final boolean checkTimeToShowSecondAlert, final boolean showAsNotification, final int notificationSmallIconResId) throws Exception
	{
		if (TextUtils.isEmpty(apiKey))
		{
			return;
		}
		if ((checkLastUpdateTime) && (System.currentTimeMillis() < MoboAlertsSettingsUtils.getLastUpdateCheckTime(context) + TIME_BETWEEN_UPDATE_CHECKS))
		{
			return;
		}
		// Each sync creates its own queue, and both listeners stop it once the single request
		// completes.
		final RequestQueue queue = Volley.newRequestQueue(context);
		MoboAlertsVolleyRequest moboAlertsVolleyRequest = new MoboAlertsVolleyRequest(
				context,
				MOBO_ALERTS_SERVER_URL,
				MoboAlertsVolleyRequest.createRequestParams(context, apiKey),
				new Response.Listener<Boolean>()
				{
					@Override
					public void onResponse(final Boolean response)
					{
						queue.stop();
						// Only a true response triggers another local query, which reuses the
						// flags passed to this call.
						if ((response != null) && (response))
						{
							showMoboAlertAsync(context, checkTimeToShowSecondAlert, showAsNotification, notificationSmallIconResId);
						}
					}
				},
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(final VolleyError ignored)
					{
						queue.stop();
					}
				}
		)
		{};
		queue.add(moboAlertsVolleyRequest);
	}

	private static class GetMoboAlertAsyncTask extends AsyncTask<Void, Void, MoboAlert>
	{
		private final Context context;
		private final MoboAlertsDbHelper dbHelper;
		private final boolean showAsNotification;
		private final int notificationSmallIconResId;

		public GetMoboAlertAsyncTask(Context context, boolean showAsNotification, int notificationSmallIconResId)
		{
			this.context = context;
			this.dbHelper = MoboAlertsDbHelper.getDbHelper(context);
			this.showAsNotification = showAsNotification;
			this.notificationSmallIconResId = notificationSmallIconResId;
		}

		@Override
		protected MoboAlert doInBackground(final Void... params)
		{
			try
			{
				// Any exception yields null, which onPostExecute treats as nothing to show.
				return new MoboAlertDao().getMoboAlertToShow(context, dbHelper);
			}
			catch (Throwable ignored)
			{}
			return null;
		}

		@Override
		protected void onPostExecute(final MoboAlert result)
		{
			super.onPostExecute(result);
			if (result != null)
			{
				if (showAsNotification)
				{
					showMoboAlertAsNotification(context, result, notificationSmallIconResId);
				}
				else
				{
					MoboAlertDialogActivity.showMoboAlert(context, result);
				}
			}
		}
	}

	private static void showMoboAlertAsNotification(final Context context, final MoboAlert moboAlert, final int notificationSmallIconResId)
	{
		if (moboAlert != null)
		{
			NotificationManager mNotifyMgr =
					(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			NotificationCompat.Builder mBuilder =
					new NotificationCompat.Builder(context)
							.setSmallIcon(notificationSmallIconResId)
							.setContentTitle(moboAlert.title)
							.setContentText(moboAlert.msg)
							.setTicker(moboAlert.title)
							.setOngoing(false)
							.setAutoCancel(true)
							.setOnlyAlertOnce(true);

			// The pending intent carries only the alert id. Request code 0 with
			// FLAG_UPDATE_CURRENT reuses the earlier pending intent and replaces its extras.
			mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, MoboAlertDialogActivity.getMoboAlertDialogActivityIntent(context, moboAlert), PendingIntent.FLAG_UPDATE_CURRENT));
			// Cancelling first removes any earlier alert notification before the new one is posted
			// under the same id.
			mNotifyMgr.cancel(MOBO_ALERTS_NOTIFICATION);
			mNotifyMgr.notify(MOBO_ALERTS_NOTIFICATION, mBuilder.build());
		}
	}
}
