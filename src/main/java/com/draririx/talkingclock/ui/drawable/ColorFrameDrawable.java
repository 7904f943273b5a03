/*
 * Draws a colored frame, stroked as a rounded rectangle, with a fill of the same color inside it.
 * The fill is fully transparent normally and becomes faint when the drawable's state is pressed or
 * focused. The stroke width is used as padding and as the inset for both shapes, so hosted content
 * sits inside the frame. setBounds recomputes both rectangles and draw only paints them.
 */
package com.draririx.talkingclock.ui.drawable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.draririx.libs.util.Utils;
import com.draririx.talkingclock.lib.R;

/**
 * frame border with colored background
 * 
 */
public class ColorFrameDrawable extends Drawable {

	/**
	 * This flag is updated only by onStateChange and read by refreshBackgroundPaintAlpha.
	 */
	private boolean isPressedOrFocused;
	private final Paint framePaint = new Paint();
	private final Paint backgroundPaint;
	/**
	 * The padding equals the stroke width, so content is laid out just inside the frame line.
	 */
	private final float paddingPx;
	private final RectF frameBounds;
	private final RectF backgroundBounds;

	public ColorFrameDrawable(Context context, int color) {
		framePaint.setColor(color);
		framePaint.setStrokeWidth(Utils.getPixelsF(context, 2));
		framePaint.setStyle(Paint.Style.STROKE);
		int[] attr = new int[] { R.attr.colorFrameDrawableInnerBackgroundColor };
		TypedArray a = context.getTheme().obtainStyledAttributes(attr);
	
		backgroundPaint = new Paint();
		backgroundPaint.setColor(color);
		// The fill starts at alpha 0 to match the initial state, which is neither pressed nor
		// focused.
		backgroundPaint.setAlpha(0);
	
		a.recycle();
		paddingPx = framePaint.getStrokeWidth();
		frameBounds = new RectF();
		backgroundBounds = new RectF();
	}

	public void setColor(Context c, int color) {
		framePaint.setColor(color);
		backgroundPaint.setColor(color);
		// Paint.setColor also replaces the alpha, so the state-based alpha must be applied again
		// or the fill would show at the new color's full opacity.
		refreshBackgroundPaintAlpha();
		invalidateSelf();
	}

	@Override
	protected boolean onStateChange(int[] stateSet) {
		// The alpha is refreshed on every call. The method returns true, and invalidates, only
		// when the pressed-or-focused flag actually changes.
		boolean old = isPressedOrFocused;
		isPressedOrFocused = false;
		for (int state : stateSet) {
			if (state == android.R.attr.state_pressed || state == android.R.attr.state_focused) {
				isPressedOrFocused = true;
				break;
			}
		}
		refreshBackgroundPaintAlpha();
		boolean changed = (old != isPressedOrFocused);
		if (changed) {
			invalidateSelf();
		}
		return changed;

	}

	private void refreshBackgroundPaintAlpha() {
		// An alpha of 15 out of 255 gives a very light tint of the frame color.
		backgroundPaint.setAlpha(isPressedOrFocused ? 15 : 0);

	}

	@Override
	public boolean getPadding(Rect padding) {
		// The cast truncates, so a 2.6 px stroke gives 2 px of padding on each side.
		padding.left = (int) paddingPx;
		padding.top = (int) paddingPx;
		padding.right = (int) paddingPx;
		padding.bottom = (int) paddingPx;
		return true;
	}

	@Override
	public boolean isStateful() {
		// Returning true makes the framework pass state changes to onStateChange.
		return true;
	}

	public int getColor() {
		return framePaint.getColor();
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		// A stroke is centered on its path. Insetting the frame by half the stroke keeps it inside
		// the bounds, and insetting the fill by a full stroke keeps the fill inside the frame.
		// With a 4 px stroke and bounds 0..100, the frame path runs at 2..98, the stroke covers
		// 0..100, and the fill covers 4..96.
		super.setBounds(left, top, right, bottom);
		frameBounds.set(left, top, right, bottom);
		frameBounds.inset(paddingPx / 2, paddingPx / 2);
		backgroundBounds.set(left, top, right, bottom);
		backgroundBounds.inset(paddingPx, paddingPx);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawRect(backgroundBounds, backgroundPaint);
		// The fill is drawn first so the frame stroke is painted on top of it, with a corner
		// radius of a third of the stroke width.
		canvas.drawRoundRect(frameBounds, paddingPx / 3, paddingPx / 3, framePaint);
	}

	@Override
	public int getOpacity() {
		// The result is translucent because the fill is mostly transparent.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}
}
