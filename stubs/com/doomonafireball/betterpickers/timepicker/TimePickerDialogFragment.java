// Stand-in for Betterpickers' TimePickerDialogFragment: only holds the handler interface that receives a picked time.
package com.doomonafireball.betterpickers.timepicker;

public class TimePickerDialogFragment {

    public interface TimePickerDialogHandler {

        void onDialogTimeSet(int reference, int hourOfDay, int minute);
    }
}
