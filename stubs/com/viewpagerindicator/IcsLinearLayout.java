// Stand-in for ViewPagerIndicator's IcsLinearLayout: a public LinearLayout that a layout can inflate; the platform draws the dividers.
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class IcsLinearLayout extends LinearLayout {

    public IcsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
