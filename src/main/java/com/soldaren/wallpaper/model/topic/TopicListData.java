package com.soldaren.wallpaper.model.topic;

/**
 * A topic page as TopicListParse reads it (info, circles, videos, pictures and shop items).
 */
public class TopicListData extends TopicData {

    /**
     * True when the topic has neither videos, pictures, circles nor shop items.
     */
    public boolean isEmpty() {
        return (getVideos() == null || getVideos().getListSize() == 0)
                && (getPics() == null || getPics().getListSize() == 0)
                && (getCircles() == null || getCircles().isEmpty())
                && (getShopitems() == null || getShopitems().isEmpty());
    }
}
