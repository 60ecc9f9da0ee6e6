// Stand-in for Android-PickerView (not served by any registry here): receives the date a TimePickerView returns.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    /** v is the view passed to show(View), or null. */
    void onTimeSelect(Date date, View v);
}
