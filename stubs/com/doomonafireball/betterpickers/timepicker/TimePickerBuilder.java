// Stand-in for Betterpickers' TimePickerBuilder: the caller gives it no fragment manager, context or handler, so show() has nothing to show on.
package com.doomonafireball.betterpickers.timepicker;

public class TimePickerBuilder {

    public TimePickerBuilder setStyleResId(int styleResId) {
        return this;
    }

    public TimePickerBuilder setReference(int reference) {
        return this;
    }

    public void show() {
    }
}
