package com.soldaren.lockscreen;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The clock of the lock screen: time above, date and weekday below, in the lock screen font.
 * The controller calls updateTime on each time-tick.
 */
public class LockScreenCalenderView extends LinearLayout {
    private TextView timeView;
    private TextView dateView;

    public LockScreenCalenderView(Context context) {
        this(context, null);
    }

    public LockScreenCalenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        timeView = new TextView(context);
        timeView.setTextColor(Color.WHITE);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 64);
        Typeface font = LockScreenHelper.getLockScreenFont(context);
        if (font != null) {
            timeView.setTypeface(font);
        }
        addView(timeView);

        dateView = new TextView(context);
        dateView.setTextColor(Color.WHITE);
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(dateView);

        updateTime();
    }

    public void updateTime() {
        Date now = new Date();
        timeView.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(now));
        dateView.setText(new SimpleDateFormat("M月d日 EEEE", Locale.CHINA).format(now));
    }
}
