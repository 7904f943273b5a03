/*
 * Checks that formatWithSpans puts each text in place of its positional placeholder. The span
 * passed after each text must cover exactly that text, even when the format puts the placeholders
 * out of order.
 */
package com.draririx.libs.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpannableUtilsTest {

	@Test
	public void eachTextTakesItsPlaceholderAndCarriesItsSpanOverExactlyThatText() {
		StyleSpan bold = new StyleSpan(Typeface.BOLD);
		RelativeSizeSpan small = new RelativeSizeSpan(0.55f);
		Spanned inOrder = (Spanned) SpannableUtils.formatWithSpans("%1$s:05%2$s", "7", bold, "PM", small);
		assertEquals("7:05PM", inOrder.toString());
		assertSpan(inOrder, bold, 0, 1);
		// "7" fills 0..1 and ":05" takes 1..4, so "PM" spans 4..6.
		assertSpan(inOrder, small, 4, 6);

		// A translation may put %2$s first: the span set first must follow its text.
		Spanned reordered = (Spanned) SpannableUtils.formatWithSpans("%2$s, %1$s", "one", bold, "second", small);
		assertEquals("second, one", reordered.toString());
		// "second, " is 8 characters long, so "one" spans 8..11.
		assertSpan(reordered, bold, 8, 11);
		assertSpan(reordered, small, 0, 6);
	}

	private static void assertSpan(Spanned text, Object span, int start, int end) {
		assertEquals(start, text.getSpanStart(span));
		assertEquals(end, text.getSpanEnd(span));
	}
}
