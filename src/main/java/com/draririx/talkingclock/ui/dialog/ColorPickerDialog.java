/*
 * Shows a grid of color swatches, hands the tapped swatch's position to a subclass as a color
 * index, then closes. The adapter's count and each swatch color come from ColorUtils, so grid
 * positions and color indices are the same numbers. A tap outside the dialog cancels it and runs
 * the caller's cancel listener instead of the callback.
 */
package com.draririx.talkingclock.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.draririx.libs.util.Utils;
import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.util.ColorUtils;

public abstract class ColorPickerDialog extends Dialog {

	public ColorPickerDialog(Context context, DialogInterface.OnCancelListener onCancelListener) {

		super(context);

		setTitle(R.string.add_talking_period_select_color);
		setCanceledOnTouchOutside(true);
		setOnCancelListener(onCancelListener);

		GridView mGrid = new GridView(context);

		mGrid.setVerticalSpacing(Utils.getPixels(getContext(), 1));
		mGrid.setHorizontalSpacing(Utils.getPixels(getContext(), 1));
		// Columns auto-fit to the configured item size and stretch to fill the width, so the
		// column count follows the dialog width.
		mGrid.setNumColumns(GridView.AUTO_FIT);
		mGrid.setColumnWidth(context.getResources().getDimensionPixelSize(R.dimen.color_grid_item_size));
		mGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGrid.setDrawSelectorOnTop(true);
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onColorIndexPicked(position);
                dismiss();
            }
        });
		mGrid.setAdapter(new ColorAdapter());

		setContentView(mGrid);
	}

	private class ColorAdapter extends BaseAdapter {

		@Override
		public Integer getItem(int position) {
			return ColorUtils.getColorForIndex(getContext(), position);
		}

		@Override
		public int getCount() {
			return ColorUtils.getUniqueColorsCount(getContext());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			// Recycled views keep their minimum size, and only the background color is reset for
			// each position.
			if (view == null) {
				view = new View(getContext());
				view.setMinimumWidth(getContext().getResources().getDimensionPixelSize(
						R.dimen.color_grid_item_size));
				view.setMinimumHeight(getContext().getResources().getDimensionPixelSize(
						R.dimen.color_grid_item_size));
			}

			Integer color = getItem(position);
			view.setBackgroundColor(color);

			return view;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, matching the color index passed to
			// onColorIndexPicked.
			return position;
		}
	}
	
	/**
	 * On color picked callback 
	 * @param colorIndex - an unique index of picked color
	 */
	public abstract void onColorIndexPicked(int colorIndex);
}
