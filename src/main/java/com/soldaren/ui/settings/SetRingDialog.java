package com.soldaren.ui.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaren.base.bean.RingData;
import com.soldaren.common.utils.PermissionUtils;
import com.soldaren.ringtone.R;
import com.soldaren.util.SetRingTone;
import com.soldaren.util.widget.KwToast;

/**
 * Asks what the ring is set as (incoming call, message, alarm) and hands the choice to
 * SetRingTone, which sets it once the ring's file is downloaded.
 */
public class SetRingDialog extends Dialog {
    private final Activity activity;
    private final RingData ringData;
    private final String listId;
    private final String listType;

    private CheckBox ringtoneBox;
    private CheckBox messageBox;
    private CheckBox alarmBox;

    public SetRingDialog(Activity activity, int themeResId, RingData ringData, String listId, String listType) {
        super(activity, themeResId);
        this.activity = activity;
        this.ringData = ringData;
        this.listId = listId;
        this.listType = listType;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(buildView());
        setCanceledOnTouchOutside(true);
    }

    private View buildView() {
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                activity.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(activity);
        title.setText(activity.getString(R.string.set_ringtone) + (ringData == null ? "" : "：" + ringData.name));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTextColor(Color.BLACK);
        root.addView(title);

        ringtoneBox = box(root, R.string.set_ring_incoming_call, true);
        messageBox = box(root, R.string.set_ring_message, false);
        alarmBox = box(root, R.string.set_ring_alarm, false);

        Button ok = new Button(activity);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
            }
        });
        root.addView(ok);
        return root;
    }

    private CheckBox box(LinearLayout root, int textRes, boolean checked) {
        CheckBox box = new CheckBox(activity);
        box.setText(textRes);
        box.setTextColor(Color.DKGRAY);
        box.setChecked(checked);
        root.addView(box);
        return box;
    }

    /**
     * The SetRingTone type bits of the checked boxes.
     */
    int getSelectedType() {
        int type = 0;
        if (ringtoneBox.isChecked()) {
            type |= SetRingTone.SET_TYPE_RINGTONE;
        }
        if (messageBox.isChecked()) {
            type |= SetRingTone.SET_TYPE_NOTIFICATION;
        }
        if (alarmBox.isChecked()) {
            type |= SetRingTone.SET_TYPE_ALARM;
        }
        return type;
    }

    private void apply() {
        int type = getSelectedType();
        if (type == 0 || ringData == null) {
            dismiss();
            return;
        }
        // Changing system sounds needs the write-settings permission; the system page is offered
        // when it is missing.
        if (!PermissionUtils.hasWriteSettingsPermission()) {
            KwToast.show(activity.getString(R.string.set_ring_error_message));
            try {
                activity.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + activity.getPackageName())));
            } catch (Exception ignored) {
                // no settings page on this device
            }
            return;
        }
        SetRingTone.getInstance(activity.getApplicationContext())
                .setDefaultRingTone(type, ringData, listType, listId);
        dismiss();
    }
}
