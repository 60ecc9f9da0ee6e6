/*
 * Binds a three-column grid of video items, sizing each thumbnail by a fixed aspect ratio. The
 * item whose data id matches the video SlideVideoComponent is recording gets a progress overlay.
 * The full bind keeps that item's progress view, and updateProgress, called from outside, pushes
 * the latest recording progress into it. A PAYLOADS_ITEM_DECORATION payload skips rebinding
 * entirely.
 */
package com.soldaren.wallpaper.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnodex.componentbase.slidevideo.SlideVideoComponent;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.DownloadProgressView;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.UserMadeList;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ImageLoaderUtils;

import java.util.List;

/**
 * description ：专门用于显示我的视频界面正在生产与生产完毕的视频列表
 */
public class UserMadeAdapter extends CommonAdapter<BaseData> {
    // 载荷：仅更新点就好了
    public static final String PAYLOADS_ITEM_DECORATION = "payloads_item_decoration";

    /**
     * Progress view of the last bound item that matched the recording data id; updateProgress
     * writes to it.
     */
    private DownloadProgressView progressView;
    private OnDeleteClickListener deleteClickListener;

    public UserMadeAdapter(Activity ctx, UserMadeList mList) {
        super(ctx, mList, R.layout.wallpaperdd_item_user_slide);
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        deleteClickListener = listener;
    }

    /**
     * 更新进度条信息
     */
    public void updateProgress() {
        // Progress is recorded time over total time, scaled to 0–100 (15 of 60 gives 25); it is
        // skipped while the total is 0.
        if (progressView != null && SlideVideoComponent.Ins.service().isRecording()) {
            if (SlideVideoComponent.Ins.service().getRecordAllTime() != 0) {
                progressView.setProgress(((float) SlideVideoComponent.Ins.service().getRecordProgress()) * 100  /  SlideVideoComponent.Ins.service().getRecordAllTime());
            }
        }
    }

    @Override
    protected void convert(ViewHolder holder, BaseData item, int position, List<Object> payloads) {
        // When the first payload equals the decoration constant, the views are left untouched;
        // other payloads go through the full bind.
        if (payloads != null && payloads.size() > 0 && payloads.get(0).equals(PAYLOADS_ITEM_DECORATION)) {
            return;
        }

        // 调用父类的 convert 方法进行视图绑定，因为父类的 convert 方法真正进行了视图绑定
        super.convert(holder, item, position, payloads);
    }

    @Override
    protected void convert(final ViewHolder holder, final BaseData item, final int position) {
        if (!(item instanceof VideoData)) {
            return;
        }
        final VideoData videoData = (VideoData) item;
        holder.setVisible(R.id.delete_iv, true).setOnClickListener(R.id.delete_iv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteClickListener != null) {
                    // Reports the holder's layout position read at tap time, not the position
                    // captured at bind time.
                    deleteClickListener.onDeleteClick(holder.getLayoutPosition());
                }
            }
        });
        ImageView previewImg = holder.getView(R.id.pic_iv);

        ViewGroup.LayoutParams params = previewImg.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // 一行三列
        int column = 3;
        // One dp per gap between the three columns, two gaps in all.
        int padding = CommonUtils.dip2px(1.0F) * (column - 1);

        // 宽高比 0.656
        int totalWidth = ScreenUtils.getScreenWidth();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Height is column width divided by 0.656; with a 1080 px screen and 3 px per dp,
        // (1080-6)/3 = 358, and 358/0.656 gives 545 px.
        params.height = (int) ((totalWidth - padding) / column / 0.656F);
        previewImg.setLayoutParams(params);

        ImageLoaderUtils.displayListImage(videoData.thumb_url, previewImg);

        // Only the item whose data id equals the recording id shows the overlay; every other item
        // hides it, which also clears a recycled holder.
        if (SlideVideoComponent.Ins.service().isRecording() && videoData.getDataid() == SlideVideoComponent.Ins.service().getRecordDataid()) {
            // 如果是正在录制的视频
            holder.setVisible(R.id.download_layer_fl, true);
            progressView = holder.getView(R.id.progress_pw);
            if (SlideVideoComponent.Ins.service().getRecordAllTime() != 0) {
                progressView.setProgress(((float) SlideVideoComponent.Ins.service().getRecordProgress()) * 100  /  SlideVideoComponent.Ins.service().getRecordAllTime());
            }
        } else {
            holder.setVisible(R.id.download_layer_fl, false);
        }
    }

    public interface OnDeleteClickListener {
        /**
         * 删除监听回调
         * @param position 删除的下标
         */
        void onDeleteClick(int position);
    }
}
