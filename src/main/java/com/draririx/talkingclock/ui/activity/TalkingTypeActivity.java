/*
 * Edits one TalkingPeriod that arrives in the launching intent and sends it back as the activity
 * result. The screen has three sections: an optional pre-notification, the main talking type with
 * a TTS checkbox, and an optional additional notification that can sit before or after the main
 * one. Each spinner listener writes straight into the shared talkingPeriod field. Choices that
 * need more input finish later, in onActivityResult, onAudioFileRecorded or the TTS dialog's OK
 * button, and those paths refresh the spinners from the period. Saving returns the period only
 * when at least one of the three types is not NOTHING.
 */
package com.draririx.talkingclock.ui.activity;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.draririx.libs.util.Utils;
import com.draririx.talkingclock.audio.AudioHelper;
import com.draririx.talkingclock.entity.TalkingPeriod;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.receiver.MyTalkingReceiver;
import com.draririx.talkingclock.ui.activity.generic.ActivityGoesForegroundActivity;
import com.draririx.talkingclock.ui.dialog.RecordPlayAudioDialogFragment;
import com.draririx.talkingclock.ui.fragment.AddTalkingPeriodFragment;
import com.draririx.talkingclock.ui.view.generic.AddTalkinPeriodCustomSpinner;
import com.draririx.talkingclock.util.PrefsUtils;
import com.draririx.talkingclock.util.TalkingPeriodFilesHelper;
import com.draririx.talkingclock.util.TtsSettingsHelper;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * Lets the user choose the pre-notification, the main talking type and the
 * additional notification of a talking period, and returns the edited talking
 * period to the calling activity.
 */
