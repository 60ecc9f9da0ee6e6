/*
 * A single-item footer placed mid-page that lets the user expand a partly shown list, fetch more
 * entries, retry after a failure or collapse the list back. The current state lives in status.
 * Taps go through onMoreClick, which consults an OnLoadMoreListener, and the listener reports back
 * through loadMoreComplete or loadMoreFail. Each status is drawn into the most recently bound
 * ViewHolder, and the stored status is replayed whenever the item is rebound.
 */
package com.soldaren.wallpaper.view.vlayout;

import android.app.Activity;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.vlayout.VLayoutDelegateAdapter;
import com.soldaren.wallpaper.R;

public class VLayoutMiddleLoadMoreAdapter extends VLayoutDelegateAdapter {
    // 没有更多数据
    public static final int STATUS_NO_MORE = 0x1;
    // 有更多条目，可以执行展开
    public static final int STATUS_EXPAND_MORE = 0x2;
    // 加载中状态
    public static final int STATUS_LOADING = 0x3;
    // 加载失败
    public static final int STATUS_FAIL = 0x4;
    // 列表已展开，可以执行收起
    public static final int STATUS_COLLAPSE = 0x5;

    /**
     * Starts as STATUS_NO_MORE, so taps are ignored until a caller sets another status.
     */
    private int status = STATUS_NO_MORE;
    //是否正在加载
    private boolean loading = false;
    private OnLoadMoreListener loadMoreListener;

    /**
     * Last holder passed to onBindViewHolder; while it is null, status changes are only stored.
     */
    private ViewHolder viewHolder;

    public VLayoutMiddleLoadMoreAdapter(Activity activity, int offset) {
        super(activity, new LinearLayoutHelper(), R.layout.wallpaperdd_middle_load_more_view, 1, offset);
    }

    private void onMoreClick(View view) {
        // Taps do nothing when there is nothing to load or a request is already running.
        if (status == STATUS_NO_MORE || status == STATUS_LOADING) {
            return;
        }
        // A missing listener or a refresh in progress also blocks the tap, so this footer does not
        // start a fetch during a refresh.
        if (loadMoreListener == null || loadMoreListener.isRefreshing()) {
            return;
        }
        // In the collapsed state a tap switches the footer back to STATUS_EXPAND_MORE before
        // asking the listener to shrink the list, so the next tap expands again.
        if (status == STATUS_COLLAPSE) {
            setLoadMoreStatus(STATUS_EXPAND_MORE);
            loadMoreListener.collapseList();
        } else {
            // canLoadMore may reveal rows that were already loaded and return false; the tap is
            // then consumed without a request, and any status change is left to the listener.
            if (status == STATUS_EXPAND_MORE && !loadMoreListener.canLoadMore()) {
                return;
            }
            if (status == STATUS_FAIL || status == STATUS_EXPAND_MORE) {
                loading = true;
                setLoadMoreStatus(STATUS_LOADING);
                loadMoreListener.onLoadMoreRequested();
            }
        }
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Picks STATUS_EXPAND_MORE when more pages remain and STATUS_COLLAPSE at the end; with no
     * bound holder only the loading flag is cleared and status keeps its value.
     */
    public void loadMoreComplete(boolean hasMore) {
        loading = false;
        if (viewHolder != null) {
            if (hasMore) {
                setLoadMoreStatus(STATUS_EXPAND_MORE);
            } else {
                setLoadMoreStatus(STATUS_COLLAPSE);
            }
        }
    }

    public void loadMoreFail() {
        loading = false;
        setLoadMoreStatus(STATUS_FAIL);
    }

    public void release() {
        if (loadMoreListener != null) {
            loadMoreListener.release();
            loadMoreListener = null;
        }
    }

    /**
     * The status is stored even without a bound holder so onBindViewHolder can apply it later; an
     * unknown value is stored but leaves the view unchanged.
     */
    public void setLoadMoreStatus(int status) {
        this.status = status;
        if (viewHolder == null) {
            return;
        }
        switch (status) {
            case STATUS_NO_MORE:
                viewHolder.setText(R.id.more_tv, "暂无更多");
                viewHolder.setTextColor(R.id.more_tv, ContextCompat.getColor(mActivity, R.color.wallpaperdd_text_black_3_color));
                viewHolder.setVisible(R.id.more_iv, true);
                viewHolder.setImageResource(R.id.more_iv, R.drawable.common_icon_more_unexpend_black);
                break;

            case STATUS_EXPAND_MORE:
                viewHolder.setText(R.id.more_tv, "查看更多");
                viewHolder.setTextColor(R.id.more_tv, ContextCompat.getColor(mActivity, R.color.wallpaperdd_theme_color));
                viewHolder.setVisible(R.id.more_iv, true);
                viewHolder.setImageResource(R.id.more_iv, R.drawable.common_icon_more_expend_theme);
                break;

            case STATUS_LOADING:
                viewHolder.setText(R.id.more_tv, "正在加载中...");
                viewHolder.setTextColor(R.id.more_tv, ContextCompat.getColor(mActivity, R.color.wallpaperdd_text_black_3_color));
                viewHolder.setVisible(R.id.more_iv, false);
                break;

            case STATUS_FAIL:
                viewHolder.setText(R.id.more_tv, "加载失败，点击重试");
                viewHolder.setTextColor(R.id.more_tv, ContextCompat.getColor(mActivity, R.color.wallpaperdd_text_black_3_color));
                viewHolder.setVisible(R.id.more_iv, false);
                break;
            case STATUS_COLLAPSE:
                viewHolder.setText(R.id.more_tv, "收起列表");
                viewHolder.setTextColor(R.id.more_tv, ContextCompat.getColor(mActivity, R.color.wallpaperdd_text_black_3_color));
                viewHolder.setVisible(R.id.more_iv, true);
                viewHolder.setImageResource(R.id.more_iv, R.drawable.common_icon_more_unexpend_black);
                break;
            default:
                break;
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        viewHolder = holder;
        // Each bind reattaches the click handler and redraws the stored status on the new holder.
        viewHolder.setOnClickListener(R.id.more_btn_ll, v -> onMoreClick(v));
        setLoadMoreStatus(status);
    }

    public interface OnLoadMoreListener {
        void onLoadMoreRequested();
        void collapseList();
        boolean isRefreshing();
        boolean canLoadMore();
        void release();
    }
}
