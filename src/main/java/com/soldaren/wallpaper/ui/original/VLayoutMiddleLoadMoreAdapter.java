/*
 * Drives a tappable footer row, placed with a LinearLayoutHelper, whose label and icon reflect one
 * of five load-more statuses. The status lives in loadMoreStatus and is drawn onto the last bound
 * ViewHolder, so a status set before any bind is shown once onBindViewHolder reapplies it. A tap
 * moves from expand or fail to loading and asks the listener for more data, which the caller ends
 * with loadMoreComplete or loadMoreFail. A tap while collapse is shown asks the listener to
 * collapse the list instead.
 */
package com.soldaren.wallpaper.ui.original;

import android.app.Activity;
import androidx.core.content.ContextCompat;

import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.soldaren.common.ui.adapter.VLayoutDelegateAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.wallpaper.R;

public class VLayoutMiddleLoadMoreAdapter extends VLayoutDelegateAdapter {
    public static final int STATUS_NO_MORE = 1;
    public static final int STATUS_EXPAND_MORE = 2;
    public static final int STATUS_LOADING = 3;
    public static final int STATUS_FAIL = 4;
    public static final int STATUS_COLLAPSE = 5;


    public interface OnLoadMoreListener {
        boolean isRefreshing();

        boolean canLoadMore();

        void onLoadMoreRequested();

        void collapseList();
    }
    private OnLoadMoreListener loadMoreListener;
    /**
     * Starts as no-more, so taps are ignored until the caller sets another status.
     */
    private int loadMoreStatus = STATUS_NO_MORE;
    /**
     * True from a tap that requests data until loadMoreComplete or loadMoreFail clears it.
     */
    private boolean loading = false;
    /**
     * The last holder passed to onBindViewHolder; it is null until the first bind.
     */
    private ViewHolder holder;

    protected VLayoutMiddleLoadMoreAdapter(Activity context, int count) {
        super(context, new LinearLayoutHelper(), R.layout.wallpaperdd_middle_load_more_view, 1, count);
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadMoreComplete(boolean hasLoadedAll) {
        loading = false;
        // Before the first bind, only the loading flag is cleared and the status stays as it was,
        // whereas loadMoreFail records its status regardless. A true argument maps to expand-more
        // and false maps to collapse.
        if (holder != null) {
            if (hasLoadedAll) {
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

    public void setLoadMoreStatus(int status) {
        loadMoreStatus = status;
        if (holder == null) {
            return;
        }

        switch (loadMoreStatus) {
            case STATUS_NO_MORE:
                holder.setText(R.id.more_tv, "暂无更多");
                holder.setTextColor(R.id.more_tv, ContextCompat.getColor(mActivity, R.color.wallpaperdd_text_black_3_color));
                holder.setVisible(R.id.more_iv, true);
                holder.setImageResource(R.id.more_iv, R.drawable.wallpaperdd_icon_topic_more_unexpend);
                break;
            case STATUS_LOADING:
                holder.setText(R.id.more_tv, "正在加载中...");
                holder.setTextColor(R.id.more_tv, ContextCompat.getColor(mActivity, R.color.wallpaperdd_text_black_3_color));
                holder.setVisible(R.id.more_iv, false);
                break;
            case STATUS_FAIL:
                holder.setText(R.id.more_tv, "加载失败，点击重试");
                holder.setTextColor(R.id.more_tv, ContextCompat.getColor(mActivity, R.color.wallpaperdd_text_black_3_color));
                holder.setVisible(R.id.more_iv, false);
                break;
            case STATUS_EXPAND_MORE:
                holder.setText(R.id.more_tv, "查看更多");
                holder.setTextColor(R.id.more_tv, ContextCompat.getColor(mActivity, R.color.wallpaperdd_theme_color));
                holder.setVisible(R.id.more_iv, true);
                holder.setImageResource(R.id.more_iv, R.drawable.wallpaperdd_icon_topic_more_expend);
                break;
            case STATUS_COLLAPSE:
                holder.setText(R.id.more_tv, "收起列表");
                holder.setTextColor(R.id.more_tv, ContextCompat.getColor(mActivity, R.color.wallpaperdd_text_black_3_color));
                holder.setVisible(R.id.more_iv, true);
                holder.setImageResource(R.id.more_iv, R.drawable.wallpaperdd_icon_topic_more_unexpend);
                break;
            // Any other value is stored but leaves the views as they were.
            default:
                break;
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        this.holder = holder;
        // The listener is attached on every bind and reads loadMoreStatus at tap time, not the
        // status at bind time.
        this.holder.itemView.setOnClickListener(view -> {
            if (loadMoreStatus == STATUS_NO_MORE || loadMoreStatus == STATUS_LOADING) {
                return;
            }

            if (loadMoreListener == null || loadMoreListener.isRefreshing()) {
                return;
            }
            // Collapse is handled before canLoadMore is consulted: it switches the label back to
            // expand-more and hands off to collapseList without requesting data.
            if (loadMoreStatus == STATUS_COLLAPSE) {
                setLoadMoreStatus(STATUS_EXPAND_MORE);
                loadMoreListener.collapseList();
                return;
            }

            if (loadMoreStatus == STATUS_EXPAND_MORE && !loadMoreListener.canLoadMore()) {
                return;
            }

            // Switching to loading before calling the listener makes further taps return at the
            // first check, until the caller reports completion or failure.
            if (loadMoreStatus == STATUS_FAIL || loadMoreStatus == STATUS_EXPAND_MORE) {
                loading = true;
                setLoadMoreStatus(STATUS_LOADING);
                loadMoreListener.onLoadMoreRequested();
            }
        });
        // Reapplies the stored status to the newly bound views.
        setLoadMoreStatus(loadMoreStatus);
    }
}
