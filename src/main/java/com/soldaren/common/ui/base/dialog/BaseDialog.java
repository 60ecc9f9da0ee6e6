/*
 * Abstract Dialog that builds its content in onCreate and skips show and dismiss when the host
 * activity is gone. onCreate inflates the subclass layout, sets it as content, optionally makes
 * the status bar transparent, then runs initWindow, initView and initListener in that order.
 * show() and dismiss() return without acting when ActivityUtils.isDestroy reports the stored
 * activity, and they print and swallow any exception from the framework call.
 */
package com.soldaren.common.ui.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.soldaren.common.R;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.StatusBarUtils;

/**
 * 基础的Dialog
 */
public abstract class BaseDialog extends Dialog {

    protected Activity mActivity;

    protected View mRootView;

    public BaseDialog(@NonNull Context context) {
        this(context, R.style.Common_Dialog);
    }

    /**
     * The context is cast straight to Activity, so it must be an Activity instance or construction
     * throws ClassCastException.
     */
    public BaseDialog(@NonNull Context context, int theme) {
        super(context, theme);
        mActivity = (Activity) context;
    }

    protected abstract int getLayoutId();

    protected abstract void initListener();

    protected abstract void initView();

    protected boolean isTransparentStatusBar() {
        return true;
    }

    @Override
    public void dismiss() {
        if (ActivityUtils.isDestroy(mActivity)) {
            return;
        }
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void initWindow() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRootView = View.inflate(getContext(), getLayoutId(), null);
        setContentView(mRootView);
        if (isTransparentStatusBar()) {
            StatusBarUtils.setTransparentForWindow(getWindow());
        }
        initWindow();
        initView();
        initListener();
    }

    @Override
    public void show() {
        if (ActivityUtils.isDestroy(mActivity)) {
            return;
        }
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
