/*
 * Shows one MoboAlert as a dialog and records both the showing and the user's answer in the
 * database. Building the dialog already counts as a showing: the constructor stamps the show time
 * and launch count, increments shown_count, saves the row and stores the global last-shown time
 * before any layout work. The content is an optional image loaded by Picasso beside HTML message
 * text, inside a ScrollView. The negative and positive buttons reload the row and mark it done.
 * The positive button then opens a share chooser or a view intent built from buttonPositiveExtra.
 */
package com.draririx.libs.moboalerts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

class MoboAlertDialog extends AlertDialog
{
	private final MoboAlertDao moboAlertDao;
	private final MoboAlertsDbHelper dbHelper;
	private MoboAlert moboAlert;

	protected MoboAlertDialog(final Context context, final MoboAlertDao moboAlertDao, final MoboAlertsDbHelper dbHelper, MoboAlert moboAlert)
	{
		super(context);
		this.moboAlertDao = moboAlertDao;
		this.dbHelper = dbHelper;
		this.moboAlert = moboAlert;

		// These are saved before the dialog appears, so the next getMoboAlertToShow query measures
		// the repeat period from this showing.
		moboAlert.lastShowTime = System.currentTimeMillis();
		moboAlert.lastShowLaunches = MoboAlertsSettingsUtils.getLaunchesCount(context);

		moboAlert.shownCount++;
		moboAlertDao.updateById(dbHelper, moboAlert);

		// Feeds the minimum-gap check in MoboAlertsManager.showMoboAlertAsync.
		MoboAlertsSettingsUtils.setLastMoboAlertShown(context, moboAlert.lastShowTime);

		setTitle(moboAlert.title);

		// Back presses and outside touches are ignored, so the dialog closes only through one of
		// its buttons.
		setCanceledOnTouchOutside(false);
		setCancelable(false);

		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		final ScrollView scrollView = new ScrollView(context);
		LinearLayout linearLayout = new LinearLayout(context);
		ImageView imageView = new ImageView(context);
		TextView messageView = new TextView(context);

		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		// Converts 56dp to pixels with rounding; at density 2.0 this gives (int) 112.5 = 112.
		imageView.setMaxHeight((int) (IMAGE_SIZE_DP * metrics.density + 0.5));
		imageView.setMaxWidth((int) (IMAGE_SIZE_DP * metrics.density + 0.5));
		imageView.setAdjustViewBounds(true);

		// With no URL the image takes no space, so the message fills the whole row.
		if (TextUtils.isEmpty(moboAlert.imageUrl))
		{
			imageView.setVisibility(View.GONE);
		}
		else
		{
			imageView.setVisibility(View.VISIBLE);
			Picasso.with(context).load(moboAlert.imageUrl).into(imageView);
		}

		messageView.setText(Html.fromHtml(moboAlert.msg));

		messageView.setLinksClickable(true);
		// LinkMovementMethod is what makes the links in the HTML message respond to taps.
		messageView.setMovementMethod(LinkMovementMethod.getInstance());

		messageView.setPadding((int) (5 * metrics.density + 0.5), 0, 0, 0);

		TypedValue typedValue = new TypedValue();
		// If the theme lacks the attribute, the TextView keeps its default appearance.
		if (context.getTheme().resolveAttribute(android.R.attr.textAppearanceMedium, typedValue, true))
		{
			messageView.setTextAppearance(context, typedValue.resourceId);
		}

		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// A width of 0 with weight 1 makes the message take whatever width the image leaves free.
		linearLayout.addView(messageView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		linearLayout.setPadding((int) (8 * metrics.density + 0.5), (int) (6 * metrics.density + 0.5), (int) (8 * metrics.density + 0.5), (int) (6 * metrics.density + 0.5));
		scrollView.addView(linearLayout);

		setView(scrollView);

		setButton(DialogInterface.BUTTON_NEGATIVE, moboAlert.buttonNegativeText, new OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, final int which)
			{
				onNegativeButtonClicked();
			}
		});

		setButton(DialogInterface.BUTTON_NEUTRAL, moboAlert.buttonNeutralText, (OnClickListener) null);

		setButton(DialogInterface.BUTTON_POSITIVE, moboAlert.buttonPositiveText, new OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, final int which)
			{
				onPositiveButtonClicked();
			}
		});
	}

	private static final int IMAGE_SIZE_DP = 56;

	/**
	 * Rereads the row by id inside a transaction, so the update starts from the stored values,
	 * then sets isDone and saves it. The transaction commits only if setTransactionSuccessful is
	 * reached, and every exception is swallowed.
	 */
	private void refreshAndMarkAsDone()
	{
		SQLiteDatabase db = dbHelper.getDb();
		db.beginTransaction();
		try
		{
			moboAlert = moboAlertDao.getById(dbHelper, moboAlert.getId());
			moboAlert.isDone = true;
			moboAlertDao.updateById(dbHelper, moboAlert);
			db.setTransactionSuccessful();
		}
		catch (Exception ignored)
		{}
		finally
		{
			try
			{
				db.endTransaction();
			}
			catch (Throwable ignored)
			{}
		}
	}

	private void onNegativeButtonClicked()
	{
		refreshAndMarkAsDone();
	}

	private void onPositiveButtonClicked()
	{
		// Marking the alert done comes first, so it counts as answered even if the intent then
		// fails to start.
		refreshAndMarkAsDone();

		try
		{
			Intent i;
			// A share alert sends buttonPositiveExtra as plain text, uses shareTitle as title and
			// subject, and wraps the intent in a chooser titled with the positive button text. Any
			// other type opens buttonPositiveExtra as a URI, or does nothing when it is empty.
			if ("share".equals(moboAlert.type))
			{
				i = new Intent(android.content.Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(android.content.Intent.EXTRA_TEXT, moboAlert.buttonPositiveExtra);
				i.putExtra(android.content.Intent.EXTRA_TITLE, moboAlert.shareTitle);
				i.putExtra(android.content.Intent.EXTRA_SUBJECT, moboAlert.shareTitle);
				i = Intent.createChooser(i, moboAlert.buttonPositiveText);
			}
			else
			{
				if (TextUtils.isEmpty(moboAlert.buttonPositiveExtra))
				{
					return;
				}
				i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(moboAlert.buttonPositiveExtra));
			}
			// Failures such as ActivityNotFoundException are swallowed.
			getContext().startActivity(i);
		}
		catch (Exception ignored)
		{}
	}
}
