/*
 * Shows a full-screen, bottom-anchored popup with a text field and a submit button, configured
 * through Builder and opened with show(). show() inflates the layout, fills in the text and hint,
 * applies an optional length cap in a TextWatcher, and treats the keyboard's Done or Search action
 * as a submit tap. Opening and closing both go through animateFade, which fades a black dim layer
 * on rootView in or out. The soft keyboard opens when the fade-in ends, and the real PopupWindow
 * dismissal runs only when the fade-out reaches zero. Submit, a tap on the root view and dismiss()
 * all close through that same fade.
 */
package com.soldaren.template.ui.aetemp;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.soldaren.template.R;
import com.soldaren.template.utils.CommonUtil;

/**
 * 类描述：文本输入弹窗
 */
public class SelectTextPopupWindow extends PopupWindow {

    /**
     * Peak opacity of the dim layer: at full fade-in the alpha is (int)(0.4 * 1 * 255) = 102 out
     * of 255.
     */
    private static final float DIM_ALPHA = 0.4f;

    /*
     * 两次点击间隔至少100ms
     */
    private static final int CLICK_INTERVAL_MS = 100;
    /*
     * 构造器对象
     */
    private Builder builder;

    /**
     * 控件对象
     */
    private View rootView;
    /**
     * Time of the last accepted animateFade call. A show or close requested within
     * CLICK_INTERVAL_MS (100 ms) of it is dropped, so a dismiss() right after show() does nothing.
     */
    private long lastToggleTime = 0;

    public interface OnInputFinishListener {
        void onInputFinish(SelectTextPopupWindow popupWindow, String text);
    }

    public interface OnTextChangedListener {
        void onTextChanged(SelectTextPopupWindow popupWindow, String text);
    }

    /**
     * Collects the settings for one popup. singleLine defaults to true, and a maxLength of zero or
     * less means no cap. Builder.show() builds a new popup instance on every call.
     */
    public static class Builder {
        private Activity activity;
        private String text;
        private String hint;
        private int maxLength;
        private boolean singleLine;
        private OnInputFinishListener inputFinishListener;
        private OnTextChangedListener textChangedListener;

        public Builder(@NonNull Activity activity) {
            this.activity = activity;
            this.singleLine = true;
        }

        public SelectTextPopupWindow build() {
            return new SelectTextPopupWindow(this);
        }

        public Builder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public Builder setMaxLength(int maxLength) {
            this.maxLength = maxLength;
            return this;
        }

        public Builder setOnInputFinishListener(OnInputFinishListener inputFinishListener) {
            this.inputFinishListener = inputFinishListener;
            return this;
        }

        public Builder setOnTextChangedListener(OnTextChangedListener textChangedListener) {
            this.textChangedListener = textChangedListener;
            return this;
        }

        public Builder setSingleLine(boolean singleLine) {
            this.singleLine = singleLine;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public void show() {
            build().show();
        }
    }

    /**
     * Private, so instances come only from Builder.build(). The builder is kept for show() and for
     * the listeners.
     */
    private SelectTextPopupWindow(Builder builder) {
        this.builder = builder;
    }

