/*
 * Builds a styled dialog through a fluent Builder. The setters only record values; create() then
 * inflates common_dialog_ddalert, shows or hides its title, button rows, close icon, message or
 * custom content, check box and edit box from those values, and finally applies the cancel rules.
 * Button and close clicks pass the dialog to the matching OnClickListener, or dismiss it when no
 * listener was given. The dialog keeps its Builder, and the Builder keeps the check box and edit
 * box from its latest create() call, so the dialog's getEditText and isChecked read those views
 * through it. Click and dismiss handlers read the Builder's listener fields when they fire, not
 * when create() runs.
 */
package com.soldaren.common.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.soldaren.common.R;
import com.soldaren.common.utils.DensityUtils;

/**
 * 多多Dialog，通过Builder构建
 */
public class DDAlertDialog extends Dialog {

    /**
     * 按钮样式--等价按钮
     */
    public static final int BUTTON_STYLE_EQUITY = 1;
    /**
     * 按钮样式--轻量按钮
     */
    public static final int BUTTON_STYLE_LIGNT = 2;

    /**
     * Kept so getEditText and isChecked can reach the views the Builder found during create(). A
     * null builder yields "" and false.
     */
    private Builder builder;

    /**
     * create() supplies R.style.Common_Dialog as the theme and passes itself as the builder.
     */
    protected DDAlertDialog(@NonNull Context context, int themeResId, Builder builder) {
        super(context, themeResId);
        this.builder = builder;
    }

    /**
     * Dialog关闭监听
     */
    public interface OnDismissListener {
        /**
         * Receives the DDAlertDialog itself rather than the platform DialogInterface.
         */
        void onDismiss(DDAlertDialog dialog);
    }

    /**
     * 按钮点击事件
     */
    public interface OnClickListener {
        /**
         * Once a listener is set for a button or the close icon, it replaces the default dismiss,
         * so the listener must dismiss the dialog itself if that is wanted.
         */
        void onClick(DDAlertDialog dialog);
    }

    /**
     * 外部调用获取到输入的内容，内部做了trim
     *
     * @return
     */
    public String getEditText() {
        if (builder != null) {
            return builder.getEditText();
        }
        return "";
    }

    /**
     * 不建议使用这个接口
     *
     * @return
     */
    public boolean isChecked() {
        return builder != null && builder.isChecked();
    }


    /**
     * Collects dialog settings. Each setter returns this for chaining, and a setting takes effect
     * only in the next create() or show(). The exception is the listener fields, which dialogs
     * that already exist read when they are clicked or dismissed.
     */
    public static class Builder {
        private Context context;
        private CharSequence title;
        private CharSequence message;

        //编辑的提示内容
        private String editHint;
        //允许最大输入的字符数，默认是不限制，如果大于0则限制最大输入
        private int maxLength = -1;

        /**
         * Ignored whenever a message is set, because create() checks message first.
         */
        private View contentView;


        private String leftButtonText;
        private String rightButtonText;
        private OnClickListener leftClickListener;
        private OnClickListener rightClickListener;
        /**
         * 0 means unset and leaves the layout's color, so a color value of 0 cannot be applied.
         * Both colors are read only by the BUTTON_STYLE_EQUITY setup.
         */
        private int leftButtonTextColor;
        private int rightButtonTextColor;

        private OnClickListener closeClickListener;

        //默认是等价后的按钮风格
        private int buttonStyle = BUTTON_STYLE_EQUITY;
        /**
         * Both default to true and are applied to the dialog near the end of create().
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        /**
         * 0 is the unset value. Any other value, for example 1.5, is passed to setLineSpacing(0f,
         * 1.5f), which adds no fixed spacing and scales line height by 1.5.
         */
        private float lineSpacingMultiplier;//行间距,默认不变

        /**
         * Null leaves the check box as the layout declares it, empty text hides it, and any other
         * text shows it. It is applied only when a message is set.
         */
        private String checkBoxText;
        private CompoundButton.OnCheckedChangeListener checkedChangeListener;
        private boolean checked;

