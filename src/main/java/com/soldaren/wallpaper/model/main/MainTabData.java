package com.soldaren.wallpaper.model.main;

import com.google.gson.annotations.SerializedName;
import com.soldaren.common.utils.StringUtils;

/**
 * A tab of a home page as the server config describes it (tab_* config): the page kind (pgid),
 * the list it shows (listid), title and statistics name, whether it is selected first, and an
 * optional picture shown on the tab (topic_pic).
 */
public class MainTabData {
    @SerializedName("pgid")
    private int pgid;

    @SerializedName("listid")
    private int listid;

    @SerializedName("name")
    private String name;

    @SerializedName("statistics_name")
    private String statisticsName;

    @SerializedName("priority_pic")
    private boolean priorityPic;

    @SerializedName("default_selected")
    private boolean defaultSelected;

    @SerializedName("topic_pic")
    private TopicPicBean topicPic;

    public MainTabData() {
    }

    public MainTabData(int pgid, int listid, String name) {
        this.pgid = pgid;
        this.listid = listid;
        this.name = name;
    }

    public int getPgid() {
        return pgid;
    }

    public int getListid() {
        return listid;
    }

    public String getName() {
        return name;
    }

    /**
     * The title when no statistics name is configured.
     */
    public String getStatisticsName() {
        return StringUtils.isEmpty(statisticsName) ? name : statisticsName;
    }

    public boolean isPriorityPic() {
        return priorityPic;
    }

    public boolean isDefaultSelected() {
        return defaultSelected;
    }

    public TopicPicBean getTopicPic() {
        return topicPic;
    }

    /**
     * Picture on a tab and where it sits.
     */
    public static class TopicPicBean {
        private String url;
        private String pos;

        public String getUrl() {
            return url;
        }

        public String getPos() {
            return pos;
        }
    }
}
