/*
 * Controls a tappable product entry on the wallpaper detail page: it shows the slogan of the view
 * mode's topic and, on tap, opens that topic's detail screen and logs a click event. initView must
 * run before initListener, because the listener is attached to the layout found there. The entry
 * is shown only in normal page mode, and only while isShowGoodsView holds.
 */
package com.soldaren.wallpaper.ui.detail.controller;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.detail.WpDetailController;
import com.soldaren.wallpaper.ui.detail.WpDetailViewMode;
import com.soldaren.wallpaper.ui.detail.listener.IWpDetailViewListener;
import com.soldaren.wallpaper.ui.topic.TopicConstant;
import com.soldaren.wallpaper.ui.topic.TopicDetailActivity;

import java.util.HashMap;

public class GoodsViewController extends BaseViewController {
    private View goodsLayout;
    private TextView goodsNameView;

    public GoodsViewController(Context context, WpDetailViewMode viewMode, IWpDetailViewListener viewListener) {
        super(context, viewMode, viewListener);
    }

    @Override
    public void initView(View rootView) {
        goodsLayout = rootView.findViewById(R.id.goods_ll);
        goodsNameView = rootView.findViewById(R.id.goods_name_tv);
    }

    @Override
    public void initListener() {
        goodsLayout.setOnClickListener(new GoodsClickListener());
    }

    @Override
    public void pageChange(WpDetailController.PageMode pageMode) {
        // Any page mode other than normal hides the entry.
        boolean normal = pageMode == WpDetailController.PageMode.MODE_NORMAL;
        setVisible(normal);
    }

    @Override
    public void setVisible(boolean visible) {
        // A request to show the entry is overridden when there is no topic or no positive resource
        // id.
        setVisible(goodsLayout, visible && isShowGoodsView());
    }

    @Override
    public void updateView() {
        if (mViewMode == null) {
            return;
        }
        // The slogan comes from topicData on the view mode; when that is absent, the previous text
        // is left unchanged.
        MediaData.TopicListBean topicData = mViewMode.topicData;
        if (topicData == null) {
            return;
        }
        if (goodsNameView != null) {
            goodsNameView.setText(topicData.getAd_slogan());
        }
    }

    @Override
    public void onDestroy() {

    }

    // 是否显示 商品入口
    protected boolean isShowGoodsView() {
        // All three conditions must hold; a resource id of zero or below hides the entry.
        return mViewMode != null && getResId() > 0 && mViewMode.topicData != null;
    }

    private class GoodsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Ignores taps on a hidden entry, as well as taps made before the current item is
            // known.
            if (mViewMode == null || mViewMode.mCurData == null || goodsLayout.getVisibility() != View.VISIBLE) {
                return;
            }

            // The topic opened is read from the current item's own topic_list, chosen by its image
            // or video type, rather than from mViewMode.topicData; any other item type stops here.
            MediaData.TopicListBean topicListBean = null;
            if (isImageData()) {
                topicListBean = ((WallpaperData) mViewMode.mCurData).topic_list;
            } else if (isVideoData()) {
                topicListBean = ((VideoData) mViewMode.mCurData).topic_list;
            }
            if (topicListBean == null) {
                return;
            }

            TopicDetailActivity.start(mActivity, topicListBean.getId(), topicListBean.getName(), TopicConstant.PAGE_SRC_DETAIL);
            // The event carries a fixed click flag plus the topic name and the id as a string.
            HashMap<String, String> map = new HashMap<>();
            map.put("click", "click");
            map.put("name", topicListBean.getName());
            map.put("id", String.valueOf(topicListBean.getId()));
            UmengEvent.logDetailGoodsCarClick(map);
        }
    }
}
