package com.soldaren.wallpaper.utils;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.ui.view.DDTipToast;
import com.soldaren.wallpaper.di.AppDepend;

/**
 * 看完激励视频后提示获得的免费次数
 */
public class RewardToastUtils {

    /**
     * @param rewardType 奖励类型，见 DownRewardAd.RewardType
     * @param duration   提示时长（毫秒），不少于3000毫秒时使用长提示
     */
    public static void show(int rewardType, int duration) {
        int count = AppDepend.Ins.provideDataManager().getRewardSettingCount(rewardType);
        DDTipToast.Builder.getInstance(BaseApplication.getContext())
                .setIconType(DDTipToast.Builder.ICON_TYPE_SUCCESS)
                .setDurationType(duration >= 3000 ? DDTipToast.Builder.LENGTH_LONG : DDTipToast.Builder.LENGTH_SHORT)
                .setTipWord("已获得" + count + "次免费下载机会")
                .show();
    }
}
