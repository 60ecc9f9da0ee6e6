/*
 * Holds the app's shared constants: server addresses, intent and bundle keys, action codes
 * exchanged with the live-wallpaper plugin, list layout sizes and follow states. Every field of an
 * interface is implicitly public, static and final, and all of them are set once when the
 * interface is first initialised. Senders and receivers must use the same key strings and action
 * numbers for their messages to match. Two fields are mutable collections rather than fixed
 * values.
 */
package com.soldaren.wallpaper.kernel;

import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public interface Constant {
    String CIRCLES_DEFAULT_LOGO_URL = "http://img.app-assets.example/wpres/circles/circles_default_logo.png";

    String PERMISSION_URL = "http://api.app-content.example/wallpaper/privacy_permission_wp.php?permission=";
    String PERMISSION_URL_V2 = "http://api.app-content.example/wallpaper/privacy_permission_wp2.php?permission=";
    String KF_QQ_NUMBER = "1000000001";
    //logo key
    String ORIGINAL_LOGO_KEY = "bizhiduoduo";
    String KEY_COMMENT_TYPE = "key_comment_type";
    String KEY_COMMENT_ID = "key_comment_id";
    String KEY_COMMENT_HOT_DATA = "key_comment_preview_data";
    String KEY_MESSAGE_ALL = "key_message_all";
    String KEY_LIST_ID = "key_list_id";
    String KEY_DATA = "key_data";
    String KEY_DATA_POSITION = "key_data_position";
    String KEY_PRAISEANDDISS_ID = "key_praiseanddiss_id";
    String KEY_PRAISEANDDISS_CANCEL = "key_praiseanddiss_cancel";
    /**
     * The version code is read once, while the interface is initialised, and concatenated here, so
     * the string stays the same for the life of the process.
     */
    String USER_FORBID_URL = "http://api.app-content.example/wallpaper_h5/user_forbid.php?src=android&vc=" + CommonUtils.getVersionCode();
    /**
     * Ends in an empty suid=: the current user id is added where it is used, so a later login or
     * logout is followed.
     */
    String LEVEL_DETAIL_URL = "http://api.app-content.example/wallpaper_h5/level_detail/index.php?src=android&suid=";
    String RECHARGE_PROTOCOL_URL = "http://api.app-content.example/wallpaper_h5/protocol/recharge_protocol_wp.html";
    String VIP_PROTOCOL_URL = "http://api.app-content.example/wallpaper_h5/protocol/vip_protocol_wp.html";
    /**
     * Only the references are final: both collections are mutable, shared by every user of the
     * interface, and neither ArrayList nor HashSet is synchronized, so any use from several
     * threads needs outside locking.
     */
    List<String> COMMENTS = new ArrayList<>();
    Set<Integer> TOPIC_LOG = new HashSet<>();
    /**
     * Unlike USER_FORBID_URL, the vc parameter is left empty here, so whatever uses this address
     * has to append a value.
     */
    String ORIGIN_APPLY_URL = "http://api.app-content.example/wallpaper_h5/origin_apply/origin_apply.php?src=android&vc=";

    //每行列表个数
    int LIST_COLUMN_COUNT = 3;
    //列表分割线
    int LIST_SPACE = 6;
    int LIST_LEFT_RIGHT_SPACE = 12;
    int LIST_TOP_SPACE = 10;
    int LIST_MINE_SPACE = 1;
    /**
     * Evaluates to 0.5f because 2f makes the division floating point; written as 1 / 2 it would be
     * integer division and give 0.
     */
    float LIST_WH_RATIO = 1 / 2f;
    int SLIDE_PREVIEW_MAX_SIZE = 9;
    //request
    String KEY_ACTION = "key_action";
    int REQUEST_SET_LIVE_WALLPAPER = 101;

    /**
     * A nested enum in an interface is implicitly static, and these are its three states.
     */
    enum WALLPAPER_LOAD_STATUS {LOADING, LOAD_FAILED, LOAD_FINISHED}

    //动态壁纸服务相关的Action
    String PLUGIN_SERVICE_NAME = "com.soldaren.wpplugin.LiveWallpaperService";
    String PLUGIN_PACKAGENAME = "com.soldaren.wpplugin";
    String VIDEODESK_PACKAGENAME = "com.soldaren.videodesk";

    /**
     * Each action string is paired with the permission below that has the same package prefix and
     * the same MESSAGEHANDING suffix.
     */
    String PLUGIN_MESSAGE_HANDLING_ACTION = "com.soldaren.wallpaper.action.PLUGINMESSAGEHANDING";
    String WALLPAPER_MESSAGE_HANDING_ACTION = "com.soldaren.wpplugin.action.WALLPAPERMESSAGEHANDING";

    String PLUGIN_MESSAGE_HANDING_PERMISSION = "com.soldaren.wallpaper.permission.PLUGINMESSAGEHANDING";
    String WALLPAPER_MESSAGE_HANDING_PERMISSION = "com.soldaren.wpplugin.permission.WALLPAPERMESSAGEHANDING";

    /**
     * These three play modes are numbered 201 to 203, so they do not overlap the 101 request code
     * or the 110 to 132 action codes.
     */
    int MODE_ORDER = 201;
    int MODE_LOOPER = 202;
    int MODE_RANDOM = 203;

    //旧版本参数
    int COMPATIBILITY_V2_ACTION_VOICE_SILENCE = 110;
    int COMPATIBILITY_V2_ACTION_VOICE_NORMAL = 111;
    /**
     * This code shares the value 112 with ACTION_CHANGE_VIDEO, so the number alone does not tell
     * the compatibility set from the service set.
     */
    int COMPATIBILITY_V2_ACTION_CHANGE_VIDEO_RATIO = 112;

    /**
     * The compatibility parameter keys are short plain names, while the current keys all use the
     * key_params_ prefix, so the two formats cannot be read with each other's keys.
     */
    String COMPATIBILITY_V2_KEY_ACTION = "action";
    String COMPATIBILITY_V2_PARAMS_LOGURL = "logUrl";
    String COMPATIBILITY_V2_PARAMS_PATH = "path";
    String COMPATIBILITY_V2_PARAMS_VOICE = "voice";
    String COMPATIBILITY_V2_PARAMS_VIDOE_RATIO = "video_ratio";
    String COMPATIBILITY_V2_PARAMS_VIDEOID = "videoId";

    String COMPATIBILITY_V2_VIDEO_PARAMS_CONTROL_ACTION = "com.soldaren.action.LIVEWALLPAPERPARAMS";
    String COMPATIBILITY_V2_ACTIVITY_ACTION = "com.soldaren.action.WPPLUGIN";

    //service action
    int ACTION_CHANGE_VIDEO = 112;
    int ACTION_CHANGE_MODE = 113;
    int ACTION_CHANGE_VOICE = 114;

    int ACTION_REQUEST_LAST = 115;
    int ACTION_REQUEST_ADD = 116;
    int ACTION_REQUEST_NEXT = 117;
    int ACTION_REQUEST_OPEN_VIDEO_LOCK_SCREEN_PAGE = 118;
    int ACTION_CHANGE_LOCK_SCREEN_STATUS = 119;
    int ACTION_CHANGE_LOCK_SCREEN_ENABLE = 120;
    int ACTION_CHANGE_VIDEO_RATIO = 121;
    //登录
    int ACTION_USER_LOGIN = 122;
    //引导页
    int ACTION_SHOW_GUIDE = 123;
    int ACTION_START_VIDEO_CONTROL = 124;
    int ACTION_BROUGHT_TO_FRONT = 125;
    //打开推荐视频列表
    int ACTION_OPEN_RECOMMEND_VIDEO_LIST = 126;
    //sync video list to wallpaper dynamic service
    int ACTION_SYNC_PLUGIN_VIDEO_LIST = 127;
    int ACTION_SYNC_PLUGIN_VIDEO_INDEX = 128;
    int ACTION_FOREGROUND_SPLASH_AD = 129;
    int ACTION_SYNC_PLUGIN_IMAGE_LIST = 130;
    int ACTION_SYNC_PLUGIN_IMAGE_INDEX = 131;
    int ACTION_CHANGE_IMAGE_PLAY_MODE = 132;

    String KEY_PARAMS_POSITION = "key_params_position";
    String KEY_PARAMS_MODE = "key_params_mode";
    String KEY_PARAMS_LOG_URL = "key_params_log_url";
    String KEY_PARAMS_UTOKEN = "key_params_utoken";
    String KEY_PARAMS_SUID = "key_params_suid";
    String KEY_PARAMS_PATH = "key_params_path";
    String KEY_PARAMS_CURRENT_MEDIA_TYPE = "key_params_current_media_type";
    String KEY_PARAMS_VIDEO_LIST = "key_params_video_list";
    String KEY_PARAMS_VIDEO_INDEX = "key_params_video_index";
    String KEY_PARAMS_IMAGE_LIST = "key_params_image_list";
    String KEY_PARAMS_IMAGE_INDEX = "key_params_image_index";
    String KEY_PARAMS_IMAGE_PLAY_MODE = "key_params_image_play_mode";
    String KEY_PARAMS_VIDEO_ID = "key_params_video_id";
    String KEY_PARAMS_MEDIA_TYPE = "key_params_media_type";
    String KEY_PARAMS_HAS_VOICE = "key_params_has_voice";
    String KEY_PARAMS_VIDEO_DATA = "key_params_video_data";
    String KEY_PARAMS_CHANGE_LOCK_SCREEN_STATUS = "key_params_change_lock_screen_status";
    String KEY_PARAMS_OPEN_VIDEO_LOCK_SCREEN_PAGE = "key_params_open_video_lock_screen_page";
    String KEY_PARAMS_CHANGE_LOCK_SCREEN_ENABLE = "key_params_change_lock_screen_enable";

    String KEY_PARAMS_VIDEO_LIST_VERSION = "key_params_video_list_version";
    String KEY_PARAMS_IMAGE_LIST_VERSION = "key_params_image_list_version";
    String KEY_PARAMS_CHANGE_VIDEO_RATIO = "key_params_change_video_ratio";
    String KEY_PARAMS_PLUGIN_OWNER = "key_params_plugin_owner";
    String KEY_PARAMS_USER_FROM = "key_params_user_from";

    /**
     * These are the three owner strings defined for the value stored under
     * KEY_PARAMS_PLUGIN_OWNER.
     */
    String PLUGIN_OWNER_WALLPAPER = "plugin_owner_wallpaper";
    String PLUGIN_OWNER_VIDEODESK = "plugin_owner_videodesk";
    String PLUGIN_OWNER_UNKNOWN = "plugin_owner_unknown";

    String KEY_PARAMS_LOCK_SCREEN_ENABLE = "key_params_lock_screen_enable";


    String KEY_FOLLOW_CHANGE_STATE = "key_follow_change_state";
    String KEY_FOLLOW_CHANGE_SUID = "key_follow_change_suid";
    String KEY_FOLLOW_CHANGE_CIRCLE_ID = "key_follow_change_circle_id";

    /**
     * The follow states are numbered from 1, so a value of 0 matches none of them.
     */
    int FOLLOW_STATE_ADD = 1;
    int FOLLOW_STATE_CANCEL = 2;
    int FOLLOW_STATE_FAIL = 3;

    //oppo im chanel id
    String OPPO_IM_CHANEL_ID = "wallpaper_im";
}
