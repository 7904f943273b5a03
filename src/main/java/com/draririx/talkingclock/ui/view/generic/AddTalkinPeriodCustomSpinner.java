/*
 * Shows the current choice in a text view and, on click, opens a single-choice dialog that lists
 * the entries with icons and optional descriptions. setup must run first, once the layout holds
 * the target text view, because it loads the entry, description and icon arrays and builds
 * positionsMapping, the list of original entry indexes still offered in the dialog. Dialog rows go
 * through that mapping, while selection and the displayed text use original indexes into the
 * arrays. A listener can veto a pick by returning false, which leaves the selection unchanged.
 */
package com.draririx.talkingclock.ui.view.generic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draririx.talkingclock.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner-like view that shows its entries in a single-choice dialog when clicked.
 */
public class AddTalkinPeriodCustomSpinner extends LinearLayout implements View.OnClickListener {
    private TextView textView;
    private int dialogTitleResId;
    private String[] entriesArray;
    private String[] entriesDescArray;
    /**
     * Index into the full entry arrays, not into the dialog's filtered rows; it starts at 0 until
     * setSelection is called.
     */
    private int selection;
    private int[] iconsArray;
    /**
     * Maps each dialog row position to an original entry index; excluded entries leave the dialog
     * but keep their slots in the arrays.
     */
    private List<Integer> positionsMapping;
    private OnItemSelectedListener onItemSelectedListener;

    public AddTalkinPeriodCustomSpinner(Context context) {
        super(context);
        init();
    }

    public AddTalkinPeriodCustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnClickListener(this);
    }

    public void setup(int viewResId, int titleResId, int entriesResId, int entriesIconsResId) {
        // Passing -1 as the description array id makes setup leave descriptions null.
        this.setup(viewResId, titleResId, entriesResId, -1, entriesIconsResId);
    }

    public void setup(int viewResId, int titleResId, int entriesResId, int entriesDescResId, int entriesIconsResId) {
        this.textView = (TextView) findViewById(viewResId);
        this.dialogTitleResId = titleResId;
        this.entriesArray = getResources().getStringArray(entriesResId);
        // Any id that is not positive means there is no description array; setupCustomDescription
        // can still fill single slots later.
        this.entriesDescArray = entriesDescResId > 0 ? getResources().getStringArray(entriesDescResId) : null;
        // Each icon entry is resolved to its drawable resource id, and an entry that is not a
        // resource becomes 0; the TypedArray is recycled once the ids are copied out.
        TypedArray typedArray = getResources().obtainTypedArray(entriesIconsResId);
        int[] resArray = new int[typedArray.length()];
        for (int i = 0; i < typedArray.length(); i++) {
            int id = typedArray.getResourceId(i, 0);
            resArray[i] = id;
        }
        this.iconsArray = resArray;
        typedArray.recycle();
        // Starts as the identity mapping 0..n-1, so every entry is offered until it is excluded.
        this.positionsMapping = new ArrayList<Integer>(entriesArray.length);
        for (int i = 0; i < entriesArray.length; i++)
            positionsMapping.add(i);
    }

    public void setupCustomDescription(int position, String description) {
        // Creates an empty description array sized to the entries, so this must be called after
        // setup.
        if (entriesDescArray == null)
            entriesDescArray = new String[entriesArray.length];
        entriesDescArray[position] = description;
    }

    public void excludeItem(int position) {
        // List.remove(int) removes by index, so position is a row within the current mapping: from
        // [0,1,2,3], excluding 1 twice drops original entries 1 and then 2, leaving [0,3].
        positionsMapping.remove(position);
    }

    public void setSelection(int selection) {
        // Takes an original entry index and updates the shown text and icon at once.
        this.selection = selection;
        refreshTextView();
    }

    public int getSelection() {
        return selection;
    }

    private void refreshTextView() {
        // Before setup there is no text view, so only the field is stored.
        if (textView != null) {
            textView.setText(entriesArray[this.selection]);
            textView.setCompoundDrawablesWithIntrinsicBounds(iconsArray[this.selection], 0, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(dialogTitleResId);
        builder.setSingleChoiceItems(new SpinnerDialogAdapter(), selection, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Translates the tapped row back to its original entry index before the listener
                // sees it or it is stored.
                int res = positionsMapping.get(which);
                // Without a listener the pick is applied directly; with one, only when it returns
                // true. The dialog is dismissed either way.
                if (onItemSelectedListener == null || onItemSelectedListener.onItemSelected(AddTalkinPeriodCustomSpinner.this, res))
                    setSelection(res);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private class SpinnerDialogAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return AddTalkinPeriodCustomSpinner.this.positionsMapping.size();
        }

        @Override
        public Integer getItem(int position) {
            return positionsMapping.get(position);
        }

        @Override
        public long getItemId(int position) {
            return positionsMapping.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.icon_title_description_dialog_spinner_item_checkable, null);
            ImageView iconView = (ImageView) convertView.findViewById(R.id.iconView);
            TextView titleView = (TextView) convertView.findViewById(R.id.titleView);
            TextView descriptionView = (TextView) convertView.findViewById(R.id.descriptionView);
            CompoundButton radioView = (CompoundButton) convertView.findViewById(R.id.radioButton);
            // Resolves the row to its original index so the icon, title and description come from
            // the full arrays.
            final int pos = getItem(position);
            iconView.setImageResource(iconsArray[pos]);
            titleView.setText(entriesArray[pos]);
            descriptionView.setText(entriesDescArray != null ? entriesDescArray[pos] : null);
            // Hides the description line when its text is null or empty, so rows without
            // descriptions collapse.
            descriptionView.setVisibility(TextUtils.isEmpty(descriptionView.getText()) ? View.GONE : View.VISIBLE);
            // Checks the radio button only for the row whose original index equals the current
            // selection.
            radioView.setChecked(pos == AddTalkinPeriodCustomSpinner.this.selection);
            return convertView;
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /**
     * Lets a caller approve or reject a pick from the dialog; position is the original entry
     * index.
     */
    public static interface OnItemSelectedListener {
        /**
         * @return true to proceed with the operation, false otherwise
         */
        boolean onItemSelected(AddTalkinPeriodCustomSpinner spinner, int position);
    }
}
