/*
 * Load-more footer for topic lists that gives the base LoadMoreView its layout and loading, end
 * and fail view ids, and adds a "more topics" button whose clicks go to an optional listener.
 */
package com.soldaren.wallpaper.ui.topic;

import android.view.View;

import com.soldaren.common.ui.adapter.LoadMoreView;
import com.soldaren.wallpaper.R;

public class TopicLoadMoreView extends LoadMoreView {

    private OnTopicBtnClickListener topicBtnClickListener = null;

    public void setOnTopicBtnClickListener(OnTopicBtnClickListener listener) {
        topicBtnClickListener = listener;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.common_load_more_loading_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.common_load_more_end_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.common_load_more_fail_view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.wallpaperdd_topic_load_more_view;
    }

    @Override protected void initView(View view) {
        // Called once the footer layout exists; the base setup runs first, then the button is
        // hooked.
        super.initView(view);

        view.findViewById(R.id.more_topic_tv).setOnClickListener(this::onMoreTopicClick);
    }

    private void onMoreTopicClick(View view) {
        // With no listener set, clicks on the button do nothing.
        if (topicBtnClickListener != null) {
            topicBtnClickListener.onClick();
        }
    }

    public interface OnTopicBtnClickListener {
        void onClick();
    }
}
