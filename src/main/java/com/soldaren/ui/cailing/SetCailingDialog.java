package com.soldaren.ui.cailing;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaren.base.bean.RingData;

/**
 * Asks whether a ring becomes the user's ring-back tone (China Mobile); the listener gets the
 * ring when the user agrees.
 */
public class SetCailingDialog extends Dialog {
    public interface OnSetCailingListener {
        void onSetCailing(RingData ring);
    }

    private final RingData ringData;
    private final OnSetCailingListener listener;

    public SetCailingDialog(Context context, RingData ringData, int themeResId, OnSetCailingListener listener) {
        super(context, themeResId);
        this.ringData = ringData;
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(buildView(context));
    }

    private View buildView(Context context) {
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(context);
        title.setText("设置彩铃");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTextColor(Color.BLACK);
        root.addView(title);

        TextView info = new TextView(context);
        info.setText("将“" + (ringData == null ? "" : ringData.name) + "”设置为您的默认彩铃？");
        info.setTextColor(Color.DKGRAY);
        info.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(info);

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null && ringData != null) {
                    listener.onSetCailing(ringData);
                }
            }
        });
        buttons.addView(cancel);
        buttons.addView(ok);
        root.addView(buttons);
        return root;
    }
}
