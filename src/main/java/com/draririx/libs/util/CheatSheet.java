/*
 * Attaches long-click listeners that show a short toast near the view, with text taken from its
 * content description, a string resource or a given message. All three setup paths go through
 * showCheatSheet, which centres the toast horizontally on the view and puts it above the view, or
 * below when there is too little room; remove clears the listener.
 */
package com.draririx.libs.util;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * Shows a toast tip next to a view when it is long clicked.
 */
public class CheatSheet {

    private static final int ESTIMATED_TOAST_HEIGHT_DIPS = 48;

    /**
     * Using content description as tip.
     * 
     * @param view
     */
    public static void setup(final View view) {

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return showCheatSheet(v, v.getContentDescription());
            }
        });

    }

    public static void setup(final View view, final int stringResourceId) {

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return showCheatSheet(v, v.getContext().getString(stringResourceId));
            }
        });

    }

    public static void setup(final View view, final CharSequence message) {

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return showCheatSheet(v, message);
            }
        });

    }

    public static void remove(final View view) {
        view.setOnLongClickListener(null);
    }

    private static boolean showCheatSheet(View view, CharSequence message) {

        // Returning false for an empty or null message leaves the long click unconsumed, so other
        // handling can run.
        if (TextUtils.isEmpty(message)) {
            return false;
        }

        final int[] screenPos = new int[2]; // origin is device display
        final Rect displayFrame = new Rect(); // includes decorations (e.g. status bar)
        view.getLocationOnScreen(screenPos);
        view.getWindowVisibleDisplayFrame(displayFrame);

        final Context context = view.getContext();
        final int viewWidth = view.getWidth();
        final int viewHeight = view.getHeight();
        final int viewCenterX = screenPos[0] + viewWidth / 2;
        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // 48 dp converted to pixels, e.g. 96 px at density 2.
        final int estimatedToastHeight = (int) (ESTIMATED_TOAST_HEIGHT_DIPS * context
                .getResources()
                .getDisplayMetrics().density);

        Toast cheatSheet = Toast.makeText(context, message,
                Toast.LENGTH_SHORT);

        // Below is chosen when the view top is nearer the screen top than one toast height, e.g. a
        // view at y 50 with a 96 px estimate.
        boolean showBelow = screenPos[1] < estimatedToastHeight;
        // The x offset shifts the toast from screen centre to view centre, e.g. view centre 100 on
        // a 1080 px screen gives -440; y offsets are measured from the visible frame top.
        if (showBelow) {
            // Show below
            // Offsets are after decorations (e.g. status bar) are factored in
            cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                    viewCenterX - screenWidth / 2,
                    screenPos[1] - displayFrame.top + viewHeight);
        } else {
            // Show above
            // Offsets are after decorations (e.g. status bar) are factored in
            cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                    viewCenterX - screenWidth / 2,
                    screenPos[1] - displayFrame.top - estimatedToastHeight);
        }
        cheatSheet.show();

        // True consumes the long click once the toast is shown.
        return true;

    }

}