public class TalkingTypeActivity extends ActivityGoesForegroundActivity
		implements RecordPlayAudioDialogFragment.OnAudioFileRecordedListener {

	/**
	 * Key used both to read the incoming period in onCreate and to put the edited period into the
	 * result intent.
	 */
	public static String EXTRA_TALKING_PERIOD = "EXTRA_TALKING_PERIOD";

	/**
	 * Request codes passed to the recording dialog and handed back in onAudioFileRecorded, so a
	 * recording reaches the section that asked for it.
	 */
	private static final int DIALOG_RECORD_PRE_TALKING_TYPE = 10;
	private static final int DIALOG_RECORD_ADDITIONAL_TALKING_TYPE = 11;

	/**
	 * Matched in onActivityResult to recognise the return from the ringtone picker chooser.
	 */
	private static final int REQ_RINGTONE_PICKER = 3333;

	/**
	 * Parent whose LayoutTransition animates changes on newer platforms, and whose
	 * ViewTreeObserver drives the manual animation on older ones.
	 */
	private ViewGroup contentContainer;

	/* start: pre-notification elements */
	private View addPreTalkingTypeClickableTextView;
	private View preTalkingTypeContainer;
	private View preTalkingTypeCloseButton;
	private AddTalkinPeriodCustomSpinner preTalkingTypeSpinner;

	/* start: main talking type elements */
	private ViewGroup talkingTypeContainer;
	private AddTalkinPeriodCustomSpinner talkingTypeSpinner;
	private CheckBox useTTSCheckBox;
	/** bottom arrow which connects main talking type area and addt talking type */
	private View talkingTypeSpinnerBottomArrow;

	/* start: additional notification area */
	private View addAdditionalTalkingTypeClickableTextView;
	private ViewGroup additionalTalkingTypeContainer;
	private AddTalkinPeriodCustomSpinner additionalTalkingTypeSpinner;
	private View additionalTalkingTypeContentFrameLayout;
	private View additionalTalkingTypeCloseButton;

	/** bottom arrow which connects addt-type area and main talking type */
	private View additionalTalkingTypeSpinnerBottomArrow;

	private TextView switchOrderClickableTextView;
	private View previewTalkingTypeButton;

	/**
	 * The single object that every listener and dialog changes. The intent must carry it, because
	 * onCreate reads it without a null check.
	 */
	private TalkingPeriod talkingPeriod;

	/**
	 * The annotation covers the LayoutTransition calls below, which only run behind the SDK check.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* get previously built object */
		talkingPeriod = (TalkingPeriod) getIntent().getSerializableExtra(
				EXTRA_TALKING_PERIOD);

		// The layout must be set before any findViewById call below, or those lookups would return
		// null.
		setContentView(R.layout.talking_type_activity);

		contentContainer = (ViewGroup) findViewById(R.id.contentContainer);

		/* start: pre notification elements */
		addPreTalkingTypeClickableTextView = findViewById(R.id.addPreTalkingTypeClickableTextView);
		preTalkingTypeContainer = findViewById(R.id.preTalkingTypeContainer);
		preTalkingTypeCloseButton = (Button) findViewById(R.id.preTalkingTypeCloseButton);
		preTalkingTypeSpinner = (AddTalkinPeriodCustomSpinner) findViewById(R.id.preTalkingTypeSpinner);

		talkingTypeContainer = (ViewGroup) findViewById(R.id.talkingTypeContainer);
		talkingTypeSpinner = (AddTalkinPeriodCustomSpinner) findViewById(R.id.talkingTypeSpinner);
		useTTSCheckBox = (CheckBox) findViewById(R.id.useTTSCheckBox);
		talkingTypeSpinnerBottomArrow = findViewById(R.id.talkingTypeSpinnerBottomArrow);

		/* between notifications */
		switchOrderClickableTextView = (TextView) findViewById(R.id.additionalNotificationPositionSwitch);

		addAdditionalTalkingTypeClickableTextView = findViewById(R.id.addAdditionalTalkingTypeClickableTextView);
		additionalTalkingTypeContainer = (ViewGroup) findViewById(R.id.additionalTalkingTypeContainer);
		additionalTalkingTypeSpinner = (AddTalkinPeriodCustomSpinner) findViewById(R.id.additionalTalkingTypeSpinner);
		additionalTalkingTypeContentFrameLayout = findViewById(R.id.additionalTalkingTypeContentFrameLayout);
		additionalTalkingTypeCloseButton = (Button) findViewById(R.id.additionalTalkingTypeCloseButton);
		additionalTalkingTypeSpinnerBottomArrow = findViewById(R.id.additionalTalkingTypeSpinnerBottomArrow);

		previewTalkingTypeButton = findViewById(R.id.previewTalkingTypeButton);

		/* animate everything */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

			LayoutTransition layoutTransition = new LayoutTransition();
			// CHANGING is off by default. Turning it on lets siblings animate when a child changes
			// visibility or order, and refreshAdditionalTalkingTypeOrderChanged relies on this
			// from JELLY_BEAN on.
			layoutTransition.enableTransitionType(LayoutTransition.CHANGING);

			contentContainer.setLayoutTransition(layoutTransition);
		}

		/* start: actionbar */
		getActionBar().setHomeButtonEnabled(true);
		// The up button is handled in onOptionsItemSelected as a back press, so it leaves without
		// setting a result.
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Listeners and refresh methods treat a spinner position as the matching enum ordinal, so
		// each item array is expected in enum declaration order.
		preTalkingTypeSpinner.setup(R.id.preTalkingTypeTextView,
				R.string.talking_type_pre_talking_type_title,
				R.array.talking_type_pre_talking_type_array,
				R.array.talking_type_pre_talking_type_mode_drawables);

		talkingTypeSpinner.setup(R.id.talkingTypeTextView,
				R.string.talking_type_main_talking_type_title,
				R.array.talking_type_main_talking_type_array,
				R.array.talking_type_main_talking_type_drawables);

		additionalTalkingTypeSpinner
				.setup(R.id.additionalTalkingTypeTextView,
						R.string.talking_type_additional_notification_title,
						R.array.talking_mode_additional_talking_type_array,
						R.array.talking_type_additional_talking_type_drawables);

		/* remove recording if no microphone */
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_MICROPHONE)) {

			// Without a microphone, the recording choice is hidden in both optional sections. The
			// main spinner has no such exclusion.
			preTalkingTypeSpinner
					.excludeItem(TalkingPeriod.PreTalkingType.CUSTOM.ordinal());

			additionalTalkingTypeSpinner.excludeItem(TalkingPeriod.AdditionalTalkingType.CUSTOM
					.ordinal());
		}

		/* init view based on custom vs new talking period */
		addPreTalkingTypeClickableTextView
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opening the section also selects the stored pre type in the spinner,
						// through refreshPreTalkingTypeSpinner.
						refreshPreTalkingTypeContainerVisibility(true);
					}
				});
		// The section starts open for any stored pre type except NOTHING.
		refreshPreTalkingTypeContainerVisibility(!TalkingPeriod.PreTalkingType.NOTHING
				.equals(talkingPeriod.getPreTalkingType()));

		preTalkingTypeSpinner
				.setOnItemSelectedListener(new AddTalkinPeriodCustomSpinner.OnItemSelectedListener() {

					@Override
					public boolean onItemSelected(
							AddTalkinPeriodCustomSpinner spinner, int position) {

						// NOTHING clears both pre URIs and then collapses the section. The close
						// handler sets NOTHING a second time.
						if (position == TalkingPeriod.PreTalkingType.NOTHING.ordinal()) {

							talkingPeriod
									.setPreTalkingType(TalkingPeriod.PreTalkingType.NOTHING);
							talkingPeriod.setPreTalkingTypeCustomUri(null);
							talkingPeriod.setPreTalkingTypeFileUri(null);
							onPreTalkingTypeCloseButtonPressed();
							return true;

						} else if (position == TalkingPeriod.PreTalkingType.FILE.ordinal()) {

							// FILE is stored before the picker answers. If the picker is cancelled
							// and no file URI exists yet, onActivityResult turns it back to
							// NOTHING.
							talkingPeriod
									.setPreTalkingType(TalkingPeriod.PreTalkingType.FILE);

							/* choose new */
							Intent intent = new Intent(
									RingtoneManager.ACTION_RINGTONE_PICKER);
							intent.putExtra(
									RingtoneManager.EXTRA_RINGTONE_TYPE,
									RingtoneManager.TYPE_NOTIFICATION);
							intent.putExtra(
									RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT,
									true);
							intent.putExtra(
									RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT,
									false);
							// The chooser result comes back with REQ_RINGTONE_PICKER, whichever
							// app handles the picker.
							startActivityForResult(Intent.createChooser(intent,
									getString(R.string.add_talking_period_end_event_alarm)),
									REQ_RINGTONE_PICKER);

						} else if (position == TalkingPeriod.PreTalkingType.CUSTOM.ordinal()) {

							// The type changes to CUSTOM only when onAudioFileRecorded arrives.
							// The current custom URI is passed in so the dialog can start from it.
							showRecordPlayAudioDialog(
									DIALOG_RECORD_PRE_TALKING_TYPE,
									R.drawable.ic_own_rec_g, talkingPeriod
											.getPreTalkingTypeCustomUri());
						}

						// FILE, CUSTOM and any other position return false. Their real result
						// arrives later through the picker or dialog callbacks.
						return false;
					}
				});

		preTalkingTypeCloseButton
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onPreTalkingTypeCloseButtonPressed();
					}
				});

		// Shows the stored main type before the listener is attached.
		refreshTalkingTypeSpinner();
		talkingTypeSpinner
				.setOnItemSelectedListener(new AddTalkinPeriodCustomSpinner.OnItemSelectedListener() {

					@Override
					public boolean onItemSelected(
							AddTalkinPeriodCustomSpinner spinner, int position) {

						TalkingPeriod.TalkingType allTypes[] = TalkingPeriod.TalkingType
								.values();

						// A position maps directly onto TalkingType.values(). For example,
						// position 0 stores the first constant. Positions outside the array change
						// nothing and return false.
						if (position >= 0 && position < allTypes.length) {

							TalkingPeriod.TalkingType talkingType = allTypes[position];

							talkingPeriod.setTalkingType(talkingType);

							return true;
						}

						return false;
					}
				});

		// The listener is cleared first because setChecked fires a change callback. Without this,
		// restoring a stored true value would start a TTS check.
		useTTSCheckBox.setOnCheckedChangeListener(null);
		useTTSCheckBox.setChecked(talkingPeriod.getTalkingTypeTTS());
		useTTSCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				talkingPeriod.setTalkingTypeTTS(isChecked);

				if (isChecked) {
					// Only turning TTS on starts a check with the language id from preferences.
					// Turning it off just stores false.
					TtsSettingsHelper.chceckTts(TalkingTypeActivity.this,
							PrefsUtils
									.getLanguageId(getApplicationContext()),
							true);
				}
			}
		});
		/* end: main talking section */

		/* start: setup additional notification section */
		switchOrderClickableTextView
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						onSwitchOrderClickableTextViewPressed();

					}
				});

		addAdditionalTalkingTypeClickableTextView
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Visibility must be set before the order refresh, because that method
						// decides the arrows and switch from the content frame's visibility.
						refreshAdditionalTalkingTypeContainerVisibility(true);

						refreshAdditionalTalkingTypeOrderChanged(true);
					}
				});

		// The additional section starts open for any stored type except NOTHING.
		refreshAdditionalTalkingTypeContainerVisibility(!TalkingPeriod.AdditionalTalkingType.NOTHING
				.equals(talkingPeriod.getAdditionalTalkingType()));

		additionalTalkingTypeSpinner
				.setOnItemSelectedListener(new AddTalkinPeriodCustomSpinner.OnItemSelectedListener() {

					@Override
					public boolean onItemSelected(
							AddTalkinPeriodCustomSpinner spinner, int position) {

						if (position == TalkingPeriod.AdditionalTalkingType.NOTHING
								.ordinal()) {

							talkingPeriod
									.setAdditionalTalkingType(TalkingPeriod.AdditionalTalkingType.NOTHING);
							// The close handler also resets the before-main flag and animates the
							// layout back into order.
							onAdditionalTalkingTypeCloseButtonPressed();
							return true;

						} else if (position == TalkingPeriod.AdditionalTalkingType.TTS
								.ordinal()) {

							// The type becomes TTS only when the dialog's OK button gets non-empty
							// text.
							showAdditionalTalkingTypeTTSDialog();

						} else if (position == TalkingPeriod.AdditionalTalkingType.CUSTOM
								.ordinal()) {

							// The additional recording is kept under the talking type audio file
							// path, and onAudioFileRecorded writes that same field.
							showRecordPlayAudioDialog(
									DIALOG_RECORD_ADDITIONAL_TALKING_TYPE,
									R.drawable.ic_own_rec_g, talkingPeriod
											.getTalkingTypeAudioFilePath());
						}

						return false;
					}
				});

		additionalTalkingTypeCloseButton
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onAdditionalTalkingTypeCloseButtonPressed();
					}
				});
		/* end: setup additional notification section */

		previewTalkingTypeButton
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// stop all previous audio if any
						AudioHelper.stopTalkingPeriod(-1l);

						// Plays the sequence from the current, unsaved state of the period, so
						// changes can be heard before saving.
						MyTalkingReceiver.playEntireTalkingTypeSequence(
								TalkingTypeActivity.this, talkingPeriod, true);

					}
				});
		
		// Runs last because it reads the content frame visibility set above. It is not animated,
		// so the first layout appears already in order.
		refreshAdditionalTalkingTypeOrderChanged(false);
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Repeats the stop call the preview button makes before playing, so audio is stopped when
		// the activity goes away.
		AudioHelper.stopTalkingPeriod(-1l);
	}

	/**
	 * Animates the view from its previous top position to its current one.
	 */
	private void animateViewFrom(final View view, final int viewTopBefore) {

		// Moves the view back to its old spot, then animates the offset to zero. For example, an
		// old top of 200 and a new top of 350 give a translation of -150, so the view slides down
		// by 150.
		ViewHelper.setTranslationY(view, viewTopBefore - view.getTop());
		ViewPropertyAnimator.animate(view).translationY(0).start();
	}

	/**
	 * visually switches places!
	 */
	@SuppressWarnings("deprecation")
	private void refreshAdditionalTalkingTypeOrderChanged(boolean animate) {

		// Each bringToFront moves that view to the end of its parent's children, so these calls
		// append the views in the order written. Views that are not moved keep their place ahead
		// of them.
		if (talkingPeriod.getAdditionalTalkingTypeBeforeMain()) {

			additionalTalkingTypeSpinnerBottomArrow.bringToFront();
			switchOrderClickableTextView.bringToFront();

			talkingTypeContainer.bringToFront();
			talkingTypeSpinnerBottomArrow.bringToFront();

		} else {

			talkingTypeSpinnerBottomArrow.bringToFront();
			switchOrderClickableTextView.bringToFront();

			additionalTalkingTypeContainer.bringToFront();
			additionalTalkingTypeSpinnerBottomArrow.bringToFront();
		}

		// A hidden content frame hides both arrows and the switch. Otherwise only the arrow under
		// whichever section comes first is shown. For example, before-main true leaves the
		// additional arrow visible and the main arrow gone.
		if (additionalTalkingTypeContentFrameLayout.getVisibility() != View.VISIBLE) {

			talkingTypeSpinnerBottomArrow.setVisibility(View.GONE);
			switchOrderClickableTextView.setVisibility(View.GONE);
			additionalTalkingTypeSpinnerBottomArrow.setVisibility(View.GONE);

		} else {

			talkingTypeSpinnerBottomArrow
					.setVisibility(talkingPeriod
							.getAdditionalTalkingTypeBeforeMain() ? View.GONE
							: View.VISIBLE);

			switchOrderClickableTextView.setVisibility(View.VISIBLE);

			additionalTalkingTypeSpinnerBottomArrow
					.setVisibility(talkingPeriod
							.getAdditionalTalkingTypeBeforeMain() ? View.VISIBLE
							: View.GONE);
		}

		// Before JELLY_BEAN there is no LayoutTransition, so the old tops are captured here before
		// the new layout runs.
		if (animate && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

			/*
			 * >= JellyBean : animated automatically - we just need to
			 * takes care of organizing those layouts in right way only
			 */

			final int talkingTypeContainerTopBefore = talkingTypeContainer
					.getTop();
			// The arrow's old top is taken as the bottom of the container above it.
			final int talkingTypeSpinnerBottomArrowTopBefore = talkingTypeContainer
					.getBottom();

			// If the switch had no position, it starts its animation from where the main arrow
			// was.
			final int switchOrderClickableTextViewTopBefore =
			/* will be 0 if was initially GONE */
			switchOrderClickableTextView.getTop() == 0 ? talkingTypeSpinnerBottomArrowTopBefore
					: switchOrderClickableTextView.getTop();

			final int additionalTalkingTypeContainerTopBefore = additionalTalkingTypeContainer
					.getTop();
			// Like the main arrow, the additional arrow's old top is taken from its container's
			// bottom.
			final int additionalTalkingTypeSpinnerBottomArrowTopBefore = additionalTalkingTypeContainer
					.getBottom();

			/*
			 * too hazzard after visibility changed we need to wait for the
			 * first onPreDraw, until all coordinates would settle.
			 */
			contentContainer.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {

						@Override
						public boolean onPreDraw() {
							// The listener removes itself so it runs for one frame only. The
							// isAlive check is needed because removing a listener from a dead
							// observer throws.
							if (contentContainer.getViewTreeObserver()
									.isAlive()) {
								contentContainer.getViewTreeObserver()
										.removeOnPreDrawListener(this);
							}

							// By this first pre-draw the new layout is done, so getTop inside
							// animateViewFrom gives each view's new position.
							animateViewFrom(talkingTypeContainer,
									talkingTypeContainerTopBefore);
							animateViewFrom(talkingTypeSpinnerBottomArrow,
									talkingTypeSpinnerBottomArrowTopBefore);

							animateViewFrom(switchOrderClickableTextView,
									switchOrderClickableTextViewTopBefore);

							animateViewFrom(additionalTalkingTypeContainer,
									additionalTalkingTypeContainerTopBefore);
							animateViewFrom(
									additionalTalkingTypeSpinnerBottomArrow,
									additionalTalkingTypeSpinnerBottomArrowTopBefore);

							// false = cancel current drawing pass
							return false;
						}
					});
		}

		// Asks for a new layout and a redraw so the reordering and visibility changes above show
		// up.
		contentContainer.requestLayout();
		contentContainer.invalidate();
	}

	/**
	 * The container and its add link are never visible together. Showing the container refreshes
	 * its spinner first.
	 */
	private void refreshPreTalkingTypeContainerVisibility(boolean setVisible) {

		if (setVisible) {
			refreshPreTalkingTypeSpinner();

			preTalkingTypeContainer.setVisibility(View.VISIBLE);
			addPreTalkingTypeClickableTextView.setVisibility(View.GONE);

		} else {
			preTalkingTypeContainer.setVisibility(View.GONE);
			addPreTalkingTypeClickableTextView.setVisibility(View.VISIBLE);
		}
	}

	private void refreshPreTalkingTypeSpinner() {

		preTalkingTypeSpinner.setSelection(talkingPeriod.getPreTalkingType()
				.ordinal());

		// Shows the ringtone's name as the FILE item's description, but only when a file URI is
		// stored.
		if (talkingPeriod.getPreTalkingType() == TalkingPeriod.PreTalkingType.FILE
				&& talkingPeriod.getPreTalkingTypeFileUri() != null) {

			preTalkingTypeSpinner.setupCustomDescription(
					TalkingPeriod.PreTalkingType.FILE.ordinal(),
					AddTalkingPeriodFragment.getRingtoneName(this,
							talkingPeriod.getPreTalkingTypeFileUri()));
		}
	}

	private void refreshTalkingTypeSpinner() {

		talkingTypeSpinner.setSelection(talkingPeriod.getTalkingType()
				.ordinal());
	}

	/**
	 * Hiding also hides the main arrow and the switch directly, without waiting for an order
	 * refresh.
	 */
	private void refreshAdditionalTalkingTypeContainerVisibility(
			boolean isVisible) {

		if (isVisible) {

			refreshAdditionalTalkingTypeSpinner();

			additionalTalkingTypeContentFrameLayout.setVisibility(View.VISIBLE);
			addAdditionalTalkingTypeClickableTextView.setVisibility(View.GONE);
		} else {

			additionalTalkingTypeContentFrameLayout.setVisibility(View.GONE);
			addAdditionalTalkingTypeClickableTextView
					.setVisibility(View.VISIBLE);

			talkingTypeSpinnerBottomArrow.setVisibility(View.GONE);
			switchOrderClickableTextView.setVisibility(View.GONE);
		}
	}

	private void refreshAdditionalTalkingTypeSpinner() {

		additionalTalkingTypeSpinner.setSelection(talkingPeriod
				.getAdditionalTalkingType().ordinal());

		/* update TTS text as well */
		if (talkingPeriod.getAdditionalTalkingType() == TalkingPeriod.AdditionalTalkingType.TTS
				&& talkingPeriod.getAdditionalTalkingTypeTTS() != null) {

			additionalTalkingTypeSpinner.setupCustomDescription(
					TalkingPeriod.AdditionalTalkingType.TTS.ordinal(),
					talkingPeriod.getAdditionalTalkingTypeTTS());
		}
	}

	/**
	 * Only the type is reset here. Unlike the spinner's NOTHING branch, the pre URIs stay stored.
	 */
	private void onPreTalkingTypeCloseButtonPressed() {

		refreshPreTalkingTypeContainerVisibility(false);

		/* clear entered content */
		talkingPeriod.setPreTalkingType(TalkingPeriod.PreTalkingType.NOTHING);
	}

	/**
	 * Flips the flag and redraws the order with animation. The same flag also decides which arrow
	 * is shown.
	 */
	private void onSwitchOrderClickableTextViewPressed() {

		talkingPeriod
				.setAdditionalTalkingTypeBeforeMain(!talkingPeriod
						.getAdditionalTalkingTypeBeforeMain());

		refreshAdditionalTalkingTypeOrderChanged(true);
	}

	private void onAdditionalTalkingTypeCloseButtonPressed() {

		refreshAdditionalTalkingTypeContainerVisibility(false);

		/* clear entered content */
		talkingPeriod
				.setAdditionalTalkingType(TalkingPeriod.AdditionalTalkingType.NOTHING);
		// Resetting the flag means a section added again starts after the main one.
		talkingPeriod.setAdditionalTalkingTypeBeforeMain(false);

		refreshAdditionalTalkingTypeOrderChanged(true);
	}

	/**
	 * Returns built object (talkingPeriod) to parent activity
	 */
	private void doSaveAndFinishWithResult() {

		/* check dialog */
		if (talkingPeriod.getAdditionalTalkingType() == TalkingPeriod.AdditionalTalkingType.NOTHING
				&& talkingPeriod.getTalkingType() == TalkingPeriod.TalkingType.NOTHING
				&& talkingPeriod.getPreTalkingType() == TalkingPeriod.PreTalkingType.NOTHING) {

			// Blocks saving while all three types are NOTHING. OK only closes the dialog, and the
			// activity stays open.
			new AlertDialog.Builder(this)
					.setMessage(
							getString(R.string.talking_type_dialog_choose_at_least_one_type))
					.setPositiveButton(getString(R.string.generic_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							}).create().show();

		} else {

			// The launching intent is reused as the result, so any other extras it carried go back
			// too. The period extra is replaced.
			Intent data = getIntent();
			data.putExtra(EXTRA_TALKING_PERIOD, talkingPeriod);
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.talking_type_activity_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {

			// Up behaves exactly like back, so no result is set here.
			onBackPressed();
			return true;
		}

		// The save item is the only path that sets RESULT_OK.
		if (item.getItemId() == R.id.saveItem) {

			doSaveAndFinishWithResult();
			return true;
		}

		return super.onOptionsItemSelected(item);
	};

	private void showRecordPlayAudioDialog(int requestCode,
			int backgrounRessourceId, String customFileUri) {
		// The request code travels with the dialog and comes back in onAudioFileRecorded.
		RecordPlayAudioDialogFragment fragment = RecordPlayAudioDialogFragment.newInstance(
				requestCode, backgrounRessourceId, customFileUri);

		FragmentManager fragmentManager = getFragmentManager();
		fragment.show(fragmentManager, "RecordPlayAudioDialogFragment");
	}

	private void showAdditionalTalkingTypeTTSDialog() {

		// The TTS text is only written to the period from the positive button. Cancelling leaves
		// the period unchanged.
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(
				R.string.add_talking_period_end_event_tts).create();

		LayoutInflater inflater = LayoutInflater.from(dialog.getContext());

		View inflatedView = inflater.inflate(
				R.layout.add_talking_period_fragment_tts_input_dialog, null);

		final EditText editText = (EditText) inflatedView
				.findViewById(R.id.editText);

		// Existing text is filled in for editing. An empty or null value shows the hint instead.
		if (!TextUtils.isEmpty(talkingPeriod.getAdditionalTalkingTypeTTS())) {
			editText.setText(talkingPeriod.getAdditionalTalkingTypeTTS());
		} else {
			editText.setHint(R.string.talking_type_edit_text_tts_enter_text_hint);
		}

		Utils.setSelectionAfterLastLetter(editText);

		dialog.setView(inflatedView);

		dialog.setButton(DialogInterface.BUTTON_POSITIVE,
				getString(R.string.generic_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						String textInput = editText.getText().toString();

						// Empty text switches the type to NOTHING and clears the text. The section
						// itself stays open, and its spinner shows NOTHING after the refresh
						// below.
						if (TextUtils.isEmpty(textInput)) {

							talkingPeriod
									.setAdditionalTalkingType(TalkingPeriod.AdditionalTalkingType.NOTHING);
							talkingPeriod.setAdditionalTalkingTypeTTS(null);

						} else {

							talkingPeriod
									.setAdditionalTalkingType(TalkingPeriod.AdditionalTalkingType.TTS);
							talkingPeriod.setAdditionalTalkingTypeTTS(textInput);

							additionalTalkingTypeSpinner
									.setupCustomDescription(
											TalkingPeriod.AdditionalTalkingType.TTS
													.ordinal(), textInput);

							// Non-empty text triggers the same TTS check as the main checkbox.
							TtsSettingsHelper.chceckTts(
									TalkingTypeActivity.this,
									PrefsUtils
											.getLanguageId(getApplicationContext()),
									true);
						}

						// Runs in both branches, so the stored additional recording path is
						// cleared whenever OK is pressed.
						talkingPeriod.setTalkingTypeAudioFilePath(null);

						refreshAdditionalTalkingTypeSpinner();
					}
				});

		// Runs on every dismissal, OK or cancel, so the keyboard opened for the edit text is
		// hidden.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogD) {

				Utils.hideKeyboard(TalkingTypeActivity.this, editText);
			}
		});

		dialog.show();
	}

	@Override
	public void onAudioFileRecorded(int requestCode, String audioFilePathOrUrl) {

		// The request code chooses which section receives the recording. Unknown codes are
		// ignored.
		switch (requestCode) {
		case DIALOG_RECORD_PRE_TALKING_TYPE:

			/* remove existing file if new one was created */
			String existingPreCustomAudioFilePathOrUrl = talkingPeriod
					.getPreTalkingTypeCustomUri();
			// The old file is removed only if a path exists and differs from the new one.
			// Re-recording to the same path keeps it. The helper is called before the period's URI
			// is replaced.
			if (!TextUtils.isEmpty(existingPreCustomAudioFilePathOrUrl)
					&& !existingPreCustomAudioFilePathOrUrl
							.equals(audioFilePathOrUrl)) {

				TalkingPeriodFilesHelper.removePreTalkingTypeFile(
						TalkingTypeActivity.this, talkingPeriod);
			}

			talkingPeriod.setPreTalkingType(TalkingPeriod.PreTalkingType.CUSTOM);
			talkingPeriod.setPreTalkingTypeCustomUri(audioFilePathOrUrl);
			// The custom recording and the picked ringtone are exclusive, so the file URI is
			// cleared.
			talkingPeriod.setPreTalkingTypeFileUri(null);

			refreshPreTalkingTypeSpinner();

			break;
		case DIALOG_RECORD_ADDITIONAL_TALKING_TYPE:

			/* remove existing file if new one was created */
			String existingCustomAudioFilePathOrUrl = talkingPeriod
					.getTalkingTypeAudioFilePath();
			// Same rule as the pre section, applied to the additional recording path.
			if (!TextUtils.isEmpty(existingCustomAudioFilePathOrUrl)
					&& !existingCustomAudioFilePathOrUrl
							.equals(audioFilePathOrUrl)) {

				TalkingPeriodFilesHelper.removeAdditionalTalkingTypeFile(
						TalkingTypeActivity.this, talkingPeriod);
			}

			talkingPeriod
					.setAdditionalTalkingType(TalkingPeriod.AdditionalTalkingType.CUSTOM);
			talkingPeriod.setTalkingTypeAudioFilePath(audioFilePathOrUrl);

			refreshAdditionalTalkingTypeSpinner();

			break;
		}
	}

	/**
	 * Cancelling a recording leaves the period and spinners as they were.
	 */
	@Override
	public void onAudioFileRecordAborted(int requestCode) {
	}

	/**
	 * Handles the ringtone picker only. With OK, a stored sound is replaced. Otherwise the type
	 * falls back to NOTHING when no file URI was ever stored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		/* user come back from ringtone picker */
		if (resultCode == Activity.RESULT_OK
				&& requestCode == REQ_RINGTONE_PICKER && data != null) {

			Uri uri = data
					.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

			/* remove existing saved file if any */
			TalkingPeriodFilesHelper.removePreTalkingTypeFile(
					TalkingTypeActivity.this, talkingPeriod);

			// A null or empty URI, such as when no sound came back, stores NOTHING instead of
			// FILE.
			if (uri != null && !TextUtils.isEmpty(uri.toString())) {
				talkingPeriod.setPreTalkingTypeFileUri(uri.toString());

				talkingPeriod
						.setPreTalkingType(TalkingPeriod.PreTalkingType.FILE);

				preTalkingTypeSpinner.setupCustomDescription(
						TalkingPeriod.PreTalkingType.FILE.ordinal(),
						AddTalkingPeriodFragment.getRingtoneName(this,
								uri.toString()));

			} else {

				talkingPeriod.setPreTalkingTypeFileUri(null);
				talkingPeriod
						.setPreTalkingType(TalkingPeriod.PreTalkingType.NOTHING);

			}

			// Syncs the spinner with whichever type was stored above.
			refreshPreTalkingTypeSpinner();
		} else if (requestCode == REQ_RINGTONE_PICKER
				&& talkingPeriod.getPreTalkingTypeFileUri() == null) {
			// A cancelled picker leaves FILE with no sound as well, so it turns off too.
			talkingPeriod.setPreTalkingType(TalkingPeriod.PreTalkingType.NOTHING);
			// Shows NOTHING in the spinner after a cancel. If an earlier file URI exists, FILE
			// stays selected.
			refreshPreTalkingTypeSpinner();
		}
	}
}
