/*
 * Shows the talking item default color mode in settings and opens a mode picker dialog on click.
 * When the stored mode is the color mode, the row's widget is swapped for a swatch showing the
 * stored default color. From the mode picker the user can open a color picker. Cancelling it
 * reopens the mode picker with the last color, and picking reopens it with the picked color index.
 * Closing the mode picker refreshes the widget layout and rebinds the row so the summary updates.
 */
package com.draririx.talkingclock.preferences;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.draririx.talkingclock.lib.R;
import com.draririx.talkingclock.ui.dialog.ColorPickerDialog;
import com.draririx.talkingclock.ui.dialog.DefaultColorModePickerDialogBuilder;
import com.draririx.talkingclock.util.ColorUtils;
import com.draririx.talkingclock.util.PrefsUtils;

public class SettingsTalkingItemDefaultColorModePreference extends DialogPreference implements DefaultColorModePickerDialogBuilder.OnSelectColorPreviewClickedListener {


    /**
     * Widget layout declared for this preference, restored whenever the mode is not the color
     * mode.
     */
    private int orgWidgetLayoutResource;
    private View view;
    private Dialog dialog;
    /**
     * Color index shown preselected each time the mode picker is opened or reopened.
     */
    private int lastChoosenColor;

    public SettingsTalkingItemDefaultColorModePreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public SettingsTalkingItemDefaultColorModePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }


    private void init() {
        // Must be captured before refreshWidgetLayoutResource replaces it, or the original widget
        // could not be restored.
        orgWidgetLayoutResource = getWidgetLayoutResource();
        refreshWidgetLayoutResource();
        lastChoosenColor = PrefsUtils.getTalkingItemDefaultColor(getContext());
    }

    @Override
    protected void onBindView(View view) {
        // Kept so refreshSummary can find the swatch inside the bound row.
        this.view = view;
        refreshSummary();
        super.onBindView(view);
    }


    @Override
    protected void onClick() {
        // Reloaded from preferences so a color picked in an earlier dialog that was never
        // confirmed is not preselected.
        lastChoosenColor = PrefsUtils.getTalkingItemDefaultColor(getContext());
        showDefaultColorModePickerDialog();
    }
    private void showDefaultColorModePickerDialog(){
        showDefaultColorModePickerDialog(lastChoosenColor);
    }

    /**
     * Shows the default color mode picker with the given color preselected.
     * @param color - last choosen by user
     */
    private void showDefaultColorModePickerDialog(int color){
        this.lastChoosenColor = color;
        // The preference itself is passed for both listener arguments.
        dialog = DefaultColorModePickerDialogBuilder.createNew(getContext(), color, true, true, this, this);
        dialog.show();
    }



    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is ignored; the mode may have changed, and notifyChanged makes the row rebind so
        // onBindView refreshes the summary.
        refreshWidgetLayoutResource();
        notifyChanged();
    }

    private void refreshWidgetLayoutResource() {
        boolean isSet = PrefsUtils.getTalkingItemDefaultColorMode(getContext())==PrefsUtils.TALKING_ITEM_DEFAULT_COLOR_MODE_COLOR;

        if(isSet){
            setWidgetLayoutResource(R.layout.settings_talking_item_default_color_mode_prefs_widget);
        }
        else{
            setWidgetLayoutResource(orgWidgetLayoutResource);
        }
    }

    private void refreshSummary() {
        int viewingModeIndex = PrefsUtils.getTalkingItemDefaultColorMode(getContext());
        // The stored mode is used directly as an index into the entries array, so mode values must
        // match its 0-based order.
        setSummary(getContext().getResources().getStringArray(R.array.settings_talking_item_default_color_mode_entries)[viewingModeIndex]);

        /** If colorpicker for bg/text was picked -> highlight in Preferences the last choosen color **/
        if(viewingModeIndex == PrefsUtils.TALKING_ITEM_DEFAULT_COLOR_MODE_COLOR){// color picked mode
            ImageView colorPreviewView = (ImageView) view.findViewById(R.id.colorPreviewView);
            int color = ColorUtils.getColorForIndex(getContext(), PrefsUtils.getTalkingItemDefaultColor(getContext()));

            colorPreviewView.setImageDrawable(new ColorDrawable(color));
        }
    }

    @Override
    public void onSelectColorPreviewClicked() {
        if(dialog!=null){
            // The mode picker is closed while the color picker is open and recreated afterwards by
            // either callback below.
            dialog.dismiss();
        }

        new ColorPickerDialog(getContext(), new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                SettingsTalkingItemDefaultColorModePreference.this.showDefaultColorModePickerDialog();

            }
        }){
            @Override
            public void onColorIndexPicked(int i) {
                SettingsTalkingItemDefaultColorModePreference.this.showDefaultColorModePickerDialog(i);
            };
        }.show();
    }
}
