/*
 * Records microphone audio into a randomly named file in the custom sounds folder and plays back
 * the current file, animating a bar across each button while it works. Button taps toggle between
 * start and stop using the isRecording and isPlaying flags. Starting a recording first stops
 * playback, and the play button is hidden while no file exists at playAudioFilePath. Stopping a
 * recording makes the recorded file the playable one. OK reports playAudioFilePath to the listener
 * found in onAttach, cancel reports an abort, and onPause stops both recorder and player.
 */
package com.draririx.talkingclock.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.util.TalkingPeriodFilesHelper;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.io.FileInputStream;
import java.util.UUID;

public class RecordPlayAudioDialogFragment extends DialogFragment implements MediaPlayer.OnCompletionListener {

	private static final String						INTENT_EXTRA_DIALOG_ID						= "dialog_id";
	private static final String						INTENT_EXTRA_DIALOG_ICON_RES_ID				= "dialog_icon_res_id";
	private static final String						INTENT_EXTRA_PLAY_AUDIO_FILE_PATH			= "play_audio_file_path";
	private static final String						INTENT_EXTRA_RECORDED_AUDIO_FILE_PATH		= "recorded_audio_file_path";
	
	/**
	 * Both paths are static, so they are shared by every instance of this class; onCreate resets
	 * and reloads them each time a fragment is created.
	 */
	private static String							playAudioFilePath;
	private static String 							recordedAudioFilePath;
	private int										dialogIconResId;
	private int										dialogId;
	
	private OnAudioFileRecordedListener				onAudioFileRecordedListener;
	
	private ObjectAnimator							recordButtonProgressAnimator;
	private ObjectAnimator							playButtonProgressAnimator;
	
	private View									recordButtonWrapper							= null;
	private View									recordButtonProgress						= null;
	private TextView								recordButton								= null;
	
	private View									playButtonWrapper							= null;
	private View									playButtonProgress							= null;
	private TextView								playButton									= null;
	
	private boolean 								isPlaying 									= false;
	private boolean									isRecording									= false;
	
	private MediaRecorder 							mRecorder 									= null;
	private MediaPlayer								mPlayer 									= null;
	
	public static interface OnAudioFileRecordedListener {
		public void onAudioFileRecordAborted(int dialogId);
		public void onAudioFileRecorded(int dialogId, String audioFilePath);
	}
	
