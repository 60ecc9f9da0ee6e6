package com.soldaren.wallpaper.ui.detail;

import android.content.Context;

import com.soldaren.wallpaper.ui.detail.controller.BaseViewController;
import com.soldaren.wallpaper.ui.detail.controller.CirclesViewController;
import com.soldaren.wallpaper.ui.detail.controller.GoodsViewController;
import com.soldaren.wallpaper.ui.detail.controller.OriginalViewController;
import com.soldaren.wallpaper.ui.detail.controller.RightViewController;
import com.soldaren.wallpaper.ui.detail.controller.SetWpViewController;
import com.soldaren.wallpaper.ui.detail.controller.TitleViewController;
import com.soldaren.wallpaper.ui.detail.controller.UploadViewController;
import com.soldaren.wallpaper.ui.detail.listener.IWpDetailViewListener;

/**
 * 创建详情页各区域的 view controller
 */
public class WpDetailViewFactory {

    public static BaseViewController getTitleViewController(Context context, WpDetailViewMode viewMode, IWpDetailViewListener listener) {
        return new TitleViewController(context, viewMode, listener);
    }

    public static BaseViewController getRightViewController(Context context, WpDetailViewMode viewMode, IWpDetailViewListener listener) {
        return new RightViewController(context, viewMode, listener);
    }

    public static BaseViewController getGoodsViewController(Context context, WpDetailViewMode viewMode, IWpDetailViewListener listener) {
        return new GoodsViewController(context, viewMode, listener);
    }

    public static BaseViewController getCirclesViewController(Context context, WpDetailViewMode viewMode, IWpDetailViewListener listener) {
        return new CirclesViewController(context, viewMode, listener);
    }

    public static BaseViewController getSetWpViewController(Context context, WpDetailViewMode viewMode, IWpDetailViewListener listener) {
        return new SetWpViewController(context, viewMode, listener);
    }

    public static BaseViewController getUploadViewController(Context context, WpDetailViewMode viewMode, IWpDetailViewListener listener) {
        return new UploadViewController(context, viewMode, listener);
    }

    public static OriginalViewController getOriginViewController(Context context, WpDetailViewMode viewMode, IWpDetailViewListener listener) {
        return new OriginalViewController(context, viewMode, listener);
    }
}
