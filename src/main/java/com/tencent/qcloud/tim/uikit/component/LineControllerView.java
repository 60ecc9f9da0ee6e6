package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

/**
 * 设置页的一行：名称，加一个开关（设置了开关监听时显示）或可点击的整行
 */
public class LineControllerView extends LinearLayout {

    private final TextView mNameView;
    private final SwitchCompat mSwitch;

    public LineControllerView(Context context) {
        this(context, null);
    }

    public LineControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mNameView = new TextView(context);
        if (attrs != null) {
            // The row's label is the android:text of the layout element.
            int textRes = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
            if (textRes != 0) {
                mNameView.setText(textRes);
            } else {
                mNameView.setText(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text"));
            }
        }
        addView(mNameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mSwitch = new SwitchCompat(context);
        mSwitch.setVisibility(GONE);
        addView(mSwitch, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setChecked(boolean checked) {
        mSwitch.setChecked(checked);
    }

    /**
     * Shows the switch; the listener hears only changes made after it is set.
     */
    public void setCheckListener(CompoundButton.OnCheckedChangeListener listener) {
        mSwitch.setVisibility(VISIBLE);
        mSwitch.setOnCheckedChangeListener(listener);
    }
}
