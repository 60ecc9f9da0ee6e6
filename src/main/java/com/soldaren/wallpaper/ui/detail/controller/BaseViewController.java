package com.soldaren.wallpaper.ui.detail.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.wallpaper.manager.CollectManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.detail.WpDetailController;
import com.soldaren.wallpaper.ui.detail.WpDetailViewMode;
import com.soldaren.wallpaper.ui.detail.listener.IWpDetailViewListener;
import com.soldaren.wallpaper.video.wallpaper.SetWallpaperController;

/**
 * 详情页中一组 view 的控制基类。WpDetailController 依次调用 initView、initListener，
 * 页面切换时调用 pageChange、updateView，事件和 Activity 结果也由它转发过来。
 */
public abstract class BaseViewController {

    protected Activity mActivity;
    protected WpDetailViewMode mViewMode;
    protected IWpDetailViewListener mViewListener;

    public BaseViewController(Context context, WpDetailViewMode viewMode, IWpDetailViewListener viewListener) {
        mActivity = ActivityUtils.getActivityByContext(context);
        mViewMode = viewMode;
        mViewListener = viewListener;
    }

    public abstract void initView(View rootView);

    public abstract void initListener();

    public abstract void pageChange(WpDetailController.PageMode pageMode);

    public abstract void setVisible(boolean visible);

    public abstract void updateView();

    public abstract void onDestroy();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void update(Observable observable, EventInfo eventInfo) {
    }

    protected SetWallpaperController getSetWallpaperController() {
        return mViewListener != null ? mViewListener.getSetWallpaperController() : null;
    }

    protected boolean isVideoData() {
        return mViewListener != null && mViewListener.isVideoData();
    }

    protected boolean isImageData() {
        return mViewListener != null && mViewListener.isImageData();
    }

    public boolean isShowOtherView() {
        return mViewListener != null && mViewListener.isShowOtherView();
    }

    protected boolean isOriginal() {
        return mViewListener != null && mViewListener.isOriginal();
    }

    protected WpDetailController.PageMode getPageMode() {
        return mViewListener != null ? mViewListener.getCurPageMode() : WpDetailController.PageMode.MODE_NORMAL;
    }

    protected int getResId() {
        return mViewListener != null ? mViewListener.getResId() : 0;
    }

    protected int getUserId() {
        return mViewListener != null ? mViewListener.getUserId() : 0;
    }

    /**
     * 设置、下载过的资源加入收藏列表
     */
    protected void addCollectList(BaseData data) {
        if (data instanceof VideoData) {
            CollectManager.VIDEO.add(data, true);
        } else if (data instanceof WallpaperData) {
            CollectManager.PIC.add(data, true);
        }
    }

    /**
     * 显示或隐藏（INVISIBLE，保留位置）
     */
    protected void setVisible(View view, boolean visible) {
        if (view == null) {
            return;
        }
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * 显示或隐藏（GONE，不占位置）
     */
    protected void setGone(View view, boolean visible) {
        if (view == null) {
            return;
        }
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    protected void setClickEnable(View view, float alpha, boolean clickable) {
        if (view == null) {
            return;
        }
        view.setAlpha(alpha);
        view.setClickable(clickable);
        view.setEnabled(clickable);
    }
}
