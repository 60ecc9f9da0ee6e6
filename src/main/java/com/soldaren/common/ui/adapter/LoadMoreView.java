package com.soldaren.common.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The load-more row at the end of a list. Its layout holds three parts, shown one at a time by
 * status: loading (STATUS_LOADING), failed (STATUS_FAIL, tap to retry) and end of list
 * (STATUS_END). STATUS_DEFAULT (idle: no request running, the next bind may start one) shows none.
 */
public abstract class LoadMoreView {
    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;

    private int mLoadMoreStatus = STATUS_DEFAULT;
    private View mView;

    public abstract int getLayoutId();

    protected abstract int getLoadingViewId();

    protected abstract int getLoadFailViewId();

    protected abstract int getLoadEndViewId();

    /** Inflates the row, lets the subclass set it up, and shows the current status on it. */
    public View createView(Context context, ViewGroup parent) {
        mView = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        initView(mView);
        updateView();
        return mView;
    }

    /** Called once for each new row view. */
    protected void initView(View view) {
    }

    public void setLoadMoreStatus(int status) {
        mLoadMoreStatus = status;
        updateView();
    }

    public int getLoadMoreStatus() {
        return mLoadMoreStatus;
    }

    private void updateView() {
        if (mView == null) {
            return;
        }
        boolean loading = mLoadMoreStatus == STATUS_LOADING;
        setVisible(getLoadingViewId(), loading);
        setVisible(getLoadFailViewId(), mLoadMoreStatus == STATUS_FAIL);
        setVisible(getLoadEndViewId(), mLoadMoreStatus == STATUS_END);
    }

    private void setVisible(int id, boolean visible) {
        if (id == 0 || mView == null) {
            return;
        }
        View view = mView.findViewById(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
