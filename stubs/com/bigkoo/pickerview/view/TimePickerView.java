// Stand-in for Android-PickerView (not served by any registry here): a date/time picker dialog with one platform NumberPicker wheel per enabled field, kept inside the allowed range.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int DEFAULT_START_YEAR = 1900;
    private static final int DEFAULT_END_YEAR = 2100;

    private final TimePickerBuilder options;
    private final Dialog dialog;
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
    /** Selected value of each field; hidden fields keep the value of the initial date. */
    private final int[] values = new int[FIELDS.length];
    private final int[] startValues;
    private final int[] endValues;
    private View clickView;

    public TimePickerView(TimePickerBuilder builder) {
        this.options = builder;
        Context context = builder.context;
        startValues = builder.startDate != null ? toValues(builder.startDate) : null;
        endValues = builder.endDate != null ? toValues(builder.endDate) : null;
        Calendar initial = builder.date != null ? builder.date : Calendar.getInstance();
        System.arraycopy(toValues(initial), 0, values, 0, values.length);

        LinearLayout wheelRow = new LinearLayout(context);
        wheelRow.setOrientation(LinearLayout.HORIZONTAL);
        wheelRow.setGravity(Gravity.CENTER);
        for (int i = 0; i < FIELDS.length; i++) {
            boolean shown = builder.type != null && i < builder.type.length && builder.type[i];
            if (!shown) {
                continue;
            }
            final int index = i;
            NumberPicker wheel = new NumberPicker(context);
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            wheel.setWrapSelectorWheel(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, builder.textSizeContent,
                        context.getResources().getDisplayMetrics()));
                if (builder.hasTextColorCenter) {
                    wheel.setTextColor(builder.textColorCenter);
                }
            }
            wheel.setOnValueChangedListener((picker, oldVal, newVal) -> {
                values[index] = newVal;
                normalize();
            });
            wheels[i] = wheel;
            wheelRow.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        normalize();

        View content;
        if (builder.layoutRes != 0) {
            content = LayoutInflater.from(context).inflate(builder.layoutRes, new FrameLayout(context), false);
            // The caller's layout may hold a container with id "timepicker" for the wheels.
            int holderId = context.getResources().getIdentifier("timepicker", "id", context.getPackageName());
            View holder = holderId != 0 ? content.findViewById(holderId) : null;
            if (holder instanceof ViewGroup) {
                ((ViewGroup) holder).addView(wheelRow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                LinearLayout column = new LinearLayout(context);
                column.setOrientation(LinearLayout.VERTICAL);
                column.setBackgroundColor(Color.WHITE);
                column.addView(content);
                column.addView(wheelRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                content = column;
            }
            if (builder.customListener != null) {
                builder.customListener.customLayout(content);
            }
        } else {
            content = buildDefaultContent(context, wheelRow);
        }

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(builder.cancelable);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(builder.isDialog ? builder.gravity : Gravity.BOTTOM);
        }
    }

    /** Cancel / confirm bar above the wheels, used when no layout of the caller's own is given. */
    private View buildDefaultContent(Context context, View wheelRow) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancel = new TextView(context);
        cancel.setText("取消");
        TextView confirm = new TextView(context);
        confirm.setText("确定");
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
        for (TextView button : new TextView[]{cancel, confirm}) {
            button.setPadding(padding, padding, padding, padding);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        cancel.setOnClickListener(v -> dismiss());
        confirm.setOnClickListener(v -> {
            returnData();
            dismiss();
        });
        bar.addView(cancel);
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(confirm);
        column.addView(bar);
        column.addView(wheelRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return column;
    }

    private static int[] toValues(Calendar calendar) {
        int[] result = new int[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            result[i] = calendar.get(FIELDS[i]);
        }
        return result;
    }

    /** Clamps every field into the range (which depends on the fields before it) and refreshes the wheels. */
    private void normalize() {
        boolean atStart = startValues != null;
        boolean atEnd = endValues != null;
        for (int i = 0; i < FIELDS.length; i++) {
            int min = naturalMin(i);
            int max = naturalMax(i);
            if (atStart) {
                min = Math.max(min, startValues[i]);
            }
            if (atEnd) {
                max = Math.min(max, endValues[i]);
            }
            if (max < min) {
                max = min;
            }
            values[i] = Math.max(min, Math.min(max, values[i]));
            atStart = atStart && values[i] == startValues[i];
            atEnd = atEnd && values[i] == endValues[i];
            updateWheel(i, min, max);
        }
    }

    private int naturalMin(int i) {
        switch (FIELDS[i]) {
            case Calendar.YEAR:
                return startValues != null ? startValues[0] : DEFAULT_START_YEAR;
            case Calendar.DAY_OF_MONTH:
                return 1;
            default:
                return 0;
        }
    }

    private int naturalMax(int i) {
        switch (FIELDS[i]) {
            case Calendar.YEAR:
                return endValues != null ? endValues[0] : DEFAULT_END_YEAR;
            case Calendar.MONTH:
                return 11;
            case Calendar.DAY_OF_MONTH:
                Calendar month = Calendar.getInstance();
                month.clear();
                month.set(values[0], values[1], 1);
                return month.getActualMaximum(Calendar.DAY_OF_MONTH);
            case Calendar.HOUR_OF_DAY:
                return 23;
            default:
                return 59;
        }
    }

    private void updateWheel(int i, int min, int max) {
        NumberPicker wheel = wheels[i];
        if (wheel == null) {
            return;
        }
        if (wheel.getMinValue() == min && wheel.getMaxValue() == max && wheel.getDisplayedValues() != null) {
            if (wheel.getValue() != values[i]) {
                wheel.setValue(values[i]);
            }
            return;
        }
        String label = options.labels != null && i < options.labels.length && options.labels[i] != null ? options.labels[i] : "";
        String[] texts = new String[max - min + 1];
        for (int v = min; v <= max; v++) {
            // Months are shown 1-based.
            int shown = FIELDS[i] == Calendar.MONTH ? v + 1 : v;
            texts[v - min] = (FIELDS[i] == Calendar.YEAR ? String.valueOf(shown) : String.format("%02d", shown)) + label;
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setDisplayedValues(texts);
        wheel.setValue(values[i]);
        wheel.setWrapSelectorWheel(false);
    }

    /** The date the wheels show now. */
    private Date currentDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(values[0], values[1], values[2], values[3], values[4], values[5]);
        return calendar.getTime();
    }

    /** Sends the date on the wheels to the OnTimeSelectListener. */
    public void returnData() {
        if (options.timeSelectListener != null) {
            options.timeSelectListener.onTimeSelect(currentDate(), clickView);
        }
    }

    public void show() {
        show(null);
    }

    /** Shows the picker; v is handed back with the selected date. */
    public void show(View v) {
        clickView = v;
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public Dialog getDialog() {
        return dialog;
    }
}