        /**
         * 弹出框添加右上角关闭的按钮
         */
        private boolean closeButtonShown = false;

        private DDAlertDialog.OnDismissListener dismissListener;

        /**
         * Both point at views from the most recent create() and are null before the first one.
         * checkBox is assigned only by a create() that had a message.
         */
        private CheckBox checkBox;
        private EditText editText;

        private TextWatcher textWatcher;

        /**
         * The context resolves string resources in the int setters and is later used to inflate
         * the layout and construct the dialog.
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 设置标题内容
         *
         * @param title
         * @return
         */
        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * 设置标题内容
         *
         * @param title StringRes
         * @return
         */
        public Builder setTitle(int title) {
            // getText keeps any styling in the string resource, unlike the getString calls used
            // for button labels.
            this.title = context.getText(title);
            return this;
        }

        /**
         * 设置显示内容
         *
         * @param message
         * @return
         */
        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * 设置显示内容
         *
         * @param message
         * @return
         */
        public Builder setMessage(int message) {
            this.message = context.getText(message);
            return this;
        }


        /**
         * 设置自定义内容视图，仅在未设置message时生效
         *
         * @param view
         * @return
         */
        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }


        /**
         * 设置左侧按钮
         */
        public Builder setLeftButton(String text, OnClickListener listener) {
            this.leftButtonText = text;
            this.leftClickListener = listener;
            return this;
        }

        /**
         * 设置左侧按钮
         */
        public Builder setLeftButton(int text, OnClickListener listener) {
            this.leftButtonText = context.getString(text);
            this.leftClickListener = listener;
            return this;
        }

        /**
         * 设置左侧按钮文字颜色
         *
         * @param color 颜色值
         */
        public Builder setLeftButtonTextColor(@ColorInt int color) {
            leftButtonTextColor = color;
            return this;
        }

        /**
         * 设置右侧按钮
         */
        public Builder setRightButton(String text, OnClickListener listener) {
            this.rightButtonText = text;
            this.rightClickListener = listener;
            return this;
        }

        /**
         * 设置右侧按钮
         */
        public Builder setRightButton(int text, OnClickListener listener) {
            this.rightButtonText = context.getString(text);
            this.rightClickListener = listener;
            return this;
        }


