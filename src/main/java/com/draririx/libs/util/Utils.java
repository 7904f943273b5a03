package com.draririx.libs.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

/**
 * Utility functions that could be used via static import.
 */
public class Utils {

	public static boolean isHoneycombOrAbove() {
		return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isICSOrAbove() {
		return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static void showToast(Context context, int resid) {
		// The application context is used so the toast holds no reference to an activity.
		Toast.makeText(context.getApplicationContext(), context.getString(resid), Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Sets in the text view error, and requests focus to it.
	 */
	public static void setViewError(TextView view, final int errorId) {
		setViewError(view, view.getContext().getString(errorId));
	}

	/**
	 * Sets in the text view error, and requests focus to it.
	 */
	public static void setViewError(TextView view, final CharSequence errorMessage) {
		// Without this, requestFocus fails in touch mode, and the error popup shows only on the
		// focused view.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setError(errorMessage);
	}

	/**
	 * Hides keyboard.
	 * 
	 * @param view
	 */
	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides only when this view is the active input target.
		if (imm.isActive(view)) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void showKeyboard(Context context, View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		imm.restartInput(view);
	}


	/**
	 * Sets selection at end of the edittext text.
	 */
	public static void setSelectionAfterLastLetter(EditText editText) {
		int positon = editText.getText().length();
		editText.setSelection(positon);
	}

	/**
	 * Retrieve the correctly scaled pixel dimension corresponding to the
	 * desired dp dimension, applying screen density to dp value.
	 * 
	 * @param dp
	 *            - dimension in dp.
	 * @return the number of pixels to use.
	 */
	public static int getPixels(Context context, int dp) {
		// The 0.5 rounds positive results to nearest: 3 dp at density 1.5 gives 4.5 and becomes 5.
		// Negative values are truncated toward zero instead.
		return (int) (getPixelsF(context, dp) + 0.5f);
	}

	/**
	 * Retrieve the correctly scaled pixel dimension corresponding to the
	 * desired dp dimension, applying screen density to dp value.
	 * 
	 * @param dp
	 *            - dimension in dp (may be fractional).
	 * @return the number of pixels to use.
	 */
	public static float getPixelsF(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return dp * scale;
	}

	public static int getSpPixels(Context context, int sp) {
		// Sp also applies the user's font scale, unlike getPixels.
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				context.getResources().getDisplayMetrics()) + 0.5f);
	}

	public static boolean isViewPressed(View view) {
		int[] drawableState = view.getDrawableState();
		return isInPressedState(drawableState);

	}

	public static boolean isInPressedState(int[] states) {
		for (int state : states) {
			if (state == android.R.attr.state_pressed) {
				return true;
			}
		}
		return false;
	}

	public static boolean isNetworkConnectionAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// A connection still being set up counts as available.
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static CharSequence getTTSEngineName(Context context, String packageName) {
		CharSequence engineName = null;
		if (packageName != null) {
			PackageManager pm = context.getApplicationContext().getPackageManager();
			List<ResolveInfo> ttsEngines;
			try {
				// From API 14 engines are found as services. Older engines are activities handling
				// the start action.
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					Intent intent = new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
					intent.setPackage(packageName);
					ttsEngines = pm.queryIntentServices(intent, 0);
				} else {
					Intent intent = new Intent("android.intent.action.START_TTS_ENGINE");
					intent.setPackage(packageName);
					ttsEngines = pm.queryIntentActivities(intent, 0);
				}

				// Only the first match is used. Any exception, or a null package, yields null.
				if (ttsEngines != null && ttsEngines.size() > 0 && ttsEngines.get(0) != null) {
					engineName = ttsEngines.get(0).loadLabel(pm);
				}
			} catch (Exception e) {
			}

		}
		return engineName;

	}
}
