package com.soldaren.wallpaper.ui.detail.controller;

import android.content.Context;
import android.view.View;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ui.detail.WpDetailController;
import com.soldaren.wallpaper.ui.detail.WpDetailViewMode;
import com.soldaren.wallpaper.ui.detail.listener.IWpDetailViewListener;
import com.soldaren.wallpaper.ui.detail.view.WpDetailCirclesView;

/**
 * 详情页的圈子入口：显示当前资源关联的第一个圈子。
 */
public class CirclesViewController extends BaseViewController {

    private WpDetailCirclesView circlesView;

    public CirclesViewController(Context context, WpDetailViewMode viewMode, IWpDetailViewListener viewListener) {
        super(context, viewMode, viewListener);
    }

    @Override
    public void initView(View rootView) {
        circlesView = rootView.findViewById(R.id.circles_view);
    }

    @Override
    public void initListener() {
    }

    @Override
    public void pageChange(WpDetailController.PageMode pageMode) {
        setVisible(pageMode == WpDetailController.PageMode.MODE_NORMAL);
    }

    @Override
    public void setVisible(boolean visible) {
        setVisible(circlesView, visible && getResId() > 0);
    }

    @Override
    public void updateView() {
        if (circlesView == null || mViewMode == null) {
            return;
        }
        circlesView.covert(mViewMode.circlesTags);
    }

    @Override
    public void onDestroy() {
    }
}
