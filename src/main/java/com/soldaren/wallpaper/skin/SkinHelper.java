package com.soldaren.wallpaper.skin;

import android.app.Activity;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.skin.SkinDownloadTask;
import com.soldaren.common.skin.SkinManager;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.model.coin.OrderData;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

/**
 * 主题皮肤：应用用户正在使用的皮肤、切换到已购买的皮肤、恢复默认皮肤
 */
public class SkinHelper {

    private SkinHelper() {
    }

    /**
     * 下载（已下载过的直接解析）并应用订单对应的皮肤包
     */
    private static void applySkin(OrderData themeData, boolean showToast) {
        if (themeData == null || StringUtils.isEmpty(themeData.getContent())) {
            return;
        }
        UmengEvent.logLoadThemeSkin(themeData.getGoodsId(), themeData.getName());
        SkinDownloadTask task = new SkinDownloadTask(themeData.getContent(), themeData.getGoodsId());
        task.setDownloadListener(new SkinDownloadLogListener(showToast));
        task.start();
    }

    /**
     * 加载当前用户正在使用的皮肤；没有登录或没有使用皮肤时恢复默认皮肤
     *
     * @param showToast 加载失败时是否提示
     */
    public static void loadSkin(boolean showToast) {
        OrderData themeData = WallpaperLoginUtils.getInstance().getWearThemeData();
        if (themeData == null) {
            SkinManager.getInstance().restoreToDefaultSkin();
            return;
        }
        applySkin(themeData, showToast);
    }

    /**
     * 使用已购买的皮肤：先告诉服务器穿戴，成功后下载并应用
     */
    public static void loadSkin(Activity activity, String orderId) {
        if (StringUtils.isEmpty(orderId)) {
            return;
        }
        AppDepend.Ins.provideDataManager().wearDecoration(orderId, false).enqueue(new HttpCallback<String>() {
            @Override
            public void onSuccess(ApiResponse<String> response) {
                OrderData orderData = GsonUtils.jsonToBean(response.getData(), OrderData.class);
                if (orderData != null && !ActivityUtils.isDestroy(activity)) {
                    applySkin(orderData, true);
                }
            }

            @Override
            public void onFail(String errMsg, int code) {
                ToastUtils.showShort(StringUtils.isEmpty(errMsg) ? "皮肤使用失败" : errMsg);
            }
        });
    }

    /**
     * 恢复默认皮肤：取消服务器上的皮肤穿戴，并切回默认皮肤
     */
    public static void restoreToDefaultSkin() {
        SkinManager.getInstance().restoreToDefaultSkin();
        if (WallpaperLoginUtils.getInstance().getWearThemeData() == null) {
            return;
        }
        AppDepend.Ins.provideDataManager().cancelDecoration(String.valueOf(GoodsData.TYPE_SKIN))
                .enqueue(new HttpCallback<String>() {
                    @Override
                    public void onSuccess(ApiResponse<String> response) {
                    }

                    @Override
                    public void onFail(String errMsg, int code) {
                        ToastUtils.showShort(StringUtils.isEmpty(errMsg) ? "恢复默认皮肤失败" : errMsg);
                    }
                });
    }
}
