/*
 * Shared constants for topic pages: layout gap and padding in pixels, default line counts,
 * source-page codes 100 to 106, view-type codes and column counts per row. getPageSrc turns a
 * source-page code into an analytics string, and logTopicPageSrc sends that string. The view-type
 * values are not in declaration order: image is 3 and video is 2. The pixel values are converted
 * from dp once, when the class is first loaded.
 */
package com.soldaren.wallpaper.ui.topic;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.StringUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TopicConstant {
    // 主题布局Layout间隔
    public static final int LAYOUT_HELP_GAP = (int) DensityUtils.dp2px(6);
    // 主题布局Layout水平方向内边距
    public static final int LAYOUT_HELP_LEFT_RIGHT_PADDING = (int) DensityUtils.dp2px(12);

    public static final int DEFAULT_PIC_LINES = 2;
    public static final int DEFAULT_VIDEO_LINES = 2;

    /**
     * Source-retention marker on the page-source parameters. It has no members and is discarded at
     * compile time, so it puts no limit on which ints callers pass.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface TopicMarker {
    }

    /**
     * 主题首页列表
     */
    public static final int PAGE_SRC_HOME = 100;

    /**
     * 专题详情列表
     */
    public static final int PAGE_SRC_DETAIL = 101;

    /**
     * 精选专题合集列表
     */
    public static final int PAGE_SRC_COLL = 102;

    /**
     * 搜索页面
     */
    public static final int PAGE_SRC_SEARCH = 103;

    /**
     * 消息页面
     */
    public static final int PAGE_SRC_MESSAGE = 104;

    /**
     * 圈子页面
     */
    public static final int PAGE_SRC_CIRCLES = 105;

    /**
     * 任务页面
     */
    public static final int PAGE_SRC_TASK = 106;

    /**
     * 上报主题列表的来源页面
     */
    public static void logTopicPageSrc(@TopicMarker int pageSrc) {
        String eventString = getPageSrc(pageSrc);
        // For example, PAGE_SRC_COLL (102) sends page_src_coll under EVENT_TOPIC_LIST_PAGE_SRC. An
        // unknown code gives an empty string, and the event is sent only when StringUtils.isEmpty
        // returns false for the result.
        if (!StringUtils.isEmpty(eventString)) {
            StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_TOPIC_LIST_PAGE_SRC", eventString);
        }
    }

    public static String getPageSrc(@TopicMarker int pageSrc) {
        // Starts out empty because the default branch assigns nothing, so unknown codes return
        // this value.
        String eventString = "";
        switch (pageSrc) {
            case PAGE_SRC_HOME:
                eventString = "page_src_home";
                break;
            case PAGE_SRC_DETAIL:
                eventString = "page_src_detail";
                break;
            case PAGE_SRC_COLL:
                eventString = "page_src_coll";
                break;
            case PAGE_SRC_SEARCH:
                eventString = "page_src_search";
                break;
            case PAGE_SRC_MESSAGE:
                eventString = "page_src_message";
                break;
            case PAGE_SRC_CIRCLES:
                eventString = "page_src_circles";
                break;
            case PAGE_SRC_TASK:
                eventString = "page_src_task";
                break;
            default:
        }
        return eventString;
    }

    /**
     * 视图类型
     */
    public interface viewType {
        /**
         * 标题
         */
        int typeTitle = 0x01;

        /**
         * 图片
         */
        int typeImage = 0x03;

        /**
         * 视频
         */
        int typeVideo = 0x02;

        /**
         * 商品
         */
        int typeGoods = 0x04;

        /**
         * 置顶
         */
        int typeTop = 0x05;

        /**
         * 专题圈子
         */
        int typeCircles = 0x06;

        /**
         * 加载更多视图
         */
        int typeMore = 0x07;
    }

    /**
     * 视图每行列数
     */
    public interface column {
        /**
         * 商品布局每行两列
         */
        int goodsColumn = 0x02;

        /**
         * 图片布局每行三列
         */
        int imageColumn = 0x03;

        /**
         * 视频布局每行三列
         */
        int videoColumn = 0x03;
    }
}
