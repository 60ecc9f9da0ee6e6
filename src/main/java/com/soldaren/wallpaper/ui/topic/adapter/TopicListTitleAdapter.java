/*
 * Draws a section title whose text and batch-set button depend on titleType: 2 shows "视频" with
 * batch type 102, 3 shows "图片" with 101, and 4, 6 and any other value hide the button. Clicks on
 * that button go through onClick to the registered listener with the same type, after an analytics
 * log whose label depends on showTitleTopView.
 */
package com.soldaren.wallpaper.ui.topic.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.vlayout.VLayoutDelegateAdapter;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.video.batch.BatchSetButton;
import com.soldaren.wallpaper.video.batch.BatchSetWallpaperBtnListener;

public class TopicListTitleAdapter extends VLayoutDelegateAdapter implements View.OnClickListener {
    private final int titleType;
    private final boolean showTitleTopView;
    private BatchSetWallpaperBtnListener batchSetBtnListener;

    public TopicListTitleAdapter(Activity activity, int identifier, int titleType, boolean showTitleTopView) {
        super(activity, new LinearLayoutHelper(), R.layout.wallpaperdd_view_topic_type_title, 1, identifier);
        this.titleType = titleType;
        this.showTitleTopView = showTitleTopView;
    }

    @Override
    public void onClick(View v) {
        // Only the batch-set button uses this adapter as its click listener, and without a
        // listener the click is ignored.
        if (v.getId() == R.id.batchSetButton) {
            if (batchSetBtnListener != null) {
                if (titleType == 2) {
                    logBatchSetClick();
                    batchSetBtnListener.onBatchSetWallpaper(102);
                } else if (titleType == 3) {
                    logBatchSetClick();
                    batchSetBtnListener.onBatchSetWallpaper(101);
                }
            }
        }
    }

    public void setOnBatchSetWallpaperListener(BatchSetWallpaperBtnListener listener) {
        batchSetBtnListener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        final TextView titleTv = (TextView) holder.getView(R.id.title_tv);

        // Also decides the analytics label in logBatchSetClick.
        holder.setVisible(R.id.title_top_view, showTitleTopView);

        switch (titleType) {
            case 2:
                titleTv.setText("视频");
                bindBatchSetButton(holder, 102);
                break;

            case 3:
                titleTv.setText("图片");
                bindBatchSetButton(holder, 101);
                break;

            case 4:
                titleTv.setText("周边商品");
                holder.setVisible(R.id.batchSetButton, false);
                break;

            case 6:
                titleTv.setText("相关圈子");
                holder.setVisible(R.id.batchSetButton, false);
                break;

            // Unknown types keep whatever title text the layout already had.
            default:
                holder.setVisible(R.id.batchSetButton, false);
                break;
        }
    }

    private void bindBatchSetButton(ViewHolder holder, int batchSetType) {
        holder.setVisible(R.id.batchSetButton, true);
        // The listener is set on every bind, so a recycled view always points at this adapter.
        holder.setOnClickListener(R.id.batchSetButton, this);
        if (batchSetBtnListener != null) {
            BatchSetButton setButton = (BatchSetButton) holder.getView(R.id.batchSetButton);
            // The button shows as active when the listener's current batch type equals this
            // section's type; with no listener at bind time it keeps its old state.
            setButton.switchState(batchSetBtnListener.getBatchSetType() == batchSetType);
        }
    }

    private void logBatchSetClick() {
        // "专题" is logged when the top view shows and "首页专题" otherwise.
        if (showTitleTopView) {
            UmengEvent.logBatchSetBtnClick("专题");
        } else {
            UmengEvent.logBatchSetBtnClick("首页专题");
        }
    }
}
