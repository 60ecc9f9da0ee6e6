/*
 * Binds the one-row header above each section of the combined search result. The title text and
 * the optional more link are chosen from the type given at construction. Types 3, 4 and 5 report
 * 103, 102 and 105 through SeeMoreListener, type 7 opens CirclesActivity directly, types 2 and 6
 * hide the link, and any other type leaves the title and link as inflated. The listener is
 * optional and set after construction, so a click that comes before it is set does nothing.
 */
package com.soldaren.wallpaper.ui.search.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.vlayout.VLayoutDelegateAdapter;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ui.circles.CirclesActivity;
import com.soldaren.wallpaper.utils.CommonUtils;

public class SearchComplexTitleAdapter extends VLayoutDelegateAdapter {
    private SeeMoreListener seeMoreListener;

    /**
     * Selects the case in onBindViewHolder and is fixed for the life of the adapter.
     */
    private final int titleType;
    private boolean hideDivider = false;

    public SearchComplexTitleAdapter(Activity activity, LayoutHelper helper, int offsetTotal,
                                     int type, boolean hideDivider) {
        super(activity, helper, R.layout.wallpaperdd_view_search_complex_type_title,
                1, offsetTotal);
        titleType = type;
        this.hideDivider = hideDivider;
    }

    private void onCirclesMoreClick(View view) {
        // Only the circles link is debounced. The listener-based links rely on whatever the caller
        // does.
        if (CommonUtils.isFastClick()) {
            return;
        }

        CirclesActivity.start(mActivity, false);
    }

    private void onVideoMoreClick(View view) {
        if (null != seeMoreListener) {
            seeMoreListener.onMoreClick(103);
        }
    }

    private void onWallpaperMoreClick(View view) {
        if (null != seeMoreListener) {
            seeMoreListener.onMoreClick(102);
        }
    }

    private void onUserMoreClick(View view) {
        if (null != seeMoreListener) {
            seeMoreListener.onMoreClick(105);
        }
    }

    public void setSeeMoreListener(SeeMoreListener seeMoreListener) {
        this.seeMoreListener = seeMoreListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        TextView titleTv = (TextView) holder.getView(R.id.title_tv);
        TextView moreTv = (TextView) holder.getView(R.id.more_tv);
        View moreView = holder.getView(R.id.more_view);

        // The divider visibility is set on every bind, so it does not depend on the view's
        // previous state.
        holder.getView(R.id.type_divider).setVisibility(hideDivider ? View.GONE : View.VISIBLE);

        switch (titleType) {
            case 2:
                titleTv.setText("精选专题");
                moreTv.setVisibility(View.GONE);
                // Clearing the listener removes any click handler left on a reused view while the
                // more text is hidden.
                moreView.setOnClickListener(null);
                break;
            case 3:
                titleTv.setText("视频");
                moreTv.setText("查看更多");
                moreTv.setVisibility(View.VISIBLE);
                moreView.setOnClickListener(this::onVideoMoreClick);
                break;
            case 4:
                titleTv.setText("壁纸");
                moreTv.setText("查看更多");
                moreTv.setVisibility(View.VISIBLE);
                moreView.setOnClickListener(this::onWallpaperMoreClick);
                break;
            case 5:
                titleTv.setText("用户");
                moreTv.setText("查看更多");
                moreTv.setVisibility(View.VISIBLE);
                moreView.setOnClickListener(this::onUserMoreClick);
                break;
            case 6:
                titleTv.setText("帖子");
                moreTv.setVisibility(View.GONE);
                moreView.setOnClickListener(null);
                break;
            case 7:
                titleTv.setText("相关圈子");
                moreTv.setText("全部圈子");
                moreTv.setVisibility(View.VISIBLE);
                moreView.setOnClickListener(this::onCirclesMoreClick);
                break;

            // Unknown types get no title text and no click change, while the divider is still set
            // above.
            default:
                break;
        }
    }


    /**
     * Receives the content type code for the section whose more link was tapped.
     */
    public interface SeeMoreListener {
        void onMoreClick(int contentType);
    }
}
