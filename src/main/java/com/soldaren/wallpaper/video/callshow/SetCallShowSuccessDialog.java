/*
 * Shows a tip after a call-show is set, with part of the message highlighted, unless the user has
 * ticked the checkbox that suppresses it. Callers go through showIfAllowed, which reads the stored
 * preference, and the checkbox writes it back on every change.
 */
package com.soldaren.wallpaper.video.callshow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.soldaren.common.utils.SPUtils;
import com.soldaren.wallpaper.R;

public class SetCallShowSuccessDialog extends Dialog implements View.OnClickListener {
    /**
     * Stored as an int: 1 suppresses the tip and 0 shows it, and an absent value counts as 0.
     */
    private static final String NO_TIP_KEY = "set_callshow_no_tip";
    private OpenButtonClickListener openListener;

    public interface OpenButtonClickListener {
        void onOpenButtonClicked();
    }


    /**
     * Private, so showing the dialog always passes through the preference check in showIfAllowed.
     */
    private SetCallShowSuccessDialog(@NonNull Context context, OpenButtonClickListener listener) {
        super(context, R.style.wallpaperdd_MelnoDexDialog);
        this.openListener = listener;
    }

    private SpannableStringBuilder buildTipText() {
        SpannableStringBuilder builder = new SpannableStringBuilder("建议开启替换来电页面可以防止视频铃声失效哦");
        // Colors the characters from index 4 up to but not including 10, the six characters
        // "替换来电页面", in the theme color.
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),
                R.color.wallpaperdd_theme_color)), 4, 10, 34);
        return builder;
    }

    /**
     * Runs on every toggle, so unticking the box before closing stores 0 again and the tip keeps
     * appearing.
     */
    private void saveNoTipPreference(CompoundButton compoundButton, boolean isChecked) {
        final int shouldNoTip = isChecked ? 1 : 0;
        SPUtils.savePrefInt(getContext(), NO_TIP_KEY, shouldNoTip);
    }

    /**
     * Returns true only when the dialog was shown, which needs the activity not to be finishing
     * and the stored value to still be the default 0.
     */
    public static boolean showIfAllowed(@NonNull Activity activity, OpenButtonClickListener listener) {
        final int shouldNoTip = SPUtils.loadPrefInt(activity, NO_TIP_KEY, 0);
        if (!activity.isFinishing() && shouldNoTip == 0) {
            new SetCallShowSuccessDialog(activity, listener).show();
            return true;
        }
        return false;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.okButton) {
            if (this.openListener != null) {
                openListener.onOpenButtonClicked();
            }
        }
        // Both buttons close the dialog, but only OK reaches the listener.
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_dialog_set_callshow_success_tip);
        findViewById(R.id.okButton).setOnClickListener(this);
        findViewById(R.id.cancelButton).setOnClickListener(this);
        CheckBox checkBox = findViewById(R.id.checkBox);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            saveNoTipPreference(buttonView, isChecked);
        });
        TextView tipMessage = findViewById(R.id.tipMessage);
        tipMessage.setText(buildTipText());
    }

}
