/*
 * Builds and shows a dialog from settings collected by a fluent Builder. create() binds the title,
 * the message or custom content, an optional checkbox, an optional close icon and one of two
 * button rows onto a freshly inflated layout. Builder also holds the live right-button view and a
 * ten-second CountDownTimer. show() calls create(), shows the dialog and starts the timer, so the
 * right button stays disabled with a seconds suffix until the timer finishes. Clicks go to the
 * caller's listener when one is set and dismiss the dialog otherwise. The dialog keeps its Builder
 * so isChecked() can read the checkbox later.
 */
package com.soldaren.wallpaper.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;

public class CountDownDialog extends Dialog {
    /**
     * Selects bindEquityButtons in create(); it is the Builder default and the only style that
     * assigns the view the countdown drives.
     */
    public static final int BUTTON_STYLE_EQUITY = 1;
    /**
     * Selects bindLightButtons, which ignores the text colors and does not assign the countdown's
     * button view.
     */
    public static final int BUTTON_STYLE_LIGNT = 2;

    /**
     * Kept so isChecked() can reach the checkbox the Builder found during create().
     */
    private Builder builder;

    protected CountDownDialog(Context context, int themeResId, Builder builder) {
        super(context, themeResId);
        this.builder = builder;
    }

    public static class Builder{
        private Context context;
        private String leftButtonText;
        private String rightButtonText;
        private CharSequence message;
        private CharSequence title;
        private OnDismissListener dismissListener;
        private OnClickListener leftButtonListener;
        private OnClickListener rightButtonListener;
        private OnClickListener closeButtonListener;
        private CompoundButton.OnCheckedChangeListener checkedChangeListener;
        private String checkBoxText;
        private boolean checkBoxChecked;
        /**
         * Set in create() only when a message is present; it stays null otherwise, which makes
         * isChecked() return false.
         */
        private CheckBox checkBox;

        private View contentView;
        /**
         * Any value other than the two constants binds neither row, leaving both button containers
         * as the layout declares them.
         */
        private int buttonStyle = BUTTON_STYLE_EQUITY;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        /**
         * Zero means unset: the color is applied only when nonzero, so a color int of 0 cannot be
         * chosen explicitly.
         */
        private int leftButtonTextColor;
        private int rightButtonTextColor;
        private boolean showCloseButton = false;
        /**
         * Assigned by bindEquityButtons, even when the right button is hidden; show() and the
         * timer act on it only when it is non-null.
         */
        private TextView rightButtonView;
        /**
         * One ten-second timer per Builder, ticking every second. It is started in show() and
         * cancelled when the dialog is dismissed, and dialogs created from the same Builder share
         * it.
         */
        CountDownTimer countDownTimer = new CountDownTimer(10 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick appends the remaining whole seconds: with 7400 ms left, 7400 / 1000 =
                // 7, so the button reads the right text followed by (7). Disabling it again on
                // every tick keeps it unclickable until onFinish.
                if (rightButtonView != null) {
                    rightButtonView.setText(String.valueOf(rightButtonText + "(" + millisUntilFinished / 1000 + ")"));
                    rightButtonView.setEnabled(false);
                }
            }

            @Override
            public void onFinish() {
                if (rightButtonView != null) {
                    // Restores the caller's color over the countdown color that show() applied;
                    // with no caller color, the countdown color stays.
                    if (rightButtonTextColor != 0) {
                        rightButtonView.setTextColor(rightButtonTextColor);
                    }
                    rightButtonView.setText(rightButtonText);
                    rightButtonView.setEnabled(true);
                }
            }
        };

        public Builder(Context context){
            this.context = context;
        }

        /**
         * With no listener the close icon just dismisses; a supplied listener takes over and must
         * dismiss the dialog itself if it should close.
         */
        private void onCloseClick(CountDownDialog dialog, View v) {
            if (closeButtonListener != null) {
                closeButtonListener.onClick(dialog);
            } else {
                dialog.dismiss();
            }
        }

        /**
         * Adapts the Builder's CountDownDialog-typed listener to the platform dismiss callback;
         * the DialogInterface argument is not used.
         */
        private void dispatchDismiss(CountDownDialog dialog, DialogInterface dialogInterface) {
            if (dismissListener != null) {
                dismissListener.onDismiss(dialog);
            }
        }

        /**
         * Same fallback as the close icon: a null left listener dismisses, a non-null one decides
         * what happens.
         */
        private void onLeftClick(CountDownDialog dialog, View v) {
            if (leftButtonListener != null) {
                leftButtonListener.onClick(dialog);
            } else {
                dialog.dismiss();
            }
        }

        private void onRightClick(CountDownDialog dialog, View v) {
            if (rightButtonListener != null) {
                rightButtonListener.onClick(dialog);
            } else {
                dialog.dismiss();
            }
        }

