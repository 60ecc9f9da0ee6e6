package com.soldaren.wallpaper.model.promotions;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A task of an activity: its steps (operates; with relation "or" one step is enough, otherwise
 * all are needed, achievedCount of them are done), its rewards, and whether it is achieved and
 * the reward collected (got). An extra-reward task only shows its state.
 */
public class PromotionsTaskData {
    @SerializedName("id")
    private int id;

    @SerializedName("title")
    private String title;

    @SerializedName("desp")
    private String desp;

    @SerializedName("relation")
    private String relation;

    @SerializedName("achieved_count")
    private int achievedCount;

    @SerializedName("is_achieved")
    private boolean achieved;

    @SerializedName("is_got")
    private boolean got;

    @SerializedName("extra_reward")
    private boolean extraReward;

    @SerializedName("operates")
    private List<PromotionsOperateData> operates;

    @SerializedName("reward_list")
    private List<PromotionsRewardData> rewardList;

    // 单步骤任务绑定时从其步骤复制
    private transient int action;
    private transient String actionContent;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesp() {
        return desp;
    }

    public String getRelation() {
        return relation;
    }

    public int getAchievedCount() {
        return achievedCount;
    }

    public boolean isAchieved() {
        return achieved;
    }

    public boolean isGot() {
        return got;
    }

    public boolean isExtraReward() {
        return extraReward;
    }

    public List<PromotionsOperateData> getOperates() {
        return operates;
    }

    public List<PromotionsRewardData> getRewardList() {
        return rewardList;
    }

    public int getAction() {
        return action;
    }

    public String getActionContent() {
        return actionContent;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setActionContent(String actionContent) {
        this.actionContent = actionContent;
    }
}
