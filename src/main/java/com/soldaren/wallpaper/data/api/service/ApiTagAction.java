package com.soldaren.wallpaper.data.api.service;

/**
 * The user actions a request can be tagged with (Request.tagAction), and the toast shown when the
 * action is logged: the message, and whether it is left out when the action earned nothing.
 */
public final class ApiTagAction {
    private static final int SIGN = 1001;
    private static final int EDIT_USER_INFO = 1002;
    private static final int INSTALL_DESK_APP = 1003;
    private static final int SET_WALLPAPER = 1004;
    private static final int SET_VIDEO_WALLPAPER = 1005;
    private static final int SET_LOCK_SCREEN = 1006;
    private static final int SET_CALL_SHOW = 1007;
    private static final int DOWNLOAD = 1008;
    private static final int DOWNLOAD_VIDEO_WALLPAPER = 1009;
    private static final int COMMENT = 1010;
    private static final int SHARE_PIC = 1011;
    private static final int SHARE_VIDEO = 1012;
    private static final int POST = 1013;
    private static final int SHARE_ALBUM = 1014;
    private static final int UPLOAD = 1015;
    private static final int UNLOCK_ORIGIN = 1016;
    private static final int UNLOCK_ORIGIN_AD = 1017;
    private static final int SEND_IM = 1018;
    private static final int REPORT_COMMENT = 1019;
    private static final int SHARE_MEDAL = 1020;
    private static final int COIN_REWARD_AD = 1021;

    private ApiTagAction() {
    }

    /**
     * The message of an action, "" for an unknown one.
     */
    public static String getMessage(int tagAction) {
        switch (tagAction) {
            case SIGN:
                return "签到成功";
            case EDIT_USER_INFO:
                return "资料修改成功";
            case INSTALL_DESK_APP:
                return "安装成功";
            case SET_WALLPAPER:
                return "壁纸设置成功";
            case SET_VIDEO_WALLPAPER:
                return "视频桌面设置成功";
            case SET_LOCK_SCREEN:
                return "锁屏设置成功";
            case SET_CALL_SHOW:
                return "来电秀设置成功";
            case DOWNLOAD:
            case DOWNLOAD_VIDEO_WALLPAPER:
                return "下载成功";
            case COMMENT:
            case REPORT_COMMENT:
                return "评论成功";
            case SHARE_PIC:
            case SHARE_VIDEO:
            case SHARE_ALBUM:
            case SHARE_MEDAL:
                return "分享成功";
            case POST:
                return "发布成功";
            case UPLOAD:
                return "上传成功";
            case UNLOCK_ORIGIN:
            case UNLOCK_ORIGIN_AD:
                return "解锁成功";
            case SEND_IM:
                return "发送成功";
            case COIN_REWARD_AD:
                return "领取成功";
            default:
                return "";
        }
    }

    /**
     * Actions whose screens give their own feedback, or that happen too often for a toast each
     * time, show nothing when they earned no reward.
     */
    public static boolean isNoShowNormalToast(int tagAction) {
        switch (tagAction) {
            case DOWNLOAD:
            case DOWNLOAD_VIDEO_WALLPAPER:
            case SHARE_PIC:
            case SHARE_VIDEO:
            case SHARE_ALBUM:
            case SHARE_MEDAL:
            case UNLOCK_ORIGIN:
            case UNLOCK_ORIGIN_AD:
            case SEND_IM:
            case COIN_REWARD_AD:
                return true;
            default:
                return getMessage(tagAction).isEmpty();
        }
    }
}
