/*
 * Switches a FrameLayout between loading, failed, empty and content views so that one is visible
 * at a time. The first child declared in XML becomes the content view. The other three are
 * inflated from layout resources the first time their state is requested and are then appended as
 * children. Every show method funnels into setPageState, which ignores repeats and sets the
 * visibility of each view that exists.
 */
package com.soldaren.common.ui.view;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.soldaren.common.R;

/**
 * 根据页面的加载状态来显示不同的view。包括四种状态：
 *
 * 加载中：显示加载中view；
 *
 * 加载失败：显示错误提示；
 *
 * 内容加载成功：显示第一个子view（正常内容）；如果数据为空，显示空view。
 *
 * 你可以在代码中通过setFailedClickListener方法设置错误view的点击事件。
 */
public class DLoadedView extends FrameLayout {

    /**
     * These states are only compared for equality. STATE_IDLE is the starting value and no public
     * method selects it, so the first show call always differs from it and is applied.
     */
    private final static int STATE_IDLE = 0;
    private final static int STATE_LOADING = 1;
    private final static int STATE_CONTENT = 2;
    private final static int STATE_FAILED = 3;
    private final static int STATE_EMPTY = 4;

    private Context context;

    private int pageState = STATE_IDLE;


    private View failedView = null;
    private View loadingView = null;
    private View emptyView = null;
    /**
     * Holds the first child found after XML inflation. It stays null when the view is built in
     * code without children, and then the content state shows no view.
     */
    private View contentView;

    private OnClickListener failedClickListener;

    public DLoadedView(@NonNull Context context) {
        this(context, null);
    }

    public DLoadedView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DLoadedView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * 切换页面状态，按需创建对应的view，并只显示当前状态对应的view
     *
     * @param pageState loading、content、failed 或 empty
     */
    private void setPageState(int pageState) {
        // A repeated call with the current state returns here, so visibility changed elsewhere is
        // not reset by showing the same state again.
        if (this.pageState == pageState) return;
        this.pageState = pageState;
        if (contentView != null) {
            if (pageState == STATE_CONTENT) {
                contentView.setVisibility(VISIBLE);
            } else {
                contentView.setVisibility(GONE);
            }
        }

        if (this.pageState == STATE_LOADING) {
            if (loadingView == null) {
                // Inflated with this view as parent but not attached, so the layout's own params
                // apply. addView then appends it after the content child, and FrameLayout draws it
                // on top.
                loadingView = LayoutInflater.from(context).inflate(R.layout.common_base_list_loading, this, false);
                addView(loadingView);
            }
        }
        if (loadingView != null) {
            if (pageState == STATE_LOADING) {
                loadingView.setVisibility(VISIBLE);
            } else {
                loadingView.setVisibility(GONE);
            }
        }

        if (this.pageState == STATE_FAILED) {
            if (failedView == null) {
                failedView = LayoutInflater.from(context).inflate(R.layout.common_list_failed_page, this, false);
                // The listener is read only here, at first inflation. A listener passed to
                // setFailedClickListener after the failed view exists is never applied to it.
                failedView.setOnClickListener(failedClickListener);
                addView(failedView);
            }
        }
        if (failedView != null) {
            if (pageState == STATE_FAILED) {
                failedView.setVisibility(VISIBLE);
            } else {
                failedView.setVisibility(GONE);
            }
        }

        if (this.pageState == STATE_EMPTY) {
            if (emptyView == null) {
                emptyView = LayoutInflater.from(context).inflate(R.layout.common_base_list_empty, this, false);
                addView(emptyView);
            }
        }
        if (emptyView != null) {
            if (pageState == STATE_EMPTY) {
                emptyView.setVisibility(VISIBLE);
            } else {
                emptyView.setVisibility(GONE);
            }
        }
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
            // Hidden so that nothing shows until the first show call picks a state.
            contentView.setVisibility(GONE);
        }
    }

    public void setFailedClickListener(OnClickListener failedClickListener) {
        this.failedClickListener = failedClickListener;
    }

    public void showContentView() {
        setPageState(STATE_CONTENT);
    }

    public void showEmptyView() {
        setPageState(STATE_EMPTY);
    }

    public void showFailedView() {
        setPageState(STATE_FAILED);
    }

    public void showLoadingView() {
        setPageState(STATE_LOADING);
    }

}
