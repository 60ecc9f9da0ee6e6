package com.soldaren.wallpaper.model.promotions;

import com.google.gson.annotations.SerializedName;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.wallpaper.model.coin.LogCoinData;
import com.soldaren.wallpaper.model.level.LogTaskData;
import com.soldaren.wallpaper.model.medal.MedalData;
import com.soldaren.wallpaper.utils.ConvertUtils;

/**
 * One reward the user collected from an activity. content is read by parserContent according to
 * type: "medal" a MedalData, "exp" the experience gained (as a task result), "coin" the coins
 * gained and the new balance, "batch_set_ad" the new count of batch-set ad-free uses.
 */
public class PromotionsRewardResultData {
    @SerializedName("type")
    private String type;

    @SerializedName("content")
    private String content;

    private transient MedalData medalData;
    private transient LogTaskData levelData;
    private transient LogCoinData coinData;
    private transient int batchSetAdTimes;

    public void parserContent() {
        medalData = null;
        levelData = null;
        coinData = null;
        batchSetAdTimes = 0;
        if (type == null || content == null) {
            return;
        }
        switch (type) {
            case "medal":
                medalData = GsonUtils.jsonToBean(content, MedalData.class);
                break;
            case "exp":
                levelData = GsonUtils.jsonToBean(content, LogTaskData.class);
                break;
            case "coin":
                coinData = GsonUtils.jsonToBean(content, LogCoinData.class);
                break;
            case "batch_set_ad":
                batchSetAdTimes = ConvertUtils.convertToInt(content, 0);
                break;
            default:
                break;
        }
    }

    public String getType() {
        return type;
    }

    public MedalData getMedalData() {
        return medalData;
    }

    public LogTaskData getLevelData() {
        return levelData;
    }

    public LogCoinData getCoinData() {
        return coinData;
    }

    public int getBatchSetAdTimes() {
        return batchSetAdTimes;
    }
}
