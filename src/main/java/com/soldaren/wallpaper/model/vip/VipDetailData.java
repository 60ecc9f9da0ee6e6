package com.soldaren.wallpaper.model.vip;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The VIP page: the user's VIP state, the offers (pay_data) and the rights a VIP gets.
 */
public class VipDetailData {
    @SerializedName("vip_info")
    private VipInfoData vipInfo;

    @SerializedName("pay_data")
    private List<VipPayData> payData;

    @SerializedName("reward_data")
    private List<VipRightData> rewardData;

    public VipInfoData getVipInfo() {
        return vipInfo;
    }

    public List<VipPayData> getPayData() {
        return payData;
    }

    public List<VipRightData> getRewardData() {
        return rewardData;
    }
}
