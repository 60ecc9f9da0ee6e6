package com.soldaren.common.ad;

/**
 * 广告名字id，每个业务type对应一个唯一的id。
 */
public interface AdNameIds {
    // 启动页广告
     int SPLASH_AD = 1001;
     // 流广告
    int STREAM_AD = 1002;
    // 视频列表广告
    int VIDEO_LIST_AD = 1003;
    // 退出插屏广告
    int QUIT_APP_AD = 1004;
    // 视频加载广告
    int VIDEO_LOADING_AD = 1005;
    // 用户作品流广告
    int USER_POST_STREAM_AD = 1006;
    // 作品详情页广告
    int POST_DETAIL_AD = 1007;
    // 壁纸详情页Draw广告
    int WP_DETAIL_DRAW_AD = 1008;
    // 壁纸详情页横幅广告
    int WP_DETAIL_BANNER_AD = 1009;
    // 我的页面底部横幅广告
    int MINE_BOTTOM_BANNER_AD = 1010;
    // 图片下载广告
    int IMAGE_DOWN_REWARD_AD = 1011;
    // 视频下载广告
    int VIDEO_DOWN_REWARD_AD = 1012;
    // 临时激励广告
    int AE_TEMP_REWARD_AD = 1013;
    // 滑屏激励视频广告
    int SLIDE_VIDEO_REWARD_AD = 1014;
    // 解锁原图激励广告
    int ORIGIN_UNLOCK_REWARD_AD = 1015;
    // 金币任务激励广告
    int COIN_TASK_REWARD_AD = 1016;
}
