package com.soldaren.commonres.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.soldaren.commonres.R;

/**
 * The privacy consent dialog: a title, the consent text (its links stay clickable) and two
 * buttons, "不同意" and "同意". Either button closes the dialog and tells the Callback.
 */
public class AgreePrivacyDialog extends Dialog {

    /** The user's answer. */
    public interface Callback {
        void onAgree();

        void onDisagree();
    }

    private final Builder builder;

    private AgreePrivacyDialog(@NonNull Builder builder) {
        super(builder.activity);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Activity activity = builder.activity;
        int pad = dp(20);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(10));
        root.setBackground(bg);

        TextView title = new TextView(activity);
        title.setText(builder.title);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setGravity(Gravity.CENTER);
        title.setPadding(pad, pad, pad, dp(10));
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ScrollView scroll = new ScrollView(activity);
        TextView message = new TextView(activity);
        message.setText(builder.message);
        message.setTextColor(0xFF333333);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        message.setLineSpacing(0, 1.2f);
        message.setPadding(pad, 0, pad, pad);
        message.setMovementMethod(LinkMovementMethod.getInstance());
        message.setHighlightColor(Color.TRANSPARENT);
        scroll.addView(message);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        TextView disagree = makeButton("不同意", 0xFF999999);
        TextView agree = makeButton("同意", ContextCompat.getColor(activity, R.color.common_theme_color));
        buttons.addView(disagree, new LinearLayout.LayoutParams(0, dp(48), 1f));
        buttons.addView(agree, new LinearLayout.LayoutParams(0, dp(48), 1f));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        disagree.setOnClickListener(v -> {
            dismiss();
            if (builder.callback != null) {
                builder.callback.onDisagree();
            }
        });
        agree.setOnClickListener(v -> {
            dismiss();
            if (builder.callback != null) {
                builder.callback.onAgree();
            }
        });

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.82f);
            int maxHeight = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.7f);
            window.setLayout(width, maxHeight);
        }
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
    }

    private TextView makeButton(String text, int color) {
        TextView button = new TextView(builder.activity);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        return button;
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, builder.activity.getResources().getDisplayMetrics());
    }

    public static class Builder {
        private final Activity activity;
        private CharSequence title;
        private CharSequence message;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private Callback callback;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setCallBack(Callback callback) {
            this.callback = callback;
            return this;
        }

        /** Builds and shows the dialog; a finishing activity gets the dialog unshown. */
        public AgreePrivacyDialog show() {
            AgreePrivacyDialog dialog = new AgreePrivacyDialog(this);
            if (activity != null && !activity.isFinishing()) {
                dialog.show();
            }
            return dialog;
        }
    }
}
