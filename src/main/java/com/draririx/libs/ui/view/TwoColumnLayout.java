/*
 * Lays out visible children in rows of two equal-width columns, filling left then right, with a
 * trailing single child on its own row. onMeasure sizes each child to half the inner width minus
 * the horizontal spacing, stretches the shorter of each pair to the taller height and records each
 * row height in linesHeight. onLayout then places children from those heights, so it relies on a
 * preceding measure pass. Spacing comes from the android:horizontalSpacing and
 * android:verticalSpacing attributes.
 */
package com.draririx.libs.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.draririx.libs.R;

import java.util.ArrayList;

/**
 * Layout that organizes views into two columns. Odd views will be organized on
 * the left and even on the right.
 * 
 * Horizontal spacing and vertical spacing is possible.
 * Padding is possible.
 * 
 */
public class TwoColumnLayout extends ViewGroup {
	private int horizontalSpacing = 0; // in PX
	private int verticalSpacing = 0; // in PX
	/**
	 * One entry per row, rebuilt by every onMeasure and indexed by row number in onLayout.
	 */
	private ArrayList<Integer> linesHeight = null;

	public TwoColumnLayout(Context context) {
		super(context);

		init(null);
	}

	public TwoColumnLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(attrs);
	}

	public TwoColumnLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(attrs);
	}

	private void init(AttributeSet attrs) {
		linesHeight = new ArrayList<Integer>();

		// Both spacings stay 0 px when no attributes are given or an attribute is absent.
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					R.styleable.TwoColumnLayout, 0, 0);

			horizontalSpacing = a.getDimensionPixelSize(
					R.styleable.TwoColumnLayout_android_horizontalSpacing, 0);
			verticalSpacing = a.getDimensionPixelSize(
					R.styleable.TwoColumnLayout_android_verticalSpacing, 0);

			a.recycle();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);

		int measuredWidth = sizeWidth - getPaddingLeft() - getPaddingRight();
		int measuredHeight = MeasureSpec.getSize(heightMeasureSpec)
				- getPaddingTop() - getPaddingBottom();

		// E.g. 500 px wide, 10 px padding each side, 20 px spacing: (480 - 20) / 2 = 230 px per
		// column; integer division drops an odd pixel.
		int calculateChildWidth = (measuredWidth - horizontalSpacing) / 2;

		int childCount = getChildCount();
		int childHeight = 0;

		View lastChild = null;

		int viewCounter = 0;

		boolean hasUnmeasuredViews = false;

		this.linesHeight.clear();

		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);

			// Gone children are skipped in both passes, so pairing and row indexes stay aligned.
			if (child.getVisibility() == GONE) {
				continue;
			}

			measureChild(child, MeasureSpec.makeMeasureSpec(calculateChildWidth,
					MeasureSpec.EXACTLY), heightMeasureSpec);
			// Marks a left child still waiting for a partner; cleared when its row closes.
			hasUnmeasuredViews = true;

			if (viewCounter % 2 == 0) {
				lastChild = child;
			} else {
				int height = Math.max(lastChild.getMeasuredHeight(),
						child.getMeasuredHeight());

				this.linesHeight.add(height);

				// both views in a line get the height of the taller one
				if (lastChild.getMeasuredHeight() != child.getMeasuredHeight()) {
					if (lastChild.getMeasuredHeight() > child
							.getMeasuredHeight()) {
						// Re-measuring with an exact height equal to the taller one makes both
						// cells of a row match, e.g. 40 and 60 px both become 60.
						child.measure(MeasureSpec.makeMeasureSpec(
								calculateChildWidth, MeasureSpec.EXACTLY),
								MeasureSpec.makeMeasureSpec(
										lastChild.getMeasuredHeight(),
										MeasureSpec.EXACTLY));
					} else {
						lastChild.measure(MeasureSpec.makeMeasureSpec(
								calculateChildWidth, MeasureSpec.EXACTLY),
								MeasureSpec.makeMeasureSpec(
										child.getMeasuredHeight(),
										MeasureSpec.EXACTLY));
					}

				}

				childHeight += this.linesHeight.get(this.linesHeight.size() - 1)
						+ verticalSpacing;
				hasUnmeasuredViews = false;
			}

			viewCounter++;
		}

		// An odd count leaves the last child alone on a row of its own height.
		if (hasUnmeasuredViews) {
			this.linesHeight.add(lastChild.getMeasuredHeight());
			childHeight += lastChild.getMeasuredHeight() + verticalSpacing;
		}

		// Drops the spacing added after the last row; with no rows childHeight is 0 and stays 0.
		if (childHeight > verticalSpacing) {
			childHeight -= verticalSpacing;
		}

		int resultHeight;
		// Content height is used when unconstrained or when it fits under an AT_MOST limit;
		// otherwise the spec size is taken.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
				|| (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST && childHeight < measuredHeight)) {
			resultHeight = childHeight;
		} else {
			resultHeight = measuredHeight;
		}

		setMeasuredDimension(sizeWidth, resultHeight + getPaddingTop() + getPaddingBottom());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();

		int availableWidth = r - l;

		int calculateChildWidth = (availableWidth - getPaddingLeft() - getPaddingRight() - horizontalSpacing) / 2;

		int startX;
		int startY;

		int viewCounter = 0;
		int currentLine = -1;

		startY = getPaddingTop();

		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);

			if (child.getVisibility() == GONE) {
				continue;
			}

			if (viewCounter % 2 == 0) {
				currentLine++;
				startX = getPaddingLeft();

				child.layout(startX, startY, startX + calculateChildWidth,
						startY + this.linesHeight.get(currentLine));
			} else {
				startX = getPaddingLeft() + calculateChildWidth
						+ horizontalSpacing;

				// The right cell ends at the inner right edge, so it takes any leftover pixel: 501
				// px wide with the numbers above gives a 230 px left and 231 px right cell.
				child.layout(startX, startY, availableWidth - getPaddingRight(),
						startY + this.linesHeight.get(currentLine));
				// The row advances only after its right child, so a lone left child in the last
				// row needs no further step.
				startY += this.linesHeight.get(currentLine) + verticalSpacing;
			}

			viewCounter++;
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected android.view.ViewGroup.LayoutParams generateLayoutParams(
			android.view.ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	protected android.view.ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams lp) {
		if (lp instanceof LayoutParams) {
			return true;
		} else {
			return false;
		}
	}

}
