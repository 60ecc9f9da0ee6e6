package com.soldaren.wallpaper.ad.rewardad;

import com.melnodex.componentbase.template.config.OnRewardVerifyListener;

/**
 * 金币任务激励视频的监听器：记录实际展示的广告位id，关闭时据此结束页面
 */
public abstract class CoinRewardAdListener implements OnRewardVerifyListener {
    private String adPosId;

    public String getAdPosId() {
        return adPosId;
    }

    public void setAdPosId(String adPosId) {
        this.adPosId = adPosId;
    }
}
