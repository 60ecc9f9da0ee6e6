package com.soldaren.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘
 */
public class KeyboardUtils {

    /** Called when the soft keyboard opens or closes, with its height in px (0 when closed). */
    public interface OnKeyboardVisibilityListener {
        void onVisibilityChanged(boolean visible, int height);
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Shows the keyboard for the view; requestFocus gives the view focus first. */
    public static void showKeyboard(View view, boolean requestFocus) {
        if (view == null) {
            return;
        }
        if (requestFocus) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Watches the activity's content: the keyboard counts as shown when more than a quarter of the
     * root view is covered. The listener hears only changes.
     */
    public static void setVisibilityEventListener(Activity activity, final OnKeyboardVisibilityListener listener) {
        if (activity == null || listener == null) {
            return;
        }
        final View root = activity.findViewById(android.R.id.content);
        if (root == null) {
            return;
        }
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean wasVisible = false;
            private final Rect rect = new Rect();

            @Override
            public void onGlobalLayout() {
                root.getWindowVisibleDisplayFrame(rect);
                int rootHeight = root.getRootView().getHeight();
                int keyboardHeight = rootHeight - rect.bottom;
                boolean visible = keyboardHeight > rootHeight / 4;
                if (visible != wasVisible) {
                    wasVisible = visible;
                    listener.onVisibilityChanged(visible, visible ? keyboardHeight : 0);
                }
            }
        });
    }
}
