/*
 * Builds a message dialog that has an optional checkbox and up to two buttons, all set up through
 * the nested Builder. The Builder gathers settings through chained setters. create() then inflates
 * the layout, wires the message, checkbox, dismiss hook and buttons, and applies the cancel flags
 * before it returns the dialog. The dialog keeps its Builder, so isChecked() reads the checkbox
 * that create() located; before create() has run there is no checkbox to read. show() wraps
 * create() and Dialog.show() and returns null if either one throws.
 */
package com.soldaren.wallpaper.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.soldaren.wallpaper.R;

/**
 * @Description : 状态弹窗。包括有左右两个按钮，或者只有一个按钮
 */
public class AdCloseDialog extends Dialog {

    /**
     * The Builder that created this dialog; it holds the checkbox view, so the checked state is
     * read through it.
     */
    private AdCloseDialog.Builder builder;

    protected AdCloseDialog(@NonNull Context context, int themeResId, AdCloseDialog.Builder builder) {
        super(context, themeResId);
        this.builder = builder;
    }

    /**
     * Returns false when there is no builder, and also when create() has not yet located the
     * checkbox.
     */
    public boolean isChecked() {
        return builder != null && builder.isChecked();
    }

    /**
     * The callback receives the dialog instead of the clicked view, so a listener can dismiss it
     * or read isChecked().
     */
    public interface OnClickListener {

        void onClick(@NonNull AdCloseDialog dialog);
    }

    public interface OnDismissListener {
        void onDismiss(@NonNull AdCloseDialog dialog);
    }

    /**
     * Defaults are cancelable by back press and by outside touch, with no checkbox and no buttons.
     * A button or the checkbox appears only if its text was set before create() runs.
     */
    public static class Builder {
        private Context context;
        private CharSequence message;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private String checkBoxText;
        private boolean checkBoxChecked;
        /**
         * Assigned by create() and null until then. Each create() call overwrites it, so
         * isChecked() reflects the most recently built dialog.
         */
        private CheckBox checkBox;
        private String leftButtonText;
        private String rightButtonText;
        /**
         * Zero means the layout's own color is kept, so a color value of 0 is never applied.
         */
        private int leftButtonTextColor;
        private int rightButtonTextColor;
        private OnDismissListener onDismissListener;
        /**
         * Zero keeps the layout's line spacing; any other value is passed as the multiplier, with
         * no extra spacing added.
         */
        private float lineSpacingMultiplier;

        private OnClickListener leftButtonListener;
        private OnClickListener rightButtonListener;
        private OnClickListener neutralButtonListener;
        private CompoundButton.OnCheckedChangeListener checkBoxListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The DialogInterface argument is ignored; only the wrapping dialog is handed to the
         * listener.
         */
        private void dispatchDismiss(@NonNull AdCloseDialog dialog, DialogInterface di) {
            if (onDismissListener != null) {
                onDismissListener.onDismiss(dialog);
            }
        }

        /**
         * The button row and divider are forced visible, even when both buttons end up hidden.
         */
        private void setupButtons(View view, final AdCloseDialog dialog) {
            View equityButtonLayout = view.findViewById(R.id.equity_button_ll);
            View line1 = view.findViewById(R.id.line1);

            equityButtonLayout.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);

            TextView mLeftButton = view.findViewById(R.id.leftButton);
            // Only null text hides the button; an empty string still shows an empty button.
            if (leftButtonText == null) {
                mLeftButton.setVisibility(View.GONE);
            } else {
                if(leftButtonTextColor != 0)
                    mLeftButton.setTextColor(leftButtonTextColor);
                mLeftButton.setText(leftButtonText);
                mLeftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener, a click simply dismisses. With a listener, the
                        // listener must dismiss the dialog itself if that is wanted.
                        if (leftButtonListener != null)
                            leftButtonListener.onClick(dialog);
                        else {
                            dialog.dismiss();
                        }
                    }
                });
            }

            TextView mRightButton = view.findViewById(R.id.rightButton);
            if (rightButtonText == null) {
                mRightButton.setVisibility(View.GONE);
            } else {
                if(rightButtonTextColor != 0)
                    mRightButton.setTextColor(rightButtonTextColor);
                mRightButton.setText(rightButtonText);
                mRightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (rightButtonListener != null) {
                            rightButtonListener.onClick(dialog);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
            }
        }

        public AdCloseDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final AdCloseDialog dialog = new AdCloseDialog(context, R.style.Common_Dialog, this);

            // Inflated without a parent, so the LayoutParams passed in the next call decide its
            // width and height.
            View layout = inflater.inflate(R.layout.wallpaperdd_dialog_native_ad_close, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                     ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView textview = layout.findViewById(R.id.message);
            textview.setText(message);
            // Lets clickable spans in the message respond to taps, for example a spanned
            // CharSequence or styled resource text.
            textview.setMovementMethod(LinkMovementMethod.getInstance());

            if (lineSpacingMultiplier != 0) {
                textview.setLineSpacing(0, lineSpacingMultiplier);
            }

            checkBox = layout.findViewById(R.id.check_cb);
            // Null or empty text hides the checkbox, and in that case its checked state and
            // listener are never applied.
            if (!TextUtils.isEmpty(checkBoxText)) {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(checkBoxChecked);
                checkBox.setText(checkBoxText);
                checkBox.setOnCheckedChangeListener(checkBoxListener);
            } else {
                checkBox.setVisibility(View.GONE);
            }

            // The hook is attached only if a listener was set before create(); setting one later
            // does not reach the built dialog.
            if (onDismissListener != null) {
                dialog.setOnDismissListener(di -> dispatchDismiss(dialog, di));
            }

            setupButtons(layout, dialog);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setContentView(layout);
            return dialog;
        }

        public boolean isChecked() {
            return checkBox != null && checkBox.isChecked();
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setCheckBox(String text, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
            this.checkBoxText = text;
            this.checkBoxChecked = checked;
            this.checkBoxListener = listener;
            return this;
        }

        public Builder setLeftButton(String text, OnClickListener listener) {
            this.leftButtonText = text;
            this.leftButtonListener = listener;
            return this;
        }

        public Builder setLeftButtonTextColor(int color){
            this.leftButtonTextColor = color;
            return this;
        }
        public Builder setLineSpacingMultiplier(float lineSpacingMultiplier) {
            this.lineSpacingMultiplier = lineSpacingMultiplier;
            return this;
        }

        /**
         * Resolves the resource at once through the builder's context; getText keeps any styling
         * spans in the text.
         */
        public Builder setMessage(int message) {
            this.message = context.getText(message);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setOnDismissListener(AdCloseDialog.OnDismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        public Builder setRightButton(String text, OnClickListener listener) {
            this.rightButtonText = text;
            this.rightButtonListener = listener;
            return this;
        }

        public Builder setRightButtonTextColor(int color){
            this.rightButtonTextColor = color;
            return this;
        }

        /**
         * Any exception from create() or show() is printed and null is returned, so callers must
         * check the result.
         */
        public AdCloseDialog show() {
            try {
                AdCloseDialog dialog = create();
                dialog.show();
                return dialog;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