        /**
         * Shows the equity row and its divider and hides the light row, then binds each button
         * only when its text was set; a button with null text is hidden. The click handlers repeat
         * the fallback of onLeftClick and onRightClick inline.
         */
        private void bindEquityButtons(View layout, final CountDownDialog dialog) {
            View equityLl = layout.findViewById(R.id.equity_button_ll);
            View line1 = layout.findViewById(R.id.line1);
            View lightLl = layout.findViewById(R.id.light_button_ll);

            equityLl.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
            lightLl.setVisibility(View.GONE);

            //Left
            TextView tv = layout.findViewById(R.id.leftButton);
            if (leftButtonText != null) {
                if (leftButtonTextColor != 0) {
                    tv.setTextColor(leftButtonTextColor);
                }
                tv.setText(leftButtonText);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (leftButtonListener != null) {
                            leftButtonListener.onClick(dialog);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });

            } else {
                tv.setVisibility(View.GONE);
            }

            //Right
            tv = layout.findViewById(R.id.rightButton);
            // Saved before the null-text check, so show() finds this view and starts the countdown
            // even when the button is hidden.
            rightButtonView = tv;
            if (rightButtonText != null) {
                if (rightButtonTextColor != 0) {
                    tv.setTextColor(rightButtonTextColor);
                }
                tv.setText(rightButtonText);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (rightButtonListener != null) {
                            rightButtonListener.onClick(dialog);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });

            } else {
                tv.setVisibility(View.GONE);
            }
        }

        /**
         * Binds the light row instead. Text colors are not applied here and rightButtonView is
         * left untouched, so show() starts no countdown for a dialog first created in this style.
         */
        private void bindLightButtons(View layout, CountDownDialog dialog) {
            View equityLl = layout.findViewById(R.id.equity_button_ll);
            View line1 = layout.findViewById(R.id.line1);
            View lightLl = layout.findViewById(R.id.light_button_ll);

            equityLl.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            lightLl.setVisibility(View.VISIBLE);

            // buttonCount counts the visible buttons and checkButton ends as the last one bound,
            // so checkButton is the single visible button whenever buttonCount is 1.
            int buttonCount = 0;
            TextView leftTv = layout.findViewById(R.id.light_leftButton);
            View checkButton = null;
            if (leftButtonText != null) {
                buttonCount++;

                leftTv.setText(leftButtonText);
                checkButton = leftTv;
                leftTv.setOnClickListener(v -> onLeftClick(dialog, v));
            } else {
                leftTv.setVisibility(View.GONE);
            }

            TextView tv = layout.findViewById(R.id.light_rightButton);
            if (rightButtonText != null) {
                buttonCount++;

                tv.setText(rightButtonText);
                checkButton = tv;
                tv.setOnClickListener(v -> onRightClick(dialog, v));
            } else {
                tv.setVisibility(View.GONE);
            }

            /* 只有一个按钮时使用固定宽度 */
            if (buttonCount == 1 && checkButton != null) {
                // Example: with only the right text set, buttonCount is 1 and checkButton is the
                // right view. Zeroing its weight stops it stretching across the row and fixes it
                // at 120 dp. Parent params of another type are replaced with 120 by 36 dp
                // LinearLayout params.
                ViewGroup.LayoutParams params = checkButton.getLayoutParams();
                if (params instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams)params).weight = 0;
                    params.width = (int)DensityUtils.dp2px(120);
                    checkButton.setLayoutParams(params);
                } else {
                    checkButton.setLayoutParams(new LinearLayout.LayoutParams((int)DensityUtils.dp2px(120), (int)DensityUtils.dp2px(36)));
                }
            }
        }

        /**
         * Inflates a fresh layout on each call and rebinds rightButtonView and checkBox to it, so
         * after a second create() those fields point at the newest dialog. The dismiss listener
         * set here is replaced when show() is used.
         */
        public CountDownDialog create(){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CountDownDialog dialog = new CountDownDialog(context, R.style.Common_Dialog, this);
            // Inflated without a parent; the layout is attached through addContentView and then
            // set again as the content view at the end.
            View layout = inflater.inflate(R.layout.wallpaperdd_dialog_account_destroy, null);
            dialog.addContentView(layout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            //Title
            TextView tv = layout.findViewById(R.id.name);
            if (title != null){
                tv.setVisibility(View.VISIBLE);
                tv.setText(title);
            }else {
                //如果没有标题则隐藏
                tv.setVisibility(View.GONE);
            }

            //Button
            if (buttonStyle == BUTTON_STYLE_EQUITY) {
                bindEquityButtons(layout, dialog);
            } else if (buttonStyle == BUTTON_STYLE_LIGNT) {
                bindLightButtons(layout, dialog);
            }

            // Only setCloseButtonClickListener sets this flag, so calling it with null still shows
            // the icon, and its click then just dismisses.
            if (showCloseButton) {
                View closeBtn = layout.findViewById(R.id.close_iv);
                closeBtn.setVisibility(View.VISIBLE);
                closeBtn.setOnClickListener(v -> onCloseClick(dialog, v));
            }
            LinearLayout ll = layout.findViewById(R.id.content);
            //提示信息
            if (message != null){
                // A message takes precedence: when both a message and a custom view are set, the
                // custom view is ignored. LinkMovementMethod makes link spans in the message
                // clickable.
                ll.setVisibility(View.VISIBLE);
                tv = layout.findViewById(R.id.message);
                tv.setText(message);
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                checkBox = layout.findViewById(R.id.check_cb);
                // An empty string counts as no checkbox, the same as null.
                if (checkBoxText != null && !checkBoxText.equalsIgnoreCase("")) {
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setChecked(checkBoxChecked);
                    checkBox.setText(checkBoxText);
                    checkBox.setOnCheckedChangeListener(checkedChangeListener);
                } else {
                    checkBox.setVisibility(View.GONE);
                }

            } else if (contentView != null){
                //如果用户有自定义的布局，则移除原来的消息布局并添加用户自定义的布局
                ll.setVisibility(View.VISIBLE);
                ll.removeAllViews();
                // The custom view fills the content area at MATCH_PARENT in both directions.
                ll.addView(contentView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            // Registered only when a listener exists; show() overwrites it regardless.
            if (dismissListener != null){
                dialog.setOnDismissListener(dialogInterface -> dispatchDismiss(dialog, dialogInterface));
            }

            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * False both when no checkbox was found, because no message was set, and when the box is
         * unchecked; it reads the live view, so it reflects the user's latest choice.
         */
        public boolean isChecked() {
            return checkBox != null && checkBox.isChecked();
        }

        public Builder setButtonStyle(int buttonStyle) {
            this.buttonStyle = buttonStyle;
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

        /**
         * A null or empty name leaves the checkbox hidden, and the checkbox appears only when a
         * message is also set.
         */
        public Builder setCheckBox(String name, boolean checked, CompoundButton.OnCheckedChangeListener checkChangeListener) {
            checkBoxText = name;
            checkBoxChecked = checked;
            checkedChangeListener = checkChangeListener;
            return this;
        }

        /**
         * Calling this is what makes the close icon visible; the listener may be null.
         */
        public Builder setCloseButtonClickListener(OnClickListener listener) {
            showCloseButton = true;
            this.closeButtonListener = listener;
            return this;
        }

        /**
         * Used only when no message is set.
         */
        public Builder setContentView(View v){
            contentView = v;
            return this;
        }

        /**
         * Resolves the string at once from the Builder's context; a null listener makes the button
         * dismiss.
         */
        public Builder setLeftButton(int textId, OnClickListener listener){
            leftButtonText = context.getString(textId);
            leftButtonListener = listener;
            return this;
        }

        /**
         * Applied only in the equity style, and only when nonzero.
         */
        public Builder setLeftButtonTextColor(int color) {
            leftButtonTextColor = color;
            return this;
        }

        public Builder setMessage(int messageId) {
            message = context.getText(messageId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        public Builder setRightButton(int textId, OnClickListener listener){
            rightButtonText = context.getString(textId);
            rightButtonListener = listener;
            return this;
        }

        public Builder setRightButtonTextColor(int color) {
            rightButtonTextColor = color;
            return this;
        }

        public Builder setTitle(int titleId) {
            title = context.getText(titleId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }
        
        /**
         * Returns null instead of throwing when create() or show() fails, after printing the stack
         * trace. The listener installed after show() cancels the timer on dismissal and then
         * forwards to the caller's dismiss listener.
         */
        public CountDownDialog show() {
            try {
                CountDownDialog dialog = create();
                dialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        dispatchDismiss(dialog, dialogInterface);
                    }
                });
                // The countdown starts only when a right button view was bound, which happens only
                // in the equity style. The initial disable and countdown color cover the moment
                // before the first tick.
                if (rightButtonView != null && countDownTimer != null) {
                    countDownTimer.start();
                    rightButtonView.setEnabled(false);
                    rightButtonView.setTextColor(ContextCompat.getColor(context, R.color.wallpaperdd_account_destroy_dialog_confirm_count_color));
                }
                return dialog;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * String overloads; passing null text hides the button.
         */
        public Builder setLeftButton(String text, OnClickListener listener){
            leftButtonText = text;
            leftButtonListener = listener;
            return this;
        }

        public Builder setRightButton(String text, OnClickListener listener){
            rightButtonText = text;
            rightButtonListener = listener;
            return this;
        }
    }

    /**
     * Click callbacks receive the dialog so the handler can dismiss it.
     */
    public interface OnClickListener {
        void onClick(CountDownDialog dialog);
    }

    public interface OnDismissListener {
        void onDismiss(CountDownDialog dialog);
    }

    /**
     * False when no Builder is held.
     */
    public boolean isChecked() {
        return builder != null && builder.isChecked();
    }
}
