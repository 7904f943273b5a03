/*
 * Builds a single-choice list dialog for the default color mode of talking items. Each row's text
 * comes from a string array, and the row matching the stored mode shows a checked radio button.
 * Picking a row writes the choice through PrefsUtils before the caller's optional listener runs,
 * so the listener can read the new mode. Row 0 also shows a preview of the chosen color, which can
 * be tapped to ask for a different color when a preview listener is supplied.
 */
package com.draririx.talkingclock.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.util.ColorUtils;
import com.draririx.talkingclock.util.PrefsUtils;

public class DefaultColorModePickerDialogBuilder {
	
	public static interface OnSelectColorPreviewClickedListener {
		public void onSelectColorPreviewClicked();
	}
	
	/**
	 * choosenColor is a color index, used both for the preview swatch and for the stored default
	 * color; onItemClickListener and onSelectColorPreviewClickedListener may be null.
	 */
	public static Dialog createNew(final Context context, final int choosenColor, boolean canceledOnTouchOutside, boolean cancelable,
			final DialogInterface.OnClickListener onItemClickListener, OnSelectColorPreviewClickedListener onSelectColorPreviewClickedListener) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setTitle(R.string.settings_talking_item_default_color_mode_title);
		
		final DialogItemsAdapter dialogItemsAdapter = new DialogItemsAdapter(context, choosenColor, onSelectColorPreviewClickedListener);
		
		builder.setAdapter(dialogItemsAdapter, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Any pick, including the mode already stored, clears the first-time flag. Only
				// row 0 also stores choosenColor as the default color, and the row position which
				// is stored as the mode number.
				PrefsUtils.setTalkingItemDefaultColorModeFirstTime(context, false);
				if (which == 0) {
					PrefsUtils.setTalkingItemDefaultColor(context, choosenColor);
				}
				PrefsUtils.setTalkingItemDefaultColorMode(context, which);
								
				if (onItemClickListener != null) {
					onItemClickListener.onClick(dialog, which);
				}
			}
		});
		
		builder.setCancelable(cancelable);
		
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		return dialog;
	}
	
	private static class DialogItemsAdapter extends BaseAdapter {
		
		private final Context							context;
		private final String[]							items;
		private final int								choosenColor;
		private final OnSelectColorPreviewClickedListener onSelectColorPreviewClickedListener;
		
		public DialogItemsAdapter(Context context, int choosenColor, OnSelectColorPreviewClickedListener onSelectColorPreviewClickedListener) {
			this.context = context;
			
			this.choosenColor = choosenColor;
			this.onSelectColorPreviewClickedListener = onSelectColorPreviewClickedListener;
			
			items = context.getResources().getStringArray(R.array.settings_talking_item_default_color_mode_entries);
		}
		
		@Override
		public int getCount() {
			return items.length;
		}
		
		@Override
		public String getItem(int position) {
			return items[position];
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.settings_talking_item_default_color_mode_dialog_item, null);
			}
			
			TextView textView = (TextView) convertView.findViewById(R.id.textView);
			View separatorView = convertView.findViewById(R.id.separatorView);
			ImageView colorPreviewView = (ImageView) convertView.findViewById(R.id.colorPreviewView);
			CompoundButton radioButton = (CompoundButton) convertView.findViewById(R.id.radioButton);
			
			textView.setText(getItem(position));
			
			// Listener and clickability are reset first because a recycled row may come from
			// position 0 with a live preview listener.
			colorPreviewView.setOnClickListener(null);
			colorPreviewView.setClickable(false);
			
			if (position == 0) {
				separatorView.setVisibility(View.VISIBLE);
				
				colorPreviewView.setVisibility(View.VISIBLE);
				colorPreviewView.setImageDrawable(new ColorDrawable(ColorUtils.getColorForIndex(context, choosenColor)));
				
				if (onSelectColorPreviewClickedListener != null) {
					colorPreviewView.setClickable(true);
					
					colorPreviewView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							onSelectColorPreviewClickedListener.onSelectColorPreviewClicked();
						}
					});
				} else {
					// Without a preview listener the swatch has its background removed, while the
					// clickable case keeps the layout's background.
					colorPreviewView.setBackgroundDrawable(null);
				}
			} else {
				separatorView.setVisibility(View.GONE);
				colorPreviewView.setVisibility(View.GONE);
			}
			
			// The checked state is read from preferences on every bind, so it reflects the stored
			// mode, not a row touched during this showing.
			radioButton.setChecked(position == PrefsUtils.getTalkingItemDefaultColorMode(context));
			
			return convertView;
		}
	}
}