	/**
	 * initialPlayAudioPath may be null, and the play button then stays hidden until a recording is
	 * finished.
	 */
	public static RecordPlayAudioDialogFragment newInstance(int dialogId, int dialogIconResId, String initialPlayAudioPath) {
		RecordPlayAudioDialogFragment recordPlayAudioDialogFragment = new RecordPlayAudioDialogFragment();
		
		Bundle bundle = new Bundle();
		bundle.putInt(INTENT_EXTRA_DIALOG_ID, dialogId);
		bundle.putInt(INTENT_EXTRA_DIALOG_ICON_RES_ID, dialogIconResId);
		bundle.putString(INTENT_EXTRA_PLAY_AUDIO_FILE_PATH, initialPlayAudioPath);
		
		recordPlayAudioDialogFragment.setArguments(bundle);
		
		return recordPlayAudioDialogFragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		TalkingPeriodFilesHelper.ensureCustomSoundsFolderExists(activity);

		// The listener is taken from the target fragment, else the parent fragment, else the
		// activity. It stays null when none of them implements the interface, and then nothing is
		// reported.
		if (getTargetFragment() instanceof OnAudioFileRecordedListener) {
			onAudioFileRecordedListener = (OnAudioFileRecordedListener) getTargetFragment();
		} else if (getParentFragment() instanceof OnAudioFileRecordedListener) {
			onAudioFileRecordedListener = (OnAudioFileRecordedListener) getParentFragment();
		} else if (getActivity() instanceof OnAudioFileRecordedListener) {
			onAudioFileRecordedListener = (OnAudioFileRecordedListener) getActivity();	
		}

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state wins over arguments, so a recreated dialog keeps both the recorded path and
		// the path last made playable, which may differ from the initial one.
		recordedAudioFilePath = null;
		playAudioFilePath = null;

		if (savedInstanceState != null) {
			recordedAudioFilePath = savedInstanceState.getString(INTENT_EXTRA_RECORDED_AUDIO_FILE_PATH);
			playAudioFilePath = savedInstanceState.getString(INTENT_EXTRA_PLAY_AUDIO_FILE_PATH);
		} else if (getArguments() != null) {
			playAudioFilePath = getArguments().getString(INTENT_EXTRA_PLAY_AUDIO_FILE_PATH);
		}

		dialogId = getArguments() != null ? getArguments().getInt(INTENT_EXTRA_DIALOG_ID, 0) : 0;
		dialogIconResId = getArguments() != null ? getArguments().getInt(INTENT_EXTRA_DIALOG_ICON_RES_ID, 0) : 0;

		// A new output path is made only when none was saved, as the folder path plus "/" plus a
		// random UUID string. Each new dialog therefore records to a fresh file, while a recreated
		// one reuses its file.
		if (TextUtils.isEmpty(recordedAudioFilePath)) {
			recordedAudioFilePath = TalkingPeriodFilesHelper.getCustomSoundsFolderPath(getActivity()) + "/" + UUID.randomUUID().toString();
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View customView = LayoutInflater.from(getActivity()).inflate(R.layout.record_play_audio_dialog, null);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setIcon(dialogIconResId);
		builder.setTitle(R.string.record_play_audio_dialog_title);
		// Pressing OK mid-recording goes through onRecordStateChanged(true), which makes the
		// recorded file the playable one before it is reported. Otherwise the reported path is
		// whatever was last made playable or passed in, possibly null.
		builder.setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (isRecording) {
					onRecordStateChanged(isRecording);
				}
								
				if (onAudioFileRecordedListener != null) {
					onAudioFileRecordedListener.onAudioFileRecorded(dialogId, playAudioFilePath);
				}
			}
		});
		
		builder.setView(customView);
		
		recordButtonWrapper = customView.findViewById(R.id.recordButtonWrapper);
		recordButtonProgress = customView.findViewById(R.id.recordButtonProgress);
		recordButton = (TextView) customView.findViewById(R.id.recordButton);
		
		playButtonWrapper = customView.findViewById(R.id.playButtonWrapper);
		playButtonProgress = customView.findViewById(R.id.playButtonProgress);
		playButton = (TextView) customView.findViewById(R.id.playButton);
		
		recordButtonWrapper.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onRecordStateChanged(isRecording);
			}
		});
		
		playButtonWrapper.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onPlayStateChanged(isPlaying);
			}
		});
		
		// The view fields are assigned just above, so stopRecording and stopPlaying can now reset
		// both buttons to their idle text and icons; they must not run before findViewById.
		stopRecording();
		stopPlaying();
		
		checkIfPlayAudioFileExists();
		
		AlertDialog dialog = builder.create();
		dialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		return dialog;
	}
	
	/**
	 * Cancelling the dialog, for example with Back, reports an abort, while the OK button
	 * dismisses without passing here.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		
		if (onAudioFileRecordedListener != null) {
			onAudioFileRecordedListener.onAudioFileRecordAborted(dialogId);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Leaving the screen stops any recording and playback and releases the MediaRecorder and
		// MediaPlayer. Stopping here does not make the recorded file playable, unlike a stop from
		// the record button.
		stopRecording();
		stopPlaying();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(INTENT_EXTRA_RECORDED_AUDIO_FILE_PATH, recordedAudioFilePath);
		outState.putString(INTENT_EXTRA_PLAY_AUDIO_FILE_PATH, playAudioFilePath);
		
		super.onSaveInstanceState(outState);
	}
	
	private File getPlayAudioFile() {
		return playAudioFilePath != null ? new File(playAudioFilePath) : null;
	}
	
	private void checkIfPlayAudioFileExists()  {
		File playAudioFile = getPlayAudioFile();
		
		playButtonWrapper.setVisibility(playAudioFile != null && playAudioFile.exists() ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * isStop is the current isRecording flag. When it is true, a recording is running, so its file
	 * becomes playAudioFilePath before the recorder stops, and stopRecording then shows the play
	 * button because the file now exists.
	 */
	private void onRecordStateChanged(boolean isStop) {
		if (isStop) {
			playAudioFilePath = recordedAudioFilePath;
			
			stopRecording();
		} else {
			startRecording();
		}
	}
	
	private void startRecording() {
		stopPlaying();
		
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		
		// API 10 and later record 44.1 kHz AAC at 96 kbit/s in an MPEG-4 container; older versions
		// fall back to 8 kHz AMR narrowband at 12.2 kbit/s in 3GPP.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			mRecorder.setAudioSamplingRate(44100);
			mRecorder.setAudioEncodingBitRate(96000);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		} else {
			mRecorder.setAudioSamplingRate(8000);
			mRecorder.setAudioEncodingBitRate(12200);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		}
		
		// The output file is set after the output format and before prepare, as MediaRecorder
		// requires.
		mRecorder.setOutputFile(recordedAudioFilePath);
		
		// If prepare or start throws, stopRecording releases the recorder and the buttons stay idle.
		try {
			mRecorder.prepare();
			mRecorder.start();
			
			isRecording = true;

			recordButton.setText(R.string.record_play_audio_dialog_rec_stop);
			recordButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_rec_stop, 0, 0, 0);
			
			playButtonWrapper.setEnabled(false);
			ViewHelper.setAlpha(playButton, 0.5f);
			
			ViewCompat.setLayerType(recordButtonProgress, View.LAYER_TYPE_HARDWARE, null);
			
			ViewHelper.setTranslationX(recordButtonProgress, 0);
			recordButtonProgress.setVisibility(View.VISIBLE);
			// The bar bounces between the left edge and the wrapper width minus its own width,
			// once per second each way, until stopRecording cancels it. For example, a 300px
			// wrapper and a 40px bar give 260px of travel.
			recordButtonProgressAnimator = ObjectAnimator.ofFloat(recordButtonProgress, "translationX", recordButtonWrapper.getWidth() - recordButtonProgress.getWidth());
			recordButtonProgressAnimator.setDuration(1000);
			recordButtonProgressAnimator.setRepeatCount(ValueAnimator.INFINITE);
			recordButtonProgressAnimator.setRepeatMode(ValueAnimator.REVERSE);
			recordButtonProgressAnimator.start();
		} catch (Throwable t) { 
			stopRecording();
		}
	}
	
	private void stopRecording() {
		isRecording = false;

		recordButton.setText(R.string.record_play_audio_dialog_rec_start);
		recordButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_rec_start, 0, 0, 0);

		playButtonWrapper.setEnabled(true);
		ViewHelper.setAlpha(playButton, 1f);

		// This runs after each stop, so the play button appears only if the file at
		// playAudioFilePath exists on disk.
		checkIfPlayAudioFileExists();

		if (recordButtonProgressAnimator != null) {
			recordButtonProgressAnimator.cancel();
			recordButtonProgressAnimator = null;
		}
		
		ViewCompat.setLayerType(recordButtonProgress, View.LAYER_TYPE_NONE, null);
		recordButtonProgress.clearAnimation();
		recordButtonProgress.setVisibility(View.INVISIBLE);
		 
		// stop throws if the recorder never started or captured no valid data; that error is
		// ignored so release still runs.
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (Throwable t){ 
			}
			mRecorder.release();
			mRecorder = null;
		}
	}
	
	private void onPlayStateChanged(boolean isStop) {
		if (isStop) {
			stopPlaying();
		} else {
			startPlaying();
		}
	}

	/**
	 * Reads playAudioFilePath through a file descriptor, closing the stream right after
	 * setDataSource, and prepares the player synchronously so getDuration can size the animation.
	 * A null path or a missing file throws and lands in stopPlaying.
	 */
	private void startPlaying() {
		
		mPlayer = new MediaPlayer();
		
		try {
			FileInputStream fis = new FileInputStream((new File(playAudioFilePath)));
			try {
				mPlayer.setDataSource(fis.getFD());
			} finally {
				fis.close();
			}
			mPlayer.prepare();
			mPlayer.start();
			mPlayer.setOnCompletionListener(this);
			
			isPlaying = true;

			playButton.setText(R.string.record_play_audio_dialog_play_stop);
			playButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_rec_stop, 0, 0, 0);
			
			ViewCompat.setLayerType(playButtonProgress, View.LAYER_TYPE_HARDWARE, null);
			
			// The bar starts one wrapper width to the left and slides linearly to 0 over the
			// clip's duration; a 2500 ms clip, for example, moves it across in 2.5 s.
			ViewHelper.setTranslationX(playButtonProgress, -playButtonWrapper.getWidth());
			playButtonProgress.setVisibility(View.VISIBLE);
			playButtonProgressAnimator = ObjectAnimator.ofFloat(playButtonProgress, "translationX", 0);
			playButtonProgressAnimator.setInterpolator(new LinearInterpolator());
			playButtonProgressAnimator.setDuration(mPlayer.getDuration());
			playButtonProgressAnimator.addListener(new AnimatorListenerAdapter() {
				
				@Override
				public void onAnimationCancel(Animator animation) {
					super.onAnimationCancel(animation);
				}
				
				// Cancelling also ends an animator, so this cleanup runs both at the natural end
				// and when stopPlaying cancels it.
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					
					ViewCompat.setLayerType(playButtonProgress, View.LAYER_TYPE_NONE, null);
					playButtonProgress.clearAnimation();
					playButtonProgress.setVisibility(View.INVISIBLE);
					playButtonProgressAnimator = null;
				}
			});
			playButtonProgressAnimator.start();
		} catch (Throwable t) { 
			stopPlaying();
		}
	}

	private void stopPlaying() {
		isPlaying = false;
		
		playButton.setText(R.string.record_play_audio_dialog_play_start);
		playButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_rec_play, 0, 0, 0);

		// The animator field is not cleared here, because its end listener hides the bar and nulls
		// the field.
		if (playButtonProgressAnimator != null) {
			playButtonProgressAnimator.cancel();
		}
		
		if (mPlayer != null) {
			try { 
				mPlayer.stop();
			} catch (Throwable t) { 
			}
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);
	}

	/**
	 * The player calls this at the end of the clip, and it resets the play button as if stop had
	 * been tapped.
	 */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		stopPlaying();
	}
}
