/*
 * Saves and reads a circle's background as JSON through the data manager, keyed by group id. The
 * int overload stores type 0 with a drawable id as text; the String overload stores type 1 with a
 * link. Both then send event_group_bg_change and show a toast. getCirclesBgData parses the stored
 * JSON back.
 */
package com.soldaren.wallpaper.ui.circles;

import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.circles.CirclesBgData;

/**
 * @desc : 圈子背景设置帮助类
 */
public class CirclesBgHelper {

    /**
     * 获取圈子背景地址
     *
     * @param groupId 群组id
     * @return 圈子背景
     */
    public static CirclesBgData getCirclesBgData(String groupId) {
        // Returns null for an empty id or when nothing is stored for it.
        if (StringUtils.isEmpty(groupId)) {
            return null;
        }
        String dataJson = AppDepend.Ins.provideDataManager().getCirclesBgPath(groupId);
        if (!StringUtils.isEmpty(dataJson)) {
            return GsonUtils.jsonToBean(dataJson, CirclesBgData.class);
        }

        return null;
    }


    /**
     * 设置默认背景
     *
     * @param groupId 群组id
     * @param resId   资源 id
     */
    public static void setCirclesBg(String groupId, int resId) {
        // The resource id is stored as decimal text, for example CirclesBgData(0, "42") for resId
        // 42.
        String json = GsonUtils.toJsonString(new CirclesBgData(0, String.valueOf(resId)));
        AppDepend.Ins.provideDataManager().setCirclesBgPath(groupId, json);
        EventManager.getInstance().sendEvent("event_group_bg_change");
        ToastUtils.showShort("设置成功");
    }

    /**
     * 设置收藏/本地背景
     *
     * @param groupId 群组id
     * @param res     资源
     */
    public static void setCirclesBg(String groupId, String res) {
        // An empty res is ignored: nothing is saved, and no event or toast follows.
        if (StringUtils.isEmpty(res)) {
            return;
        }

        String json = GsonUtils.toJsonString(new CirclesBgData(1, res));
        AppDepend.Ins.provideDataManager().setCirclesBgPath(groupId, json);
        EventManager.getInstance().sendEvent("event_group_bg_change");
        ToastUtils.showShort("设置成功");
    }
}
