package com.draririx.libs.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

public class SpannableUtils {

	/**
	 * args are (text, span) pairs: the n-th text replaces %n$s in format and carries the n-th
	 * span, e.g. ("%1$s:05", "7", boldSpan) gives "7:05" with "7" bold.
	 */
	public static CharSequence formatWithSpans(String format, Object... args) {
		SpannableStringBuilder result = new SpannableStringBuilder(format);
		for (int i = 0; i + 1 < args.length; i += 2) {
			String placeholder = "%" + (i / 2 + 1) + "$s";
			int start = result.toString().indexOf(placeholder);
			if (start < 0) {
				continue;
			}
			CharSequence text = (CharSequence) args[i];
			result.replace(start, start + placeholder.length(), text);
			result.setSpan(args[i + 1], start, start + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return result;
	}
}
