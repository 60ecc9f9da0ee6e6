package com.soldaren.wallpaper.model;

import com.google.gson.annotations.SerializedName;
import com.soldaren.wallpaper.model.level.LevelData;
import com.soldaren.wallpaper.model.vip.VipInfoData;

/**
 * A user on a contribution (popularity) ranking: who it is and the score.
 */
public class UserContributionData {
	private int suid;
	private String uname;
	private String pic;
	@SerializedName("head_pendant")
	private String headPendant;
	@SerializedName("lv_info")
	private LevelData levelData;
	@SerializedName("vip_info")
	private VipInfoData vipInfo;
	private String score;

	public int getSuid() {
		return suid;
	}

	public String getUname() {
		return uname;
	}

	public String getPic() {
		return pic;
	}

	public String getHeadPendant() {
		return headPendant;
	}

	public LevelData getLevelData() {
		return levelData;
	}

	public String getScore() {
		return score;
	}

	public boolean isVip() {
		return vipInfo != null && vipInfo.isVip();
	}
}