    /**
     * 显示弹窗的方法
     */
    public void show() {
        // Without a builder or activity nothing is inflated or shown, and editText stays null, so
        // later animateFade calls return at once.
        if (builder != null && builder.activity != null) {
            rootView = View.inflate(builder.activity, R.layout.template_select_text_popupwindow, null);
            editText = rootView.findViewById(R.id.text_et);
            TextView submitBtn = rootView.findViewById(R.id.submit_tv);
            editText.setText(builder.text);
            // Deferred by 50 ms on the main thread. moveCursorToEnd then puts the cursor after the
            // preset text, or does nothing when no text was set.
            new Handler(Looper.getMainLooper()).postDelayed(() -> moveCursorToEnd(), 50);
            if (builder.hint == null) {
                builder.hint = "";
            }
            // With a cap, a counter is appended to the hint: hint "Name" with maxLength 20 gives
            // "Name0/20".
            if (builder.maxLength <= 0) {
                editText.setHint(builder.hint);
            } else {
                editText.setHint(builder.hint + "0/" + builder.maxLength);
            }
            editText.setSingleLine(builder.singleLine);
            submitBtn.setOnClickListener(v -> onSubmitClick(editText));
            rootView.setOnClickListener(v -> onRootClick(editText));
            editText.addTextChangedListener(new TextWatcher() {
                private CharSequence text;
                private int selectionStart;
                private int selectionEnd;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Keeps the sequence seen before each change; afterTextChanged compares its
                    // length with maxLength.
                    this.text = s;
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Without a cap, every change is forwarded to the text-changed listener as the
                    // full current text.
                    if (builder.maxLength <= 0) {
                        if (builder.textChangedListener != null) {
                            builder.textChangedListener.onTextChanged(SelectTextPopupWindow.this, editText.getText().toString());
                        }
                    } else {
                        // 如果输入的字长度大于maxLength值, 进行字符减一操作
                        selectionStart = editText.getSelectionStart();
                        selectionEnd = editText.getSelectionEnd();
                        // Over the cap, the character just before the cursor is removed and the
                        // cursor moves back one place. With maxLength 5 and a sixth character
                        // typed at the end, selectionStart is 6, delete(5, 6) drops that character
                        // and the cursor goes to 5. The listener is not called in this branch.
                        if (text.length() > builder.maxLength) {
                            // 删除多余输入的字（不会显示出来）
                            s.delete(selectionStart - 1, selectionEnd);
                            int tempSelection = selectionStart - 1;
                            editText.setText(s);
                            editText.setSelection(tempSelection);  // 设置光标的位置
                        } else if (builder.textChangedListener != null) {
                            builder.textChangedListener.onTextChanged(SelectTextPopupWindow.this, editText.getText().toString());
                        }
                    }
                }
            });
            // Done or Search on the keyboard acts as a submit tap and consumes the event. Other
            // actions return false and keep their default handling.
            editText.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    submitBtn.performClick();
                    return true;
                }
                return false;
            });
            // Starts the dim fade-in before the window appears; the keyboard opens only when this
            // animation reaches its end value.
            animateFade(true, editText, rootView);
            setContentView(rootView);
            setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            setTouchable(true);
            setFocusable(true);
            setOutsideTouchable(false);
            // An empty ColorDrawable keeps the popup background transparent, so only rootView's
            // animated dim colour is visible.
            setBackgroundDrawable(new ColorDrawable());
            // ADJUST_RESIZE resizes the content when the keyboard appears instead of letting the
            // keyboard cover it.
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            showAtLocation((View) builder.activity.findViewById(android.R.id.content),
                    Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Uses the length of builder.text as the cursor position, not the field's current content.
     */
    private void moveCursorToEnd() {
        if (editText != null && builder != null && builder.text != null) {
            editText.setSelection(builder.text.length());
        }
    }

    /**
     * Set by show() and null until then; animateFade treats null as nothing to animate.
     */
    private EditText editText;

    /**
     * Reports the current text to the finish listener before the fade-out starts, so the text is
     * delivered even if the close is throttled away.
     */
    private void onSubmitClick(EditText editText) {
        if (builder.inputFinishListener != null) {
            builder.inputFinishListener.onInputFinish(this, editText.getText().toString());
        }
        animateFade(false, editText, rootView);
    }

    /**
     * Closes without reporting the text.
     */
    private void onRootClick(EditText editText) {
        animateFade(false, editText, rootView);
    }

    /**
     * Replaces immediate dismissal with the fade-out, and the window really closes in
     * updateDismissAnimation. Calls made before show(), or within CLICK_INTERVAL_MS of the last
     * toggle, are ignored.
     */
    @Override
    public void dismiss() {
        animateFade(false, editText, rootView);
    }

    /**
     * 显示动画效果的监听对象
     *
     * @param view
     * @param animation
     */
    private void updateShowAnimation(View view, EditText editText, ValueAnimator animation) {
        // ratio runs from 0 to 1 and scales the alpha from 0 up to 102.
        float ratio = (float) animation.getAnimatedValue();
        int rgb = (int) (DIM_ALPHA * ratio * 255);
        view.setBackgroundColor(Color.argb(rgb, 0, 0, 0));
        // The keyboard is requested only on the frame whose value is exactly 1.
        if (Float.compare(ratio, 1f) == 0) {
            CommonUtil.showSoftKeyboard(editText, builder.activity);
        }
    }

    /**
     * 消失动画效果的监听对象
     *
     * @param view
     * @param animation
     */
    private void updateDismissAnimation(View view, ValueAnimator animation) {
        float ratio = (float) animation.getAnimatedValue();
        int rgb = (int) (DIM_ALPHA * ratio * 255);
        view.setBackgroundColor(Color.argb(rgb, 0, 0, 0));
        // Only the frame whose value is exactly 0 calls the real dismiss, so the window stays open
        // until the fade completes.
        if (Float.compare(ratio, 0f) == 0) {
            super.dismiss();

        }
    }

    /**
     * PopupWindow弹出以及退出的动画效果实现方法
     *
     * @param show 是否是显示或取消
     */
    private void animateFade(boolean show, EditText editText, View rootView) {
        // Returns when show() has not yet built the views.
        if (editText == null || rootView == null) {
            return;
        }
        if (System.currentTimeMillis() - lastToggleTime < CLICK_INTERVAL_MS) {
            return;
        }
        lastToggleTime = System.currentTimeMillis();
        // Both directions last 100 ms on an accelerate-decelerate curve; only the start and end
        // values and the update callback differ.
        if (show) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
            valueAnimator.setDuration(100);
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.addUpdateListener(animation -> updateShowAnimation(rootView, editText, animation));
            valueAnimator.start();
        } else {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0f);
            valueAnimator.setDuration(100);
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.addUpdateListener(animation -> updateDismissAnimation(rootView, animation));
            valueAnimator.start();
        }

    }
}
