package com.soldaren.wallpaper.ui.detail.controller;

import android.content.Context;

import com.soldaren.wallpaper.ui.detail.WpDetailController;
import com.soldaren.wallpaper.ui.detail.WpDetailViewMode;
import com.soldaren.wallpaper.ui.detail.listener.IWpDetailViewListener;

/**
 * Base of the WpDetail*ViewController set (bottom bar, right bar, origin unlock).
 */
public abstract class WpDetailBaseViewController extends BaseViewController {

    public WpDetailBaseViewController(Context context, WpDetailViewMode viewMode, IWpDetailViewListener viewListener) {
        super(context, viewMode, viewListener);
    }

    /**
     * 这一组 controller 只在普通页面显示，其它模式下隐藏
     */
    @Override
    public void pageChange(WpDetailController.PageMode pageMode) {
        setVisible(isShowOtherView());
    }
}