        /**
         * 设置右侧按钮文字颜色
         *
         * @param color 颜色值
         */
        public Builder setRightButtonTextColor(@ColorInt int color) {
            rightButtonTextColor = color;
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
         * 按钮UI样式
         *
         * @param buttonStyle DDAlertDialog.BUTTON_STYLE_LIGNT 或 DDAlertDialog.BUTTON_STYLE_EQUITY
         * @return
         */
        public Builder setButtonStyle(int buttonStyle) {
            this.buttonStyle = buttonStyle;
            return this;
        }

        /**
         * 弹框右上角的关闭事件
         *
         * @param listener
         * @return
         */
        public Builder setCloseButtonClickListener(DDAlertDialog.OnClickListener listener) {
            // Any call shows the close icon, even with a null listener; in that case the icon
            // simply dismisses the dialog.
            closeButtonShown = true;
            closeClickListener = listener;
            return this;
        }

        /**
         * 设置行间距
         *
         * @param multiplier
         * @return
         */
        public Builder setLineSpacingMultiplier(float multiplier) {
            this.lineSpacingMultiplier = multiplier;
            return this;
        }

        /**
         * The listener is attached only when the text is non-empty and a message is set, since the
         * check box is configured inside the message branch of create().
         */
        public Builder setCheckBox(String checkBoxText, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
            this.checkBoxText = checkBoxText;
            this.checked = checked;
            this.checkedChangeListener = listener;
            return this;
        }

        /**
         * 添加一个文字编辑框
         *
         * @param hint        输入框的提示内容
         * @param maxLength   编辑最大字符数
         * @param textWatcher
         * @return
         */
        public Builder setEditText(String hint, int maxLength, TextWatcher textWatcher) {
            // A maxLength of 0 or below adds no length filter. The hint, watcher and limit only
            // take effect when the hint is non-empty; otherwise create() hides the edit box.
            this.maxLength = maxLength;
            this.editHint = hint;
            this.textWatcher = textWatcher;
            return this;
        }

        /**
         * 添加一个文字编辑框
         *
         * @param hint
         * @param textWatcher
         * @return
         */
        public Builder setEditText(String hint, TextWatcher textWatcher) {
            // -1 means no length limit.
            return setEditText(hint, -1, textWatcher);
        }

        /**
         * Dialog关闭监听
         *
         * @param dismissListener
         * @return
         */
        public Builder setOnDismissListener(OnDismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        /**
         * 创建DDAlertDialog
         *
         * @return
         */
        public DDAlertDialog create() {
            // Every call builds a new dialog and layout from the current fields and reassigns
            // checkBox and editText. After a second create(), the first dialog's getEditText and
            // isChecked read the second dialog's views.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final DDAlertDialog dialog = new DDAlertDialog(context, R.style.Common_Dialog, this);
            // Inflated without a parent, so the sizing comes from the addContentView params that
            // follow.
            View layout = inflater.inflate(R.layout.common_dialog_ddalert, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // Only null hides the title; an empty CharSequence keeps the title visible with no
            // text.
            TextView name = layout.findViewById(R.id.name);
            //标题为空则隐藏
            if (title != null) {
                name.setVisibility(View.VISIBLE);
                name.setText(title);
            } else {
                name.setVisibility(View.GONE);
            }

            // A buttonStyle other than the two constants runs neither setup, leaving both button
            // rows as the layout declares them.
            if (buttonStyle == BUTTON_STYLE_EQUITY) { //等价的
                setupEquityButtons(layout, dialog);
            } else if (buttonStyle == BUTTON_STYLE_LIGNT) { //轻量化的
                setupLightButtons(layout, dialog);
            }

            if (closeButtonShown) {
                View closeImage = layout.findViewById(R.id.close_iv);
                closeImage.setVisibility(View.VISIBLE);
                // Reads closeClickListener when clicked, through onCloseClick.
                closeImage.setOnClickListener((v) -> {
                    onCloseClick(dialog, v);
                });
            }

            // The message takes priority. If both a message and contentView are set, only the
            // message and check box are configured. If neither is set, the content area keeps its
            // layout visibility.
            LinearLayout contentLayout = layout.findViewById(R.id.content);
            // set the dialog message or the custom content view
            if (message != null) {
                contentLayout.setVisibility(View.VISIBLE);
                TextView messageView = layout.findViewById(R.id.message);
                messageView.setText(message);
                //加上移动方式才能响应超链接
                messageView.setMovementMethod(LinkMovementMethod.getInstance());

                //行间距调整
                if (lineSpacingMultiplier != 0f) {
                    messageView.setLineSpacing(0f, lineSpacingMultiplier);
                }

                // Looked up whenever a message is set, so isChecked can read the box even when it
                // stays hidden or unconfigured.
                checkBox = layout.findViewById(R.id.check_cb);
                if (checkBoxText != null) {
                    if (!checkBoxText.equalsIgnoreCase("")) {
                        checkBox.setVisibility(View.VISIBLE);
                        checkBox.setChecked(checked);
                        checkBox.setText(checkBoxText);
                        checkBox.setOnCheckedChangeListener(checkedChangeListener);
                    } else {
                        checkBox.setVisibility(View.GONE);
                    }
                }
            } else if (contentView != null) {
                contentLayout.setVisibility(View.VISIBLE);
                // Clears every existing child of the content area, so the custom view becomes its
                // only child.
                contentLayout.removeAllViews();
                // A view shown by an earlier create() of this Builder still sits in that dialog.
                if (contentView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) contentView.getParent()).removeView(contentView);
                }
                // if no message set add the contentView to the dialog body
                contentLayout.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                        .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            if (dismissListener != null) {
                // Adapts the platform dismiss callback to DDAlertDialog.OnDismissListener. It is
                // registered only if a listener is set when create() runs; setting one later has
                // no effect on this dialog.
                dialog.setOnDismissListener((dialogInterface) -> onDismiss2(dialog, dialogInterface));
            }

            // findViewById returns null when the layout has no view with this id, which is why the
            // null check follows.
            editText = layout.findViewById(R.id.text_et);
            if (editText != null) {
                // TextUtils.isEmpty treats null and empty alike, so without a hint the edit box is
                // hidden and the watcher and length limit are never attached.
                if (!TextUtils.isEmpty(editHint)) {
                    //显示编辑框
                    editText.setVisibility(View.VISIBLE);
                    editText.setHint(editHint);
                    if (textWatcher != null) {
                        editText.addTextChangedListener(textWatcher);
                    }
                    if (maxLength > 0) {
                        // setFilters replaces any filters the layout set with this single limit;
                        // for example, maxLength 20 stops input at 20 characters.
                        InputFilter[] filters = {new InputFilter.LengthFilter(maxLength)};
                        editText.setFilters(filters);
                    }
                } else {
                    //没有提示内容则隐藏编辑框
                    editText.setVisibility(View.GONE);
                }
            }

            dialog.setCancelable(cancelable); //按手机返回键是否取消
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside); //设置点击Dialog外部任意区域关闭Dialog

            dialog.setContentView(layout);

            return dialog;
        }

        /**
         * Shows equity_button_ll and line1 and hides the light row, then fills in each button
         * whose text was set. A button without text is hidden.
         */
        private void setupEquityButtons(View layout, DDAlertDialog dialog) {
            View button_ll = layout.findViewById(R.id.equity_button_ll);
            View line1 = layout.findViewById(R.id.line1);
            View light_button_ll = layout.findViewById(R.id.light_button_ll);

            button_ll.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
            light_button_ll.setVisibility(View.GONE);

            // set the cancel button
            TextView leftButton = ((TextView) layout
                    .findViewById(R.id.leftButton));
            if (leftButtonText != null) {
                // A color of 0 is skipped, so the button keeps the color from the layout.
                int textColor = leftButtonTextColor;
                if (textColor != 0) {
                    leftButton.setTextColor(textColor);
                }

                leftButton.setText(leftButtonText);
                // With a listener present, the dialog is not dismissed automatically. The field is
                // read at click time, as in onLeftClick.
                leftButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (leftClickListener != null) {
                            leftClickListener.onClick(dialog);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                // if no cancel button just set the visibility to GONE
                leftButton.setVisibility(View.GONE);
            }
            // set the confirm button
            TextView rightButton = ((TextView) layout
                    .findViewById(R.id.rightButton));
            if (rightButtonText != null) {
                int textColor = rightButtonTextColor;
                if (textColor != 0) {
                    rightButton.setTextColor(textColor);
                }

                rightButton.setText(rightButtonText);
                rightButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (rightClickListener != null) {
                            rightClickListener.onClick(dialog);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                // if no confirm button just set the visibility to GONE
                rightButton.setVisibility(View.GONE);
            }
        }

        /**
         * Shows light_button_ll and hides equity_button_ll and line1. Only text and click handling
         * are set here; the text color fields are not read.
         */
        private void setupLightButtons(View layout, DDAlertDialog dialog) {
            View button_ll = layout.findViewById(R.id.equity_button_ll);
            View line1 = layout.findViewById(R.id.line1);
            View light_button_ll = layout.findViewById(R.id.light_button_ll);
            button_ll.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            light_button_ll.setVisibility(View.VISIBLE);

            // Counts the visible buttons so that a lone button can be given a fixed width below.
            int buttonCount = 0;

            // set the cancel button
            TextView leftButton = ((TextView) layout.findViewById(R.id.light_leftButton));
            if (leftButtonText != null) {
                buttonCount++;
                leftButton.setText(leftButtonText);
                leftButton.setOnClickListener((v) -> {
                    onLeftClick(dialog, v);
                });
            } else {
                // if no cancel button just set the visibility to GONE
                leftButton.setVisibility(View.GONE);
                leftButton = null;
            }
            // set the confirm button
            TextView rightButton = ((TextView) layout
                    .findViewById(R.id.light_rightButton));
            if (rightButtonText != null) {
                buttonCount++;
                rightButton.setText(rightButtonText);
                rightButton.setOnClickListener((v) -> {
                    onRightClick(dialog, v);
                });
                // From here, leftButton refers to the button to resize when only one is shown.
                // With only the left button it stays the left one; with only the right, or both,
                // it points at the right one. With both buttons the value is not used, since
                // buttonCount is 2.
                leftButton = rightButton;
            } else {
                // if no confirm button just set the visibility to GONE
                rightButton.setVisibility(View.GONE);
            }

            //只有一个按钮，需要另外设置下固定大小
            if (buttonCount == 1) {
                // Setting weight to 0 stops the LinearLayout from sharing space with the lone
                // button, so the width from DensityUtils.dp2px(120) is used as given.
                ViewGroup.LayoutParams layoutParams = leftButton.getLayoutParams();
                if (layoutParams instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layoutParams;
                    linearLayoutParams.weight = 0;
                    layoutParams.width = (int) DensityUtils.dp2px(120);
                    leftButton.setLayoutParams(layoutParams);
                } else {
                    // Any other params type is replaced by new LinearLayout params whose width
                    // comes from dp2px(120) and height from dp2px(36).
                    layoutParams = new LinearLayout.LayoutParams((int) DensityUtils.dp2px(120), (int) DensityUtils.dp2px(36));
                    leftButton.setLayoutParams(layoutParams);
                }
            }
        }

        /**
         * 创建并显示Dialog，失败时返回null
         *
         * @return
         */
        public DDAlertDialog show() {
            // Any exception from create() or dialog.show() is printed and null is returned, so
            // callers must check the result before using it.
            try {
                DDAlertDialog dialog = create();
                dialog.show();
                return dialog;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Dialog被关闭
         *
         * @param dialog
         * @param dialogInterface
         */
        private void onDismiss2(DDAlertDialog dialog, DialogInterface dialogInterface) {
            // Reads dismissListener at dismiss time, so setting it to null on the builder after
            // create() silences an existing dialog.
            if (dismissListener != null) {
                dismissListener.onDismiss(dialog);
            }
        }

        /**
         * Shared by the light buttons' click lambdas, while the equity buttons repeat the same
         * rule inline. Without a listener the click dismisses; with one, the dialog stays open
         * unless the listener closes it.
         */
        private void onRightClick(DDAlertDialog dialog, View v) {
            if (rightClickListener != null) {
                rightClickListener.onClick(dialog);
            } else {
                dialog.dismiss();
            }
        }


        private void onLeftClick(DDAlertDialog dialog, View v) {
            if (leftClickListener != null) {
                leftClickListener.onClick(dialog);
            } else {
                dialog.dismiss();
            }
        }

        private void onCloseClick(DDAlertDialog dialog, View v) {
            // Same rule for the close icon: a set listener replaces the default dismiss.
            if (closeClickListener != null) {
                closeClickListener.onClick(dialog);
            } else {
                dialog.dismiss();
            }
        }

        public String getEditText() {
            // Returns "" before any create() or when the layout has no text_et. Otherwise it
            // returns the trimmed text of the latest create()'s edit box, even if that box is
            // hidden.
            if (editText != null) {
                return editText.getText().toString().trim();
            }
            return "";
        }

        /**
         * 不建议使用....
         *
         * @return
         */
        public boolean isChecked() {
            // False until a create() with a message has run. After that it reads the check box of
            // the latest such dialog, even if the box was hidden.
            return checkBox != null && checkBox.isChecked();
        }

    }
}
