/*
 * Defines the names and parameter keys of the app's analytics events, and wraps each report in a
 * static helper on this subclass of BaseUmengEvent. Most helpers build a fresh HashMap<String,
 * String> of parameters, or pass a single string label or nothing extra, and hand it with an event
 * name and an Android Context to an overload of StatisticsHelper.onEvent. Each method picks its
 * Context from AppDepend.Ins.provideContext(), BaseUmengEvent.getContext() or
 * BaseApplication.getContext(). No instance state is kept. The one shared write is
 * logBatchSetBtnClick storing its source in BatchSetBottomView.batchSetSrc, and adSourceTag builds
 * short prefixes for several ad-log names.
 */
package com.soldaren.wallpaper.kernel;

import android.os.Build;
import android.text.TextUtils;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.ad.EAdSource;
import com.soldaren.common.ad.nativead.NativeAdData;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.medal.MedalData;
import com.soldaren.wallpaper.model.promotions.PromotionsRewardData;
import com.soldaren.wallpaper.model.promotions.PromotionsTaskData;
import com.soldaren.wallpaper.video.batch.BatchSetBottomView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;

public class UmengEvent extends BaseUmengEvent {
    /**
     * Public event names can be passed to StatisticsHelper.onEvent by any class. Private ones can
     * be reached only through the helpers below, so changing a private value changes only what
     * those helpers report. Reports are matched by the string value, never by the constant's name.
     */
    public static final String SPLASH_AD_START_LOAD = "SPLASH_AD_START_LOAD";
    public static final String SPLASH_AD_PRESENTED = "SPLASH_AD_PRESENTED";
    public static final String SPLASH_AD_DISMISSED = "SPLASH_AD_DISMISSED";
    public static final String SPLASH_AD_FAILED = "SPLASH_AD_FAILED";
    public static final String SPLASH_AD_CLICKED = "SPLASH_AD_CLICKED";
    public static final String SHOW_SPLASH_ACTIVITY = "SHOW_SPLASH_ACTIVITY";
    public static final String FORCE_EXIT_SPLASH_ACTIVITY = "FORCE_EXIT_SPLASH_ACTIVITY";
    public static final String GET_SERVER_CONFIG = "GET_SERVER_CONFIG";
    /**
     * This is a parameter key, not an event name. Throughout the class, a _PARAMS_ infix marks a
     * key that goes inside a parameter map, while other constants name the event itself.
     */
    public static final String GET_SERVER_CONFIG_PARAMS_IP = "server_ip";
    private static final String CLICK_PREVIEW = "CLICK_PREVIEW";
    /**
     * The exception event carries its detail under this "type" key. Many events reuse the same key
     * text, which is harmless because each key lives only inside the map sent with its own event.
     */
    private static final String LIVE_WALLPAPER_SERVICE_EXCEPTION = "LIVE_WALLPAPER_SERVICE_EXCEPTION";
    private static final String LIVE_WALLPAPER_SERVICE_EXCEPTION_PARAMS_TYPE = "type";
    /**
     * Paired with the "visible" key below. logLiveWallpaperServiceVisibility fills it with the
     * text "true" or "false".
     */
    private static final String LIVE_WALLPAPER_SERVICE_VISIBILITY = "LIVE_WALLPAPER_SERVICE_VISIBILITY";
    private static final String LIVE_WALLPAPER_SERVICE_VISIBILITY_PARAMS_VISIBLE = "visible";
    private static final String LIVE_WALLPAPER_DOWNLOAD = "LIVE_WALLPAPER_DOWNLOAD";
    private static final String EVENT_STATIC_WALLPAPER_DOWNLOAD = "EVENT_STATIC_WALLPAPER_DOWNLOAD";
    /**
     * ENGINE_SET_WALLPAPER uses the media type as the key itself, while SET_WALLPAPER and
     * SET_WALLPAPER_SUCCESS put it under a fixed "mediaType" key. Reports for these three events
     * therefore have different shapes.
     */
    private static final String LIVE_WALLPAPER_SERVICE_ENGINE_SET_WALLPAPER = "LIVE_WALLPAPER_SERVICE_ENGINE_SET_WALLPAPER";
    private static final String LIVE_WALLPAPER_SERVICE_SET_WALLPAPER = "LIVE_WALLPAPER_SERVICE_SET_WALLPAPER";
    private static final String LIVE_WALLPAPER_SERVICE_SET_WALLPAPER_SUCCESS = "LIVE_WALLPAPER_SERVICE_SET_WALLPAPER_SUCCESS";
    /**
     * The key below receives "open" or "close" from logLiveWallpaperServiceChangeVoice, not a
     * boolean string.
     */
    private static final String LIVE_WALLPAPER_SERVICE_CHANGEVOICE = "LIVE_WALLPAPER_SERVICE_CHANGEVOICE";
    private static final String LIVE_WALLPAPER_SERVICE_CHANGEVOICE_PARAMS_STATUS = "status";
    private static final String LIVE_WALLPAPER_SERVICE_SETVIDEO = "LIVE_WALLPAPER_SERVICE_SETVIDEO";
    private static final String EVENT_MY_COLLECT_NAVIGATOR_TAB_CLICK = "EVENT_MY_COLLECT_NAVIGATOR_TAB_CLICK";
    private static final String EVENT_MY_DRESS_NAVIGATOR_TAB_CLICK = "EVENT_MY_DRESS_NAVIGATOR_TAB_CLICK";
    private static final String EVENT_MY_COLLECT_TAB_PAGE_SHOW = "EVENT_MY_COLLECT_TAB_PAGE_SHOW";
    private static final String EVENT_MY_DRESS_TAB_PAGE_SHOW = "EVENT_MY_DRESS_TAB_PAGE_SHOW";
    private static final String EVENT_AE_TEMP_MAIN_BOTTOM_CLICK = "EVENT_AE_TEMP_MAIN_BOTTOM_CLICK";
    private static final String EVENT_CLICK_ONEKEY_SET = "EVENT_CLICK_ONEKEY_SET";
    private static final String EVENT_WP_DETAIL_CIRCLES_CLICK = "EVENT_WP_DETAIL_CIRCLES_CLICK";
    private static final String EVENT_MINE_WRITE_INVITE_CODE_SUCCESS = "EVENT_MINE_WRITE_INVITE_CODE_SUCCESS";
    private static final String EVENT_INVITE_CODE_SHARE = "EVENT_INVITE_CODE_SHARE";
    /**
     * These public dialog events have no helper in this class, so their parameters, if any, are
     * whatever the caller supplies.
     */
    public static final String EVENT_CALL_SHOW_CONFIG_DIALOG_SHOW = "EVENT_CALL_SHOW_CONFIG_DIALOG_SHOW";
    public static final String EVENT_CALL_SHOW_CONFIG_DIALOG_SET = "EVENT_CALL_SHOW_CONFIG_DIALOG_SET";
    private static final String EVENT_CALL_SHOW_SET_RINGTONE = "EVENT_CALL_SHOW_SET_RINGTONE";
    private static final String EVENT_CALL_SHOW_VIDEO_MUXER_AUDIO = "EVENT_CALL_SHOW_VIDEO_MUXER_AUDIO";
    private static final String EVENT_SET_CALL_SHOW_RESULT = "EVENT_SET_CALL_SHOW_RESULT";
    public static final String EVENT_SKIN_ORDER_LIST_CLICK = "EVENT_SKIN_ORDER_LIST_CLICK";
    public static final String EVENT_HEAD_PENDANT_ORDER_LIST_CLICK = "EVENT_HEAD_PENDANT_ORDER_LIST_CLICK";
    public static final String EVENT_CHECK_SERVER_BY_CONTENT = "EVENT_CHECK_SERVER_BY_CONTENT";
    public static final String EVENT_CHECK_CDN_BY_CONTENT = "EVENT_CHECK_CDN_BY_CONTENT";
    /**
     * The single parameter key "name" carries whatever action text the caller hands to
     * logAndroidRPathCompat.
     */
    private static final String EVENT_ANDROID_R_PATH_COMPAT = "EVENT_ANDROID_R_PATH_COMPAT";
    private static final String EVENT_ANDROID_R_PATH_COMPAT_PARAMS_NAME = "name";
    public static final String EVENT_SERVER_NAME_ERROR = "EVENT_SERVER_NAME_ERROR";
    public static final String EVENT_SERVER_NAME_CHECK_RESULT = "EVENT_SERVER_NAME_CHECK_RESULT";
    public static final String EVENT_CDN_TEST = "EVENT_CDN_TEST";
    public static final String EVENT_TEMP_REWARD_VIDEO_AD_SHOW = "EVENT_TEMP_REWARD_VIDEO_AD_SHOW";
    public static final String EVENT_ORIGIN_UNLOCK_REWARD_VIDEO_AD_SHOW = "EVENT_ORIGIN_UNLOCK_REWARD_VIDEO_AD_SHOW";
    public static final String EVENT_REWARD_VIDEO_AD_SHOW = "EVENT_REWARD_VIDEO_AD_SHOW";
    public static final String EVENT_BATCH_SET_REWARD_VIDEO_AD_SHOW = "EVENT_BATCH_SET_REWARD_VIDEO_AD_SHOW";
    /**
     * The batch-set events below are reported partly through map helpers (src/media keys) and
     * partly through string-label helpers. logBatchSetBtnClick additionally stores its source for
     * later batch-set views.
     */
    private static final String EVENT_BATCH_SET_BTN_CLICK = "EVENT_BATCH_SET_BTN_CLICK";
    private static final String EVENT_BATCH_SET_BOTTOM_COLLECT_CLICK = "EVENT_BATCH_SET_BOTTOM_COLLECT_CLICK";
    private static final String EVENT_BATCH_SET_BOTTOM_SET_CLICK = "EVENT_BATCH_SET_BOTTOM_SET_CLICK";
    private static final String EVENT_BATCH_SET_SELECT_DIALOG = "EVENT_BATCH_SET_SELECT_DIALOG";
    private static final String EVENT_BATCH_SET_DOWNLOAD = "EVENT_BATCH_SET_DOWNLOAD";
    private static final String EVENT_BATCH_SET_SUCCESS = "EVENT_BATCH_SET_SUCCESS";
    private static final String EVENT_USER_MEDAL_LIST_CLICK = "EVENT_USER_MEDAL_LIST_CLICK";
    private static final String EVENT_WEAR_USER_MEDAL = "EVENT_WEAR_USER_MEDAL";
    private static final String EVENT_WEAR_USER_MEDAL_DIALOG = "EVENT_WEAR_USER_MEDAL_DIALOG";
    public static final String EVENT_MEDAL_GOT_DIALOG_SHOW = "EVENT_MEDAL_GOT_DIALOG_SHOW";
    public static final String EVENT_MEDAL_GOT_DIALOG_CLICK_SEE_MEDAL = "EVENT_MEDAL_GOT_DIALOG_CLICK_SEE_MEDAL";
    private static final String EVENT_MEDAL_SHOW_DIALOG_GET_CLICK = "EVENT_MEDAL_SHOW_DIALOG_GET_CLICK";
    public static final String EVENT_MEDAL_DETAIL_DIALOG = "EVENT_MEDAL_DETAIL_DIALOG";
    public static final String EVENT_LEVEL_UP_TASK_CLICK = "EVENT_LEVEL_UP_TASK_CLICK";
    public static final String EVENT_LEVEL_INFO_PAGE_SHOW = "EVENT_LEVEL_INFO_PAGE_SHOW";
    private static final String EVENT_COIN_TASK_LIST_CLICK = "EVENT_COIN_TASK_LIST_CLICK";
    public static final String EVENT_COIN_CENTER_RECHARGE_BTN_CLICK = "EVENT_COIN_CENTER_RECHARGE_BTN_CLICK";
    public static final String EVENT_COIN_CENTER_RECORD_BTN_CLICK = "EVENT_COIN_CENTER_RECORD_BTN_CLICK";
    public static final String EVENT_COIN_CENTER_BUY_HISTORY_CLICK = "EVENT_COIN_CENTER_BUY_HISTORY_CLICK";
    public static final String EVENT_COIN_TASK_REWARD_VIDEO_AD_SHOW = "EVENT_COIN_TASK_REWARD_VIDEO_AD_SHOW";
    public static final String EVENT_COIN_TASK_REWARD_VIDEO_AD_REWARD_STATUS = "EVENT_COIN_TASK_REWARD_VIDEO_AD_REWARD_STATUS";
    public static final String EVENT_COIN_TASK_REWARD_VIDEO_AD_NEXT_DIALOG = "EVENT_COIN_TASK_REWARD_VIDEO_AD_NEXT_DIALOG";
    public static final String EVENT_SIGN_GET_COIN_TIP_CLICK = "EVENT_SIGN_GET_COIN_TIP_CLICK";
    public static final String EVENT_DOWN_GET_COIN_TIP_CLICK = "EVENT_DOWN_GET_COIN_TIP_CLICK";
    public static final String EVENT_PENDANT_GET_COIN_TIP_CLICK = "EVENT_PENDANT_GET_COIN_TIP_CLICK";
    public static final String EVENT_IMAGE_REWARD_VIDEO_AD_SHOW = "EVENT_IMAGE_REWARD_VIDEO_AD_SHOW";
    public static final String EVENT_SLIDE_REWARD_VIDEO_AD_SHOW = "EVENT_SLIDE_REWARD_VIDEO_AD_SHOW";
    /**
     * UPLOAD_PAGE_SELECT_TAG_CLICK is public and has no helper here. The private list-click and
     * search-list-click names are reachable only through their own helpers.
     */
    public static final String EVENT_UPLOAD_PAGE_SELECT_TAG_CLICK = "EVENT_UPLOAD_PAGE_SELECT_TAG_CLICK";
    private static final String EVENT_UPLOAD_SELECT_TAG_LIST_CLICK = "EVENT_UPLOAD_SELECT_TAG_LIST_CLICK";
    public static final String EVENT_UPLOAD_ADD_TAG = "EVENT_UPLOAD_ADD_TAG";
    public static final String EVENT_UPLOAD_SELECT_TAG_SEARCH = "EVENT_UPLOAD_SELECT_TAG_SEARCH";
    private static final String EVENT_UPLOAD_SELECT_TAG_SEARCH_LIST_CLICK = "EVENT_UPLOAD_SELECT_TAG_SEARCH_LIST_CLICK";
    private static final String EVENT_IM_SHARE_GOODS = "EVENT_IM_SHARE_GOODS";
    private static final String EVENT_BUY_GOODS_FROM_IM_SHARE = "EVENT_BUY_GOODS_FROM_IM_SHARE";
    private static final String EVENT_IM_SHARE_SUCCESS_DIALOG = "EVENT_IM_SHARE_SUCCESS_DIALOG";
    private static final String EVENT_IM_SHARE_PREVIEW_DIALOG = "EVENT_IM_SHARE_PREVIEW_DIALOG";
    private static final String EVENT_IM_SHARE_MESSAGE_CLICK = "EVENT_IM_SHARE_MESSAGE_CLICK";
    private static final String EVENT_IM_SHARE_DIALOG = "EVENT_IM_SHARE_DIALOG";
    private static final String EVENT_IM_SHARE = "EVENT_IM_SHARE";
    /**
     * Both keys are filled together by logImShare, so every EVENT_IM_SHARE report carries a type
     * and a result entry, null if the caller passed null.
     */
    private static final String EVENT_IM_SHARE_PARAMS_TYPE = "type";
    private static final String EVENT_IM_SHARE_PARAMS_RESULT = "result";
    private static final String EVENT_CIRCLES_TAG_LIST_CLICK = "EVENT_CIRCLES_TAG_LIST_CLICK";

    public static final String EVENT_ALL_CIRCLES_PAGE_SHOW = "EVENT_ALL_CIRCLES_PAGE_SHOW";
    public static final String EVENT_ALL_CIRCLES_SEARCH = "EVENT_ALL_CIRCLES_SEARCH";
    public static final String EVENT_ALL_CIRCLES_SEARCH_CLICK = "EVENT_ALL_CIRCLES_SEARCH_CLICK";
    public static final String EVENT_DYNAMIC_HOT_CIRCLES_LIST_CLICK = "EVENT_DYNAMIC_HOT_CIRCLES_LIST_CLICK";
    public static final String EVENT_DYNAMIC_FOLLOW_CIRCLES_LIST_CLICK = "EVENT_DYNAMIC_FOLLOW_CIRCLES_LIST_CLICK";
    public static final String EVENT_MESSAGE_HOT_CIRCLES_LIST_CLICK = "EVENT_MESSAGE_HOT_CIRCLES_LIST_CLICK";
    private static final String EVENT_POST_LIST_CIRCLES_TAG_CLICK = "EVENT_POST_LIST_CIRCLES_TAG_CLICK";
    public static final String EVENT_CIRCLES_USER_LIST_CLICK = "EVENT_CIRCLES_USER_LIST_CLICK";
    private static final String EVENT_ALL_CIRCLES_SEARCH_LIST_CLICK = "EVENT_ALL_CIRCLES_SEARCH_LIST_CLICK";
    private static final String EVENT_TOPIC_RELATED_CIRCLES_CLICK = "EVENT_TOPIC_RELATED_CIRCLES_CLICK";
    private static final String EVENT_CIRCLES_FOLLOW_LIST_CLICK = "EVENT_CIRCLES_FOLLOW_LIST_CLICK";
    private static final String EVENT_CIRCLES_CLASS_LIST_CLICK = "EVENT_CIRCLES_CLASS_LIST_CLICK";
    private static final String EVENT_CIRCLES_CHAT_EXPEND_BTN_CLICK = "EVENT_CIRCLES_CHAT_EXPEND_BTN_CLICK";
    private static final String EVENT_CIRCLES_CHAT_FUNCTION_CLICK = "EVENT_CIRCLES_CHAT_FUNCTION_CLICK";
    public static final String EVENT_GROUP_CHAT_USER_DIALOG_DETAIL_CLICK = "EVENT_GROUP_CHAT_USER_DIALOG_DETAIL_CLICK";
    public static final String EVENT_GROUP_CHAT_USER_DIALOG_CHAT_CLICK = "EVENT_GROUP_CHAT_USER_DIALOG_CHAT_CLICK";
    public static final String EVENT_USER_DETAIL_CHAT_CLICK = "EVENT_USER_DETAIL_CHAT_CLICK";
    private static final String EVENT_CIRCLES_CHAT_PAGE_FOLLOW_BTN_CLICK = "EVENT_CIRCLES_CHAT_PAGE_FOLLOW_BTN_CLICK";
    private static final String EVENT_CIRCLES_FOLLOW_BTN_CLICK = "EVENT_CIRCLES_FOLLOW_BTN_CLICK";
    public static final String EVENT_USER_MEDAL_DETAIL_PAGE_SHOW = "EVENT_USER_MEDAL_DETAIL_PAGE_SHOW";
    public static final String EVENT_USER_LEVEL_UP = "EVENT_USER_LEVEL_UP";
    public static final String EVENT_USER_LEVEL_DETAIL_PAGE_SHOW = "EVENT_USER_LEVEL_DETAIL_PAGE_SHOW";
    public static final String EVENT_CLICK_MY_SUPPORT_ORIGIN_LIST = "EVENT_CLICK_MY_SUPPORT_ORIGIN_LIST";
    /**
     * The sent value is "CLICK_DDLOCK", with no EVENT_ prefix, so report queries must use this
     * string rather than the constant name.
     */
    public static final String EVENT_CLICK_DDLOCK = "CLICK_DDLOCK";
    public static final String EVENT_SET_LOCK_SCREEN_SUCCESS = "EVENT_SET_LOCK_SCREEN_SUCCESS";
    public static final String EVENT_WP_DETAIL_CLICK_LOCK_SCREEN = "EVENT_WP_DETAIL_CLICK_LOCK_SCREEN";
    /**
     * The value is spelled "CLICK_FAVORATE" and has no EVENT_ prefix. Keep the exact text, or new
     * reports split from old ones.
     */
    public static final String EVENT_CLICK_FAVORATE = "CLICK_FAVORATE";
    public static final String EVENT_DAY_USER_LOGIN = "EVENT_DAY_USER_LOGIN";
    public static final String EVENT_WP_DETAIL_CLICK_SET_CALL_SHOW = "EVENT_WP_DETAIL_CLICK_SET_CALL_SHOW";
    /**
     * These three values begin "CLICKPIC_" with no underscore between CLICK and PIC, unlike the
     * constant names.
     */
    public static final String EVENT_CLICK_PIC_IN_LIST_MINE = "CLICKPIC_IN_LIST_MINE";
    public static final String EVENT_CLICK_PIC_IN_LIST_ALBUM = "CLICKPIC_IN_LIST_ALBUM";
    public static final String EVENT_CLICK_PIC_IN_LIST_SEARCH = "CLICKPIC_IN_LIST_SEARCH";
    /**
     * These are parameter keys for the list-search click event, exposed for callers that build
     * their own map.
     */
    public static final String EVENT_CLICK_PIC_IN_LIST_SEARCH_PARAMS_TYPE = "type";
    public static final String EVENT_CLICK_PIC_IN_LIST_SEARCH_PARAMS_KEYWORD = "keyword";
    public static final String EVENT_CLICK_PIC_IN_LIST_SEARCH_PARAMS_DATAID = "dataid";
    public static final String EVENT_DEFAULT_CDN_FAILED = "EVENT_DEFAULT_CDN_FAILED";
    public static final String EVENT_DEFAULT_CDN_SUCCESS = "EVENT_DEFAULT_CDN_SUCCESS";
    /**
     * This upload group is public, with no helper here, and each constant's value equals its name.
     */
    public static final String UPLOAD_COMMUNITY_PAGE_CLICK  = "UPLOAD_COMMUNITY_PAGE_CLICK";
    public static final String UPLOAD_CLICK_UPLOAD  = "UPLOAD_CLICK_UPLOAD";
    public static final String UPLOAD_CLICK_UPLOAD_LOGIN  = "UPLOAD_CLICK_UPLOAD_LOGIN";
    public static final String UPLOAD_CLICK_UPLOAD_UNLOGIN  = "UPLOAD_CLICK_UPLOAD_UNLOGIN";
    public static final String UPLOAD_LOGIN_SUCCESS = "UPLOAD_LOGIN_SUCCESS";
    public static final String USER_LIST_CLICK = "USER_LIST_CLICK";
    /**
     * logUserListClick fills this "name" key, and skips the report entirely when the name is
     * empty.
     */
    public static final String USER_LIST_CLICK_PARAMS_NAME = "name";
    public static final String CLICK_USER_HEAD = "CLICK_USER_HEAD";
    public static final String CLICK_USER_HEAD_PARAMS_PAGE = "page";
    private static final String USER_ALBUM_CLICK = "USER_ALBUM_CLICK";
    private static final String USER_ALBUM_CLICK_PARAMS_NAME = "name";
    private static final String MAIN_CLICK = "MAIN_CLICK";
    private static final String MAIN_CLICK_PARAMS_NAME = "name";
    private static final String ALBUM_CLICK = "ALBUM_CLICK";
    private static final String ALBUM_CLICK_PARAMS_NAME = "name";
    private static final String SLIDE_RETENTION = "SLIDE_RETENTION";
    private static final String SLIDE_RETENTION_PARAMS_NAME = "name";
    private static final String SLIDE_PREVIEW_CLICK = "SLIDE_PREVIEW_CLICK";
    private static final String SLIDE_PREVIEW_CLICK_PARAMS_NAME = "name";
    /**
     * logSlideSoDownload writes all three keys on every call, so one report holds the status and
     * both failure messages even when they are null.
     */
    private static final String SLIDE_SO_DOWNLOAD = "SLIDE_SO_DOWNLOAD";
    private static final String SLIDE_SO_DOWNLOAD_PARAMS_STATUS = "status";
    private static final String SLIDE_SO_DOWNLOAD_PARAMS_DOWNLOAD_FAILED_MESSAGE = "download_failed_message";
    private static final String SLIDE_SO_DOWNLOAD_PARAMS_UNZIP_FAILED_MESSAGE = "unzip_failed_message";

    /**
     * logShare writes its first argument under "type" and its second under "media".
     */
    private static final String SHARE = "SHARE";
    private static final String SHARE_PARAMS_TYPE = "type";
    private static final String SHARE_PARAMS_MEDIA = "media";

    public static final String EVENT_DOUYIN_PROMOTION_CLICK = "EVENT_DOUYIN_PROMOTION_CLICK";

    private static final String SELECT_MUSIC_SEARCH_CLICK = "SELECT_MUSIC_SEARCH_CLICK";
    private static final String SELECT_MUSIC_SEARCH_CLICK_PARAMS_KEYWORD = "keyword";

    public static final String EVENT_SEARCH_CLOSE_CLEAR_CLICK = "EVENT_SEARCH_CLOSE_CLEAR_CLICK";
    /**
     * EVENT_NATIVE_AD_GET_WEIGHT has no fixed key. logNativeAdGetWeight uses the weight number as
     * the key and the ad source name as the value.
     */
    private static final String EVENT_NATIVE_AD_GET_WEIGHT = "EVENT_NATIVE_AD_GET_WEIGHT";
    private static final String EVENT_MAIN_BANNER = "EVENT_MAIN_BANNER";
    /**
     * logCopyDownFile2Storage uses a caller-supplied key for this event, so its reports have no
     * fixed parameter name.
     */
    private static final String EVENT_COPY_DOWN_FILE_TO_STORAGE = "EVENT_COPY_DOWN_FILE_TO_STORAGE";
    public static final String EVENT_MAIN_SEARCH_CLICK = "EVENT_MAIN_SEARCH_CLICK";
    private static final String EVENT_ORIGINAL_UNLOCK_PRIVILEGE_DIALOG = "EVENT_ORIGINAL_UNLOCK_PRIVILEGE_DIALOG";
    private static final String EVENT_ORIGINAL_UNLOCK_PRIVILEGE_CLICK = "EVENT_ORIGINAL_UNLOCK_PRIVILEGE_CLICK";
    private static final String EVENT_ORIGINAL_LIST_CLICK = "EVENT_ORIGINAL_LIST_CLICK";
    private static final String EVENT_ORIGINAL_GOODS_LIST_CLICK = "EVENT_ORIGINAL_GOODS_LIST_CLICK";
    private static final String EVENT_ORIGINAL_USER_GOODS_LIST_CLICK = "EVENT_ORIGINAL_USER_GOODS_LIST_CLICK";
    public static final String EVENT_PROMOTION_PAGE_SHOW = "EVENT_PROMOTION_PAGE_SHOW";
    public static final String EVENT_PROMOTION_ALL_GET_CLICK = "EVENT_PROMOTION_ALL_GET_CLICK";
    public static final String EVENT_PROMOTIONS_GET_REWARD_TIP_DIALOG = "EVENT_PROMOTIONS_GET_REWARD_TIP_DIALOG";
    public static final String EVENT_MINE_PAGE_PROMOTIONS_CLICK = "EVENT_MINE_PAGE_PROMOTIONS_CLICK";
    private static final String EVENT_PROMOTION_NEW_DIALOG = "EVENT_PROMOTION_NEW_DIALOG";
    public static final String EVENT_USER_SIGN_INFO_FORCE_UPDATE = "EVENT_USER_SIGN_INFO_FORCE_UPDATE";
    public static final String EVENT_USER_SIGN_IN_SUCCESS = "EVENT_USER_SIGN_IN_SUCCESS";
    private static final String EVENT_ORIGIN_URL_REQUEST = "EVENT_ORIGIN_URL_REQUEST";
    public static final String EVENT_MINE_PAGE_CLICK_EDIT = "EVENT_MINE_PAGE_CLICK_EDIT";
    public static final String EVENT_MINE_PAGE_CLICK_SWITCH_USING = "EVENT_MINE_PAGE_CLICK_SWITCH_USING";
    private static final String EVENT_USER_LOGIN = "EVENT_USER_LOGIN";
    private static final String EVENT_HOME_CORE_GRID_CLICK = "EVENT_HOME_CORE_GRID_CLICK";
    private static final String EVENT_HOME_TAB_MORE_BUTTON_CLICK = "EVENT_HOME_TAB_MORE_BUTTON_CLICK";
    private static final String EVENT_HOME_TAB_MORE_LIST_CLICK = "EVENT_HOME_TAB_MORE_LIST_CLICK";
    private static final String EVENT_HOME_NAVIGATOR_TAB_CLICK = "EVENT_HOME_NAVIGATOR_TAB_CLICK";
    private static final String EVENT_HOME_TAB_FRAGMENT_SHOW = "EVENT_HOME_TAB_FRAGMENT_SHOW";
    private static final String EVENT_SERVICE_CONFIG_GET = "EVENT_SERVICE_CONFIG_GET";
    private static final String EVENT_CURRENT_USE_SELECT_MEDIA_CLICK = "EVENT_CURRENT_USE_SELECT_MEDIA_CLICK";
    public static final String MARKET_INSTALL_MARKET = "MARKET_INSTALL_MARKET";
    public static final String MARKET_INSTALL_NOT_MATCH_BRAND = "MARKET_INSTALL_NOT_MATCH_BRAND";
    public static final String EVENT_AVATAR_PENDANT_PAGE_BUYED_CLICK = "EVENT_AVATAR_PENDANT_PAGE_BUYED_CLICK";
    public static final String EVENT_SKIN_PAGE_BUYED_CLICK = "EVENT_SKIN_PAGE_BUYED_CLICK";
    public static final String EVENT_SKIN_GOODS_DETAIL_BUYED_CLICK = "EVENT_SKIN_GOODS_DETAIL_BUYED_CLICK";
    private static final String EVENT_VIDEO_FINISH_SHARE_CLICK = "EVENT_VIDEO_FINISH_SHARE_CLICK";

    /**
     * The withdraw events are sent by their helpers as plain string labels, not maps.
     */
    public static final String EVENT_WITHDRAW_DEPOSIT = "EVENT_WITHDRAW_DEPOSIT";
    public static final String EVENT_WITHDRAW_BIND_WX = "EVENT_WITHDRAW_BIND_WX";
    public static final String EVENT_WITHDRAW_ALL_CLICK = "EVENT_WITHDRAW_ALL_CLICK";

    public static final String EVENT_COIN_CENTER_EARN_COIN_CLICK = "EVENT_COIN_CENTER_EARN_COIN_CLICK";
    private static final String EVENT_COIN_CENTER_GOODS_TYPE_CLICK = "EVENT_COIN_CENTER_GOODS_TYPE_CLICK";
    private static final String EVENT_COIN_CENTER_GOODS_LIST_CLICK = "EVENT_COIN_CENTER_GOODS_LIST_CLICK";
    public static final String EVENT_BIND_PHONE_SUCCESS = "EVENT_BIND_PHONE_SUCCESS";
    public static final String EVENT_VIP_PAGE_SHOW = "EVENT_VIP_PAGE_SHOW";

    public static final String EVENT_SEND_VERIFY_CODE = "EVENT_SEND_VERIFY_CODE";

    private static final String EVENT_VIP_ENTRANCE_CLICK = "EVENT_VIP_ENTRANCE_CLICK";

    private static final String EVENT_VIP_RIGHT_LIST_CLICK = "EVENT_VIP_RIGHT_LIST_CLICK";

    private static final String EVENT_VIP_GOODS_LIST_CLICK = "EVENT_VIP_GOODS_LIST_CLICK";

    private static final String EVENT_VIP_BUY_BUTTON_CLICK = "EVENT_VIP_BUY_BUTTON_CLICK";

    private static final String EVENT_VIP_OPEN_PAY = "EVENT_VIP_OPEN_PAY";

    public static final String EVENT_VIP_OPEN_SUCCESS_PAGE_SHOW = "EVENT_VIP_OPEN_SUCCESS_PAGE_SHOW";

    private static final String EVENT_VIP_OPEN_SUCCESS_CLICK = "EVENT_VIP_OPEN_SUCCESS_CLICK";

    private static final String EVENT_COIN_RECHARGE_PAY = "EVENT_COIN_RECHARGE_PAY";

    private static final String EVENT_COIN_GOODS_BUY_SUCCESS = "EVENT_COIN_GOODS_BUY_SUCCESS";

    private static final String EVENT_VIP_RIGHT_DIALOG_BTN_CLICK = "EVENT_VIP_RIGHT_DIALOG_BTN_CLICK";

    private static final String EVENT_VIDEO_FINISH_UPLOAD_CLICK = "EVENT_VIDEO_FINISH_UPLOAD_CLICK";
    private static final String EVENT_VIDEO_FINISH_CLOSE_CLICK = "EVENT_VIDEO_FINISH_CLOSE_CLICK";
    private static final String EVENT_VIDEO_FINISH_LOOK_CLICK = "EVENT_VIDEO_FINISH_LOOK_CLICK";
    /**
     * This "id" key is shared by all four video-finish helpers. Each converts an int id to its
     * decimal text, so 42 is sent as "42".
     */
    private static final String EVENT_VIDEO_FINISH_PARAMS_ID = "id";

    private static final String EVENT_THIRD_APP_USER_PAGE_CLICK = "EVENT_THIRD_APP_USER_PAGE_CLICK";

    public static final String THIRD_APP_DOUYIN = "douyin";
    public static final String THIRD_APP_WEIBO = "weibo";

    private static final String EVENT_INSTALL_PLUGIN_DIALOG = "EVENT_INSTALL_PLUGIN_DIALOG";
    /**
     * Every _PARAMS_ACTION constant in this block holds "action". Each helper reads its own
     * constant, so one event's key can change without touching the others.
     */
    private static final String EVENT_INSTALL_PLUGIN_DIALOG_PARAMS_ACTION = "action";
    private static final String EVENT_INSTALL_PLUGIN = "EVENT_INSTALL_PLUGIN";
    private static final String EVENT_INSTALL_PLUGIN_PARAMS_ACTION = "action";
    private static final String EVENT_ACTIVATE_PLUGIN_DIALOG = "EVENT_ACTIVATE_PLUGIN_DIALOG";
    private static final String EVENT_ACTIVATE_PLUGIN_DIALOG_PARAMS_ACTION = "action";
    public static final String EVENT_PLUGIN_MESSAGE = "EVENT_PLUGIN_MESSAGE";

    /**
     * This is the public counterpart of the private action keys, for callers that report
     * EVENT_PLUGIN_MESSAGE themselves.
     */
    public static final String EVENT_PLUGIN_MESSAGE_PARAMS_ACTION = "action";
    private static final String EVENT_PLUGIN_IMAGE_UPDATE_DIALOG = "EVENT_PLUGIN_IMAGE_UPDATE_DIALOG";
    private static final String EVENT_PLUGIN_IMAGE_UPDATE_DIALOG_PARAMS_ACTION = "action";

    private static final String EVENT_PLUGIN_UPDATE = "EVENT_PLUGIN_UPDATE";
    private static final String EVENT_PLUGIN_UPDATE_PARAMS_ACTION = "action";
    private static final String EVENT_APP_UPDATE = "EVENT_APP_UPDATE";
    private static final String EVENT_APP_UPDATE_PARAMS_ACTION = "action";
    private static final String EVENT_DOWNLOAD_VIDEO_DIALOG = "EVENT_DOWNLOAD_VIDEO_DIALOG";
    private static final String EVENT_DOWNLOAD_VIDEO_DIALOG_PARAMS_ACTION = "action";
    private static final String EVENT_FREE_AD_GOODS_LIST_CLICK = "EVENT_FREE_AD_GOODS_LIST_CLICK";
    private static final String EVENT_PROMOTION_REWARD_LIST_CLICK = "EVENT_PROMOTION_REWARD_LIST_CLICK";
    private static final String EVENT_PROMOTION_TASK_LIST_CLICK = "EVENT_PROMOTION_TASK_LIST_CLICK";
    private static final String EVENT_VIDEO_PLAY = "EVENT_VIDEO_PLAY";
    /**
     * logVideoPlay writes under "act" after String.valueOf, so a null act is sent as the
     * four-letter text "null".
     */
    private static final String EVENT_VIDEO_PLAY_PARAMS_ACT = "act";
    /**
     * logVideoPlayFailed fills both keys, turning the int id into decimal text and passing msg
     * through String.valueOf.
     */
    private static final String VIDEO_PLAY_FAILED = "VIDEO_PLAY_FAILED";
    private static final String VIDEO_PLAY_FAILED_PARAMS_ID = "id";
    private static final String VIDEO_PLAY_FAILED_PARAMS_MSG = "msg";
    private static final String EVENT_PUSH_MSG_NOTIFICATION = "EVENT_PUSH_MSG_NOTIFICATION";

    public static final String EVENT_SYSTEM_INTERACT_MSG_SWITCH = "EVENT_SYSTEM_INTERACT_MSG_SWITCH";
    public static final String EVENT_SYSTEM_MSG_NO_DISTURB_SWITCH = "EVENT_SYSTEM_MSG_NO_DISTURB_SWITCH";
    public static final String EVENT_MESSAGE_CENTER_PRAISE_CLICK = "EVENT_MESSAGE_CENTER_PRAISE_CLICK";
    public static final String EVENT_MESSAGE_CENTER_COMMENT_CLICK = "EVENT_MESSAGE_CENTER_COMMENT_CLICK";
    public static final String EVENT_MESSAGE_CENTER_SHARE_CLICK = "EVENT_MESSAGE_CENTER_SHARE_CLICK";
    public static final String EVENT_MESSAGE_CENTER_FANS_CLICK = "EVENT_MESSAGE_CENTER_FANS_CLICK";
    public static final String EVENT_MESSAGE_CENTER_SYSTEM_CLICK = "EVENT_MESSAGE_CENTER_SYSTEM_CLICK";
    private static final String EVENT_PUSH_MSG_NOTIFICATION_CLICK = "EVENT_PUSH_MSG_NOTIFICATION_CLICK";
    private static final String EVENT_SYSTEM_MSG_LIST_CLICK = "EVENT_SYSTEM_MSG_LIST_CLICK";

    /**
     * Both loading-ad events build their text from adSourceTag plus an ad position id, joined by
     * an underscore.
     */
    private static final String EVENT_VIDEO_LOADING_AD_IMAGE_FAILED_LOG = "EVENT_VIDEO_LOADING_AD_IMAGE_FAILED_LOG";
    private static final String EVENT_VIDEO_LOADING_AD_V2_LOG = "EVENT_VIDEO_LOADING_AD_V2_LOG";

    private static final String EVENT_ALIBC_SDK_INIT = "EVENT_ALIBC_SDK_INIT";
    private static final String EVENT_TAOKE_GOODS_CLICK = "EVENT_TAOKE_GOODS_CLICK";
    /**
     * The value starts "EVNET_" exactly as written. Dashboards must match this spelling, not a
     * corrected one.
     */
    private static final String EVNET_DETAIL_GOODS_CAR_CLICK = "EVNET_DETAIL_GOODS_CAR_CLICK";
    public static final String EVENT_SEARCH_TAB_PAGE_SHOW = "EVENT_SEARCH_TAB_PAGE_SHOW";
    public static final String EVENT_SEARCH_USER_INPUT_CLICK = "EVENT_SEARCH_USER_INPUT_CLICK";
    public static final String EVENT_SEARCH_RESULT_LIST_CLICK = "EVENT_SEARCH_RESULT_LIST_CLICK";
    public static final String EVENT_SEARCH_HISTORY_CLICK = "EVENT_SEARCH_HISTORY_CLICK";
    public static final String EVENT_SEARCH_HOT_KEYWORD_CLICK = "EVENT_SEARCH_HOT_KEYWORD_CLICK";
    public static final String EVENT_SEARCH_PAGE_SEARCH = "EVENT_SEARCH_PAGE_SEARCH";
    public static final String EVENT_SEARCH_CATEGORY_LIST_MORE_CLICK = "EVENT_SEARCH_CATEGORY_LIST_MORE_CLICK";
    public static final String EVENT_SEARCH_SUGGEST_LIST_CLICK = "EVENT_SEARCH_SUGGEST_LIST_CLICK";
    public static final String EVENT_SEARCH_HISTORY_CLEAR = "EVENT_SEARCH_HISTORY_CLEAR";

    public static final String EVENT_CATEGORY_CLASS_LIST_CLICK = "EVENT_CATEGORY_CLASS_LIST_CLICK";
    public static final String EVENT_CATEGORY_DETAIL_MORE_CLICK = "EVENT_CATEGORY_DETAIL_MORE_CLICK";
    public static final String EVENT_CATEGORY_LABEL_LIST_CLICK = "EVENT_CATEGORY_LABEL_LIST_CLICK";
    public static final String EVENT_CATEGORY_LABEL_LIST_MORE_CLICK = "EVENT_CATEGORY_LABEL_LIST_MORE_CLICK";

    private static final String EVENT_WALLPAPER_DETAIL_PAGE_SWITCH = "EVENT_WALLPAPER_DETAIL_PAGE_SWITCH";
    private static final String EVENT_LOAD_THEME_SKIN = "EVENT_LOAD_THEME_SKIN";
    private static final String EVENT_LOAD_THEME_SKIN_EXCEPTION = "EVENT_LOAD_THEME_SKIN_EXCEPTION";
    private static final String EVENT_THEME_SKIN_ZIP_DOWNLOAD = "EVENT_THEME_SKIN_ZIP_DOWNLOAD";
    /**
     * This is a public name only; no helper in this class reports it.
     */
    public static final String EVENT_TOPIC_LIST_PAGE_SRC = "EVENT_TOPIC_LIST_PAGE_SRC";
    private static final String EVENT_ORIGIN_AUTHOR_LIST_CLICK = "EVENT_ORIGIN_AUTHOR_LIST_CLICK";
    private static final String EVENT_ORIGIN_AUTHOR_APPLY_CLICK = "EVENT_ORIGIN_AUTHOR_APPLY_CLICK";
    public static final String EVENT_ORIGIN_LIST_AUTHOR_MORE_CLICK = "EVENT_ORIGIN_LIST_AUTHOR_MORE_CLICK";
    private static final String EVENT_RECOMMEND_AUTHOR_LIST_CLICK = "EVENT_RECOMMEND_AUTHOR_LIST_CLICK";
    public static final String ORIGIN_LIST_TYPE_AUTHOR = "author";
    public static final String ORIGIN_LIST_TYPE_VIDEO = "video";
    public static final String ORIGIN_LIST_TYPE_PIC = "pic";

    /**
     * These are public key names. Helpers such as logOriginalUnlockButtonClick accept any key from
     * the caller, so these strings are only as binding as the callers make them.
     */
    public static final String ORIGINAL_UNLOCK_STATUS = "status";
    public static final String ORIGINAL_UNLOCK_ID = "id";

    /**
     * logOriginalListLoadPage reports under this name with a caller-chosen key and an integer
     * value.
     */
    private static final String EVENT_ORIGIN_LIST_LOAD_PAGE = "EVENT_ORIGIN_LIST_LOAD_PAGE";
    private static final String EVENT_IMAGE_PLAY_MODE_SELECTED = "EVENT_IMAGE_PLAY_MODE_SELECTED";
    private static final String EVENT_IMAGE_PLAY_MODE_SELECTED_PARAMS_ACT = "act";
    private static final String SEARCH_RESULT_RECOMMEND_APP_CLICK = "SEARCH_RESULT_RECOMMEND_APP_CLICK";
    private static final String SEARCH_RESULT_RECOMMEND_APP_CLICK_PARAMS_ID = "id";
    private static final String SEARCH_RESULT_RECOMMEND_APP_CLICK_PARAMS_NAME = "name";
    /**
     * logSearchResultItemClick fills both keys. The dataid int becomes decimal text through
     * Integer.toString.
     */
    private static final String SEARCH_RESULT_ITEM_CLICK = "SEARCH_RESULT_ITEM_CLICK";
    private static final String SEARCH_RESULT_ITEM_CLICK_PARAMS_KEYWORD = "keyword";
    private static final String SEARCH_RESULT_ITEM_CLICK_PARAMS_DATAID = "dataid";
    private static final String EVENT_ORIGINAL_UNLOCK_BUTTON_CLICK = "EVENT_ORIGINAL_UNLOCK_BUTTON_CLICK";
    private static final String EVENT_FOLLOW_BTN_CLICK = "EVENT_FOLLOW_BTN_CLICK";
    private static final String EVENT_FREE_AD_DOWN_SELECT_DIALOG = "EVENT_FREE_AD_DOWN_SELECT_DIALOG";
    private static final String EVENT_RINGTONE_INSTALL_AD_CLICK = "EVENT_RINGTONE_INSTALL_AD_CLICK";

    /**
     * VIP_RENEW_INITIAL_DIALOG is public with no helper, so its payload is defined entirely by
     * whoever calls onEvent with it.
     */
    public static final String EVENT_VIP_RENEW_INITIAL_DIALOG = "EVENT_VIP_RENEW_INITIAL_DIALOG";

    /**
     * The goods-detail buy and go-use events below are all sent as single string labels by their
     * helpers. The skin and non-skin variants differ only in event name.
     */
    private static final String EVENT_SKIN_GOODS_DETAIL_BUY_CLICK = "EVENT_SKIN_GOODS_DETAIL_BUY_CLICK";

    private static final String EVENT_GOODS_DETAIL_BUY_CLICK = "EVENT_GOODS_DETAIL_BUY_CLICK";

    private static final String EVENT_GOODS_DETAIL_BUY_DIALOG = "EVENT_GOODS_DETAIL_BUY_DIALOG";

    private static final String EVENT_SKIN_GOODS_DETAIL_BUY_DIALOG = "EVENT_SKIN_GOODS_DETAIL_BUY_DIALOG";

    private static final String EVENT_GOODS_DETAIL_GO_USE_DIALOG = "EVENT_GOODS_DETAIL_GO_USE_DIALOG";

    private static final String EVENT_SKIN_GOODS_DETAIL_GO_USE_DIALOG = "EVENT_SKIN_GOODS_DETAIL_GO_USE_DIALOG";

    private static final String EVENT_AVATAR_PENDANT_LIST_CLICK = "EVENT_AVATAR_PENDANT_LIST_CLICK";

    private static final String EVENT_BUY_AVATAR_PENDANT_DIALOG = "EVENT_BUY_AVATAR_PENDANT_DIALOG";

    private static final String EVENT_GOODS_PENDANT_WEAR_SUCCESS = "EVENT_GOODS_PENDANT_WEAR_SUCCESS";

    private static final String EVENT_USER_DETAIL_GOODS_LIST_CLICK = "EVENT_USER_DETAIL_GOODS_LIST_CLICK";

    private static final String EVENT_THEME_SKIN_LIST_CLICK = "EVENT_THEME_SKIN_LIST_CLICK";

    private static final String EVENT_USER_SKIN_LIST_CLICK = "EVENT_USER_SKIN_LIST_CLICK";

    /**
     * These "mine using" click events are public names with no helper here.
     */
    public static final String EVENT_MINE_USING_CLICK_CHANGE_TIME = "EVENT_MINE_USING_CLICK_CHANGE_TIME";
    public static final String EVENT_MINE_USING_CLICK_CHANGE_MODE = "EVENT_MINE_USING_CLICK_CHANGE_MODE";
    public static final String EVENT_MINE_USING_CLICK_CHANGE_VOICE = "EVENT_MINE_USING_CLICK_CHANGE_VOICE";

    public static final String EVENT_DOWNLOAD_APP = "EVENT_DOWNLOAD_APP";
    public static final String EVENT_HOT_LAUNCHER = "EVENT_HOT_LAUNCHER";
    public static final String EVENT_HOT_LAUNCHER_SPLASH_AD_SHOW = "EVENT_HOT_LAUNCHER_SPLASH_AD_SHOW";
    public static final String EVENT_SHOW_TAB = "EVENT_SHOW_TAB";

    /**
     * logSettingsItemClick writes the clicked item under "name".
     */
    private static final String EVENT_SETTINGS_ITEM_CLICK = "EVENT_SETTINGS_ITEM_CLICK";
    private static final String EVENT_SETTINGS_ITEM_CLICK_PARAMS_NAME = "name";

    private static final String EVENT_WALLPAPER_DETAIL_DATA_NULL = "EVENT_WALLPAPER_DETAIL_DATA_NULL";

    /**
     * logBootPermissionConfigIsUpdate reports this with its argument under "status".
     */
    private static final String EVENT_BOOT_PERMISSION_CONFIG_IS_UPDATE = "EVENT_BOOT_PERMISSION_CONFIG_IS_UPDATE";

    private static final String EVENT_SETTING_WARNING_DIALOG = "EVENT_SETTING_WARNING_DIALOG";
    private static final String EVENT_SETTING_WARNING_DIALOG_PARAMS_ACTION = "action";

    /**
     * The topic list event carries listid, name and type. The collection event carries only listid
     * and name. The more-topic event carries only name.
     */
    private static final String EVENT_TOPIC_LIST_CLICK = "EVENT_TOPIC_LIST_CLICK";
    private static final String EVENT_TOPIC_COLL_LIST_CLICK = "EVENT_TOPIC_COLL_LIST_CLICK";
    private static final String EVENT_TOPIC_MORE_TOPIC_CLICK = "EVENT_TOPIC_MORE_TOPIC_CLICK";

    public static final String EVENT_JUDGE_OLD_USER_FROM_NEW = "EVENT_JUDGE_OLD_USER_FROM_NEW";
    /**
     * The key constant is declared before its event name, and logAgreePrivacy uses both.
     */
    private static final String EVENT_AGREE_PRIVACY_DIALOG_PARAMS_ACTION = "action";
    private static final String EVENT_AGREE_PRIVACY_DIALOG = "EVENT_AGREE_PRIVACY_DIALOG";

    public static final String EVENT_JUDGE_NEW_OLD_USER = "EVENT_JUDGE_NEW_OLD_USER";
    public static final String EVENT_JUDGE_NEW_OLD_USER_DETAIL = "EVENT_JUDGE_NEW_OLD_USER_DETAIL";
    public static final String EVENT_JUDGE_NEW_USER = "EVENT_JUDGE_NEW_USER";
    public static final String EVENT_JUDGE_OLD_USER = "EVENT_JUDGE_OLD_USER";

    /**
     * Two helpers share EVENT_SPLASH_AD_LOAD_DURATION. Per-step reports use a caller key, and the
     * total uses "total_duration".
     */
    private static final String EVENT_SPLASH_AD_LOAD_TIME_OUT = "EVENT_SPLASH_AD_LOAD_TIME_OUT";
    private static final String EVENT_SPLASH_AD_LOAD_DURATION = "EVENT_SPLASH_AD_LOAD_DURATION";

    /**
     * The timeout event is reported by logInterstitialAdAvailable, whose name does not contain
     * TIME_OUT.
     */
    private static final String EVENT_INTERSTITIAL_AD_TIME_OUT = "EVENT_INTERSTITIAL_AD_TIME_OUT";
    /**
     * Unlike nearly all other values, these two are lowercase, and the reported strings keep that
     * case.
     */
    private static final String EVENT_INTERSTITIAL_GOODS_DIALOG_SHOW = "event_interstitial_goods_dialog_show";
    public static final String EVENT_INTERSTITIAL_GOODS_DIALOG_CLICK = "event_interstitial_goods_dialog_click";

    /**
     * The three splash permission helpers send "denied", "granted" or "show" under this single
     * action key.
     */
    private static final String EVENT_SPLASH_BOOT_PERMISSION = "EVENT_SPLASH_BOOT_PERMISSION";
    private static final String EVENT_SPLASH_BOOT_PERMISSION_PARAMS_ACTION = "action";

    /**
     * SOURCE retention means this marker is not present at runtime and cannot be read by
     * reflection. It declares no allowed values, so it restricts nothing.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ThirdAppType {}

    /**
     * This is the same kind of value-less source-only marker. Applying it adds no runtime check.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface OriginalUnlockType {}

    /**
     * This is the same kind of value-less source-only marker as the two above.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface OriginListType {}

    /**
     * Maps an ad network to a short tag by comparing enum constants with ==, returning at the
     * first match. Any other source, including null, falls through to the empty string. Callers
     * that build tag + "_" + id then get a name starting with a bare underscore: a null source and
     * id "889" yield "_889".
     */
    private static String adSourceTag(EAdSource adSource) {
        if (adSource == EAdSource.BAIDU) {
            return "bd";
        } else if (adSource == EAdSource.TENCENT) {
            return "tx";
        } else if (adSource == EAdSource.TOUTIAO) {
            return "tt";
        } else if (adSource == EAdSource.MELNODEX) {
            return "dd";
        } else if (adSource == EAdSource.KS){
            return "ks";
        }
        return "";
    }

    /**
     * Builds a new map on each call, so callers never share parameter state. The caller's value
     * goes under the fixed key "status".
     */
    public static void logServiceConfigGet(String type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("status", type);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_SERVICE_CONFIG_GET, map);
    }

    /**
     * Forwards the caller's map as the whole payload under the inline name "ALI_VIDEO_PLAYER". A
     * null map is dropped and nothing is reported.
     */
    public static void logAliVideoPlayer(HashMap<String, String> countUseinfo) {
        if ((null != countUseinfo)) {
            StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), "ALI_VIDEO_PLAYER", countUseinfo);
        }
    }

    /**
     * Same null guard as logAliVideoPlayer, under the inline event name "MELNODEX_VIDEO_PLAYER".
     */
    public static void logMelnoDexVideoPlayer(HashMap<String, String> countUseinfo) {
        // Note that this reports under the inline string, not a class constant, so a search for
        // the event must use the literal.
        if ((null != countUseinfo)) {
            StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), "MELNODEX_VIDEO_PLAYER", countUseinfo);
        }
    }

    /**
     * The null guard matches the other video-player forwarders. Search for the inline text
     * "ALI_VIDEO_PLAYER_HW_DECODE_ERROR", not the method name, when tracing these reports.
     */
    public static void logAliVideoPlayerHWEncodeError(HashMap<String, String> flvGop) {
        if (null != flvGop) {
            StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), "ALI_VIDEO_PLAYER_HW_DECODE_ERROR", flvGop);
        }
    }

    /**
     * The caller's checkServer string becomes the key and the duration its decimal text: ("step1",
     * 1500L) sends {"step1": "1500"}. A key of "total_duration" would blend with the total reports
     * on the same event.
     */
    public static void logSplashAdLoadDuration(String checkServer, long l) {
        HashMap<String, String> map = new HashMap<>();
        map.put(checkServer, String.valueOf(l));
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_SPLASH_AD_LOAD_DURATION, map);
    }

    /**
     * The fixed key keeps the total apart from per-step entries on the shared event. For example,
     * 3200 is sent as {"total_duration": "3200"}.
     */
    public static void logSplashAdTotalLoadDuration(long duration) {
        HashMap<String, String> map = new HashMap<>();
        map.put("total_duration", String.valueOf(duration));
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_SPLASH_AD_LOAD_DURATION, map);
    }

    /**
     * The annotation on the parameter is not checked, so any string, null included, is stored
     * under "third_app".
     */
    public static void logThirdAppUserPageClick(@ThirdAppType String thirdApp) {
        HashMap<String, String> map = new HashMap<>();
        map.put("third_app", thirdApp);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_THIRD_APP_USER_PAGE_CLICK, map);
    }

    /**
     * Each plugin-related helper from here to logAppUpdate follows the same pattern: one action
     * string under that event's own "action" key, using the AppDepend context.
     */
    public static void logInstallPluginDialog(String action) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EVENT_INSTALL_PLUGIN_DIALOG_PARAMS_ACTION, action);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_INSTALL_PLUGIN_DIALOG, map);
    }

    /**
     * Sends both skin id and name through BaseApplication's context. Null arguments are stored as
     * null values, not skipped.
     */
    public static void logLoadThemeSkin(String skinId, String skinName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("skin_id", skinId);
        map.put("skin_name", skinName);
        StatisticsHelper.onEvent(BaseApplication.getContext(), EVENT_LOAD_THEME_SKIN, map);
    }

    /**
     * The int code becomes text with String.valueOf, so -1 is sent as "-1". The message and skin
     * text pass through as given.
     */
    public static void logLoadThemeSkinException(int code, String message, String skinMsg) {
        HashMap<String, String> map = new HashMap<>();
        map.put("code", String.valueOf(code));
        map.put("message", message);
        map.put("skin_msg", skinMsg);
        StatisticsHelper.onEvent(BaseApplication.getContext(), EVENT_LOAD_THEME_SKIN_EXCEPTION, map);
    }

    /**
     * Install progress goes to EVENT_INSTALL_PLUGIN, separate from the install-dialog event above,
     * though both use the key "action".
     */
    public static void logInstallPlugin(String action) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EVENT_INSTALL_PLUGIN_PARAMS_ACTION, action);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_INSTALL_PLUGIN, map);
    }

    public static void logActivatePluginDialog(String action) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EVENT_ACTIVATE_PLUGIN_DIALOG_PARAMS_ACTION, action);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_ACTIVATE_PLUGIN_DIALOG, map);
    }

    public static void logPluginImageUpdateDialog(String action) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EVENT_PLUGIN_IMAGE_UPDATE_DIALOG_PARAMS_ACTION, action);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_PLUGIN_IMAGE_UPDATE_DIALOG, map);
    }

    public static void logPluginUpdate(String action) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EVENT_PLUGIN_UPDATE_PARAMS_ACTION, action);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_PLUGIN_UPDATE, map);
    }

    /**
     * App updates share the "action" key style with the plugin events but report under their own
     * EVENT_APP_UPDATE name.
     */
    public static void logAppUpdate(String action) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EVENT_APP_UPDATE_PARAMS_ACTION, action);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_APP_UPDATE, map);
    }

    /**
     * Success and error share EVENT_THEME_SKIN_ZIP_DOWNLOAD. They are told apart only by key:
     * "name" here, "error" in the next method.
     */
    public static void logThemeSkinZipDownload(String action) {
        HashMap<String, String> map = new HashMap<>();
        map.put("name", action);
        StatisticsHelper.onEvent(BaseApplication.getContext(), EVENT_THEME_SKIN_ZIP_DOWNLOAD, map);
    }

    /**
     * The argument is named action but holds the error text, stored under "error" on the same
     * event as the success report.
     */
    public static void logThemeSkinZipDownloadError(String action) {
        HashMap<String, String> map = new HashMap<>();
        map.put("error", action);
        StatisticsHelper.onEvent(BaseApplication.getContext(), EVENT_THEME_SKIN_ZIP_DOWNLOAD, map);
    }

    /**
     * The int suid is turned to decimal text, so author 1024 of type "video" sends {"type":
     * "video", "suid": "1024"}.
     */
    public static void logOriginalAuthorListClick(String type, int suid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("suid", String.valueOf(suid));
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_ORIGIN_AUTHOR_LIST_CLICK, map);
    }

    /**
     * This has the same map shape as the original-author click but a different event name, so the
     * two list sources stay separate in reports.
     */
    public static void logRecommendAuthorListClick(String type, int suid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("suid", String.valueOf(suid));
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_RECOMMEND_AUTHOR_LIST_CLICK, map);
    }

    /**
     * A null task reports nothing. Otherwise the title goes under task_name and the numeric id as
     * text under task_id.
     */
    public static void logPromotionsTaskClick(PromotionsTaskData taskData) {
        if (taskData != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("task_name", taskData.getTitle());
            map.put("task_id", String.valueOf(taskData.getId()));
            StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_PROMOTION_TASK_LIST_CLICK, map);
        }
    }

    /**
     * A null reward reports nothing. The reward_id entry is filled from getRewardType(), converted
     * to text.
     */
    public static void logPromotionsRewardClick(PromotionsRewardData rewardData) {
        if (rewardData != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("reward_name", rewardData.getRewardName());
            map.put("reward_id", String.valueOf(rewardData.getRewardType()));
            StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_PROMOTION_REWARD_LIST_CLICK, map);
        }
    }

    /**
     * Several goods-list helpers from here on use the same "goods_name" key. The event name alone
     * tells which list was clicked.
     */
    public static void logThemeSkinListClick(String name) {
        HashMap<String, String> map = new HashMap<>();
        map.put("goods_name", name);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_THEME_SKIN_LIST_CLICK, map);
    }

    public static void logCoinCenterGoodsTypeClick(String name) {
        HashMap<String, String> map = new HashMap<>();
        map.put("goods_name", name);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_COIN_CENTER_GOODS_TYPE_CLICK, map);
    }

    public static void logCoinCenterListClick(String name) {
        HashMap<String, String> map = new HashMap<>();
        map.put("goods_name", name);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_COIN_CENTER_GOODS_LIST_CLICK, map);
    }

    /**
     * Both values are stored as given. Unlike the promotions task helper, there is no null check
     * on the inputs.
     */
    public static void logCoinTaskListClick(String taskId, String taskName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("task_id", taskId);
        map.put("task_name", taskName);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_COIN_TASK_LIST_CLICK, map);
    }

    /**
     * Records the bought item's id and name as passed, through the BaseUmengEvent context.
     */
    public static void logCoinGoodsBuySuccess(String id, String name) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("name", name);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_COIN_GOODS_BUY_SUCCESS, map);
    }


    /**
     * Uses the onEvent overload that takes a single string label instead of a map, with src as the
     * label.
     */
    public static void logVipOpenPay(String src) {
        StatisticsHelper.onEvent(BaseApplication.getContext(), EVENT_VIP_OPEN_PAY, src);
    }

    public static void logVipGoodsListClick(String name) {
        HashMap<String, String> map = new HashMap<>();
        map.put("goods_name", name);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_VIP_GOODS_LIST_CLICK, map);
    }

    public static void logVipEntranceClick(String name) {
        HashMap<String, String> map = new HashMap<>();
        map.put("name", name);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_VIP_ENTRANCE_CLICK, map);
    }

    /**
     * The caller picks both key and value: ("login", "sent") sends {"login": "sent"}. Keys
     * therefore vary from report to report.
     */
    public static void logSendVerifyCode(String name, String action) {
        HashMap<String, String> map = new HashMap<>();
        map.put(name, action);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_SEND_VERIFY_CODE, map);
    }

    /**
     * login_status is always present. desc is added only when StringUtils.isEmpty says it is not
     * empty, so a report may carry one key or two.
     */
    public static void logVipBuyButtonClick(String name, String desc) {
        HashMap<String, String> map = new HashMap<>();
        map.put("login_status", name);
        if (!StringUtils.isEmpty(desc)) {
            map.put("desc", desc);
        }
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_VIP_BUY_BUTTON_CLICK, map);
    }

    public static void logVipRightListClick(String name) {
        HashMap<String, String> map = new HashMap<>();
        map.put("name", name);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_VIP_RIGHT_LIST_CLICK, map);
    }

    /**
     * The clicked action goes under "name", not "action". VIP dialog clicks use the same key.
     */
    public static void logVipOpenSuccessClick(String action) {
        HashMap<String, String> map = new HashMap<>();
        map.put("name", action);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_VIP_OPEN_SUCCESS_CLICK, map);
    }

    public static void logVipRightDialogActionClick(String action) {
        HashMap<String, String> map = new HashMap<>();
        map.put("name", action);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_VIP_RIGHT_DIALOG_BTN_CLICK, map);
    }

    /**
     * Coin recharge and promotion dialogs use the single-label overload, with the argument as the
     * label.
     */
    public static void logCoinRechargePay(String src) {
        StatisticsHelper.onEvent(BaseApplication.getContext(), EVENT_COIN_RECHARGE_PAY, src);
    }

    public static void logPromotionsNewDialog(String action) {
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_PROMOTION_NEW_DIALOG, action);
    }

    /**
     * Withdraw events take the AppDepend context and a plain label, unlike the VIP helpers, which
     * use BaseApplication or BaseUmengEvent.
     */
    public static void logWithdrawDeposit(String src) {
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_WITHDRAW_DEPOSIT, src);
    }

    public static void logWithdrawBindWx(String src) {
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_WITHDRAW_BIND_WX, src);
    }

    /**
     * The four video-finish helpers share the "id" key. Share and upload use the AppDepend
     * context, while close and look use BaseApplication.
     */
    public static void logVideoEditFinishShareClick(int id) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EVENT_VIDEO_FINISH_PARAMS_ID, String.valueOf(id));
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_VIDEO_FINISH_SHARE_CLICK, map);
    }

    public static void logVideoEditFinishUploadClick(int id) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EVENT_VIDEO_FINISH_PARAMS_ID, String.valueOf(id));
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_VIDEO_FINISH_UPLOAD_CLICK, map);
    }

    public static void logVideoEditFinishCloseClick(int id) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EVENT_VIDEO_FINISH_PARAMS_ID, String.valueOf(id));
        StatisticsHelper.onEvent(BaseApplication.getContext(), EVENT_VIDEO_FINISH_CLOSE_CLICK, map);
    }

    public static void logVideoEditFinishLookClick(int id) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EVENT_VIDEO_FINISH_PARAMS_ID, String.valueOf(id));
        StatisticsHelper.onEvent(BaseApplication.getContext(), EVENT_VIDEO_FINISH_LOOK_CLICK, map);
    }

    /**
     * Reports the call-show result as a plain string label.
     */
    public static void logCallShowSetResult(String name) {
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_SET_CALL_SHOW_RESULT, name);
    }

    /**
     * The result is always written. Failure details are added only when status is false. For
     * example, (false, 0) sends result "failed" plus Build.MODEL and the SDK level as text, with
     * no failed_resId because 0 is not above 0. (false, 7) also adds failed_resId "7".
     */
    public static void logCallShowMuxerAudio(boolean status, int muxStatus) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", status ? "success" : "failed");
        if (!status) {
            if (muxStatus > 0) {
                map.put("failed_resId", String.valueOf(muxStatus));
            }
            map.put("failed_model", Build.MODEL);
            map.put("failed_os", String.valueOf(Build.VERSION.SDK_INT));
        }
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_CALL_SHOW_VIDEO_MUXER_AUDIO, map);
    }

    /**
     * This mirrors logCallShowMuxerAudio: a successful call sends only {"result": "success"}. A
     * failure adds device model and SDK level, plus failed_resId when the int is positive.
     */
    public static void logCallShowSetRingtone(boolean status, int setRingtone) {
        HashMap<String, String> map = new HashMap<>();
        map.put("result", status ? "success" : "failed");
        if (!status) {
            if (setRingtone > 0) {
                map.put("failed_resId", String.valueOf(setRingtone));
            }
            map.put("failed_model", Build.MODEL);
            map.put("failed_os", String.valueOf(Build.VERSION.SDK_INT));
        }
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_CALL_SHOW_SET_RINGTONE, map);
    }

    /**
     * Puts the circle name under "name" for the wallpaper-detail circles click.
     */
    public static void logWpDetailCirclesClick(String name) {
        HashMap<String, String> map = new HashMap<>();
        map.put("name", name);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_WP_DETAIL_CIRCLES_CLICK, map);
    }

    /**
     * Despite its parameter name, the argument is stored under the exception event's "type" key.
     */
    public static void logLiveWallpaperServiceException(String visibility) {
        HashMap<String, String> map = new HashMap<>();
        map.put(LIVE_WALLPAPER_SERVICE_EXCEPTION_PARAMS_TYPE, visibility);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), LIVE_WALLPAPER_SERVICE_EXCEPTION, map);
    }

    /**
     * String.valueOf on a boolean yields "true" or "false", which is stored under "visible".
     */
    public static void logLiveWallpaperServiceVisibility(boolean visibility) {
        HashMap<String, String> map = new HashMap<>();
        map.put(LIVE_WALLPAPER_SERVICE_VISIBILITY_PARAMS_VISIBLE, String.valueOf(visibility));
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), LIVE_WALLPAPER_SERVICE_VISIBILITY, map);
    }


    /**
     * Only type 1 counts as image. Every other value, such as 0, 2 or -1, is reported as "video".
     */
    public static void logLiveWallpaperServiceSetWallpaperSuccess(int type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("mediaType", type == 1 ? "image" : "video");
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), LIVE_WALLPAPER_SERVICE_SET_WALLPAPER_SUCCESS, map);
    }

    /**
     * This uses the same 1-means-image rule as the success report, so a set attempt and its
     * success can be compared by mediaType.
     */
    public static void logLiveWallpaperServiceSetWallpaper(int type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("mediaType", type == 1 ? "image" : "video");
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), LIVE_WALLPAPER_SERVICE_SET_WALLPAPER, map);
    }

    /**
     * Maps true to "open" and false to "close" under the status key.
     */
    public static void logLiveWallpaperServiceChangeVoice(boolean enable) {
        HashMap<String, String> map = new HashMap<>();
        map.put(LIVE_WALLPAPER_SERVICE_CHANGEVOICE_PARAMS_STATUS, enable ? "open" : "close");
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), LIVE_WALLPAPER_SERVICE_CHANGEVOICE, map);
    }

    /**
     * Calls the two-argument overload, so the event carries no parameters at all. The two download
     * helpers below do the same.
     */
    public static void logLiveWallpaperServiceSetVideo() {
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), LIVE_WALLPAPER_SERVICE_SETVIDEO);
    }

    public static void logLiveWallpaperDownload() {
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), LIVE_WALLPAPER_DOWNLOAD);
    }

    public static void logStaticWallpaperDownload() {
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_STATIC_WALLPAPER_DOWNLOAD);
    }

    /**
     * The media type chooses the key rather than a value: (1, "ok") sends {"image": "ok"}, and any
     * other type sends {"video": result}.
     */
    public static void logWallpaperServiceEngineSetWallpaper(int mediaType, String result) {
        HashMap<String, String> map = new HashMap<>();
        map.put(mediaType == 1 ? "image" : "video", result);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), LIVE_WALLPAPER_SERVICE_ENGINE_SET_WALLPAPER, map);
    }

    /**
     * The file name is the key and mIsSuccess its value, so each distinct name appears as its own
     * parameter.
     */
    public static void logCopyDownFile2Storage(String name, String mIsSuccess) {
        HashMap<String, String> map = new HashMap<>();
        map.put(name, mIsSuccess);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_COPY_DOWN_FILE_TO_STORAGE, map);
    }

    /**
     * The My Dress and My Collect tab helpers all put the tab label under "name", differing only
     * in event.
     */
    public static void logMyDressTabPageShow(String name) {
        HashMap<String, String> map = new HashMap<>();
        map.put("name", name);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_MY_DRESS_TAB_PAGE_SHOW, map);
    }

    public static void logMyCollectTabPageShow(String name) {
        HashMap<String, String> map = new HashMap<>();
        map.put("name", name);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_MY_COLLECT_TAB_PAGE_SHOW, map);
    }

    public static void logMyDressNavigatorTabClick(String name) {
        HashMap<String, String> map = new HashMap<>();
        map.put("name", name);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_MY_DRESS_NAVIGATOR_TAB_CLICK, map);
    }

    /**
     * Stores the action under the "name" key declared for this event.
     */
    public static void logAndroidRPathCompat(String action) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EVENT_ANDROID_R_PATH_COMPAT_PARAMS_NAME, action);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_ANDROID_R_PATH_COMPAT, map);
    }

    /**
     * The page mode goes under "page_mode".
     */
    public static void logWallpaperDetailPageSwitch(String name) {
        HashMap<String, String> map = new HashMap<>();
        map.put("page_mode", name);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_WALLPAPER_DETAIL_PAGE_SWITCH, map);
    }

    /**
     * String.valueOf here means a null act is reported as the text "null" rather than a null
     * value.
     */
    public static void logVideoPlay(String act) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EVENT_VIDEO_PLAY_PARAMS_ACT, String.valueOf(act));
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_VIDEO_PLAY, map);
    }

    /**
     * The id is sent as decimal text. String.valueOf likewise turns a null msg into "null".
     */
    public static void logVideoPlayFailed(int id, String msg) {
        HashMap<String, String> map = new HashMap<>();
        map.put(VIDEO_PLAY_FAILED_PARAMS_ID, String.valueOf(id));
        map.put(VIDEO_PLAY_FAILED_PARAMS_MSG, String.valueOf(msg));
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), VIDEO_PLAY_FAILED, map);
    }

    /**
     * The IM share preview, share dialog and success dialog helpers all send one "params" entry
     * under different event names.
     */
    public static void logImSharePreviewDialog(String params) {
        HashMap<String, String> map = new HashMap<>();
        map.put("params", params);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_IM_SHARE_PREVIEW_DIALOG, map);
    }

    public static void logImShareDialog(String params) {
        HashMap<String, String> map = new HashMap<>();
        map.put("params", params);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_IM_SHARE_DIALOG, map);
    }

    /**
     * The message type is stored as given under "type".
     */
    public static void logImShareMessageClick(String type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", type);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_IM_SHARE_MESSAGE_CLICK, map);
    }

    /**
     * Deprecated, so calls produce compiler warnings, but the method still reports normally.
     */
    @Deprecated
    public static void logUploadSelectTagListClick(String name) {
        HashMap<String, String> map = new HashMap<>();
        map.put("name", name);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_UPLOAD_SELECT_TAG_LIST_CLICK, map);
    }

    /**
     * Delegates to logCirclesCommon, so this event carries circles_id and circles_name like the
     * other circle list clicks.
     */
    public static void logUploadSelectTagSearchListClick(int circlesId, String circlesName) {
        logCirclesCommon(EVENT_UPLOAD_SELECT_TAG_SEARCH_LIST_CLICK, circlesId, circlesName);
    }

    /**
     * The share source type goes under "type" for purchases started from an IM share.
     */
    public static void logBuyGoodsFromImShare(String type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", type);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_BUY_GOODS_FROM_IM_SHARE, map);
    }

    public static void logImShareSuccessDialog(String params) {
        HashMap<String, String> map = new HashMap<>();
        map.put("params", params);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_IM_SHARE_SUCCESS_DIALOG, map);
    }

    /**
     * The argument is stored under "buy_status", not "params" like the neighbouring IM share
     * helpers.
     */
    public static void logImShareGoods(String params) {
        HashMap<String, String> map = new HashMap<>();
        map.put("buy_status", params);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_IM_SHARE_GOODS, map);
    }

    /**
     * This is the shared builder for circle events, and it is public so callers can pass their own
     * event name. For example, (name, 12, "Cats") sends {"circles_id": "12", "circles_name":
     * "Cats"}.
     */
    public static void logCirclesCommon(String eventName, int circlesId, String circlesName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("circles_id", String.valueOf(circlesId));
        map.put("circles_name", circlesName);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), eventName, map);
    }

    /**
     * The chat expand and function clicks put the circle name under "name", not circles_name.
     */
    public static void logCirclesChatExpendBtnClick(String circlesName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("name", circlesName);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_CIRCLES_CHAT_EXPEND_BTN_CLICK, map);
    }

    public static void logCirclesChatFunctionClick(String circlesName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("name", circlesName);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_CIRCLES_CHAT_FUNCTION_CLICK, map);
    }

    /**
     * Sends the circle name as a plain label, not through logCirclesCommon, so no circles_id is
     * included.
     */
    public static void logCirclesFollowBtnClick(String circlesName) {
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_CIRCLES_FOLLOW_BTN_CLICK, circlesName);
    }

    /**
     * The follow action on the chat page goes under "action".
     */
    public static void logCirclesChatPageFollowBtnClick(String action) {
        HashMap<String, String> map = new HashMap<>();
        map.put("action", action);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_CIRCLES_CHAT_PAGE_FOLLOW_BTN_CLICK, map);
    }

    /**
     * This is a generic follow click with the same label form as the circle follow button.
     */
    public static void logFollowBtnClick(String circlesName) {
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_FOLLOW_BTN_CLICK, circlesName);
    }

    /**
     * Sends the medal-wear dialog's detail under "params" through the AppDepend context.
     */
    public static void logUserMedalWearDialog(String params) {
        HashMap<String, String> map = new HashMap<>();
        map.put("params", params);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_WEAR_USER_MEDAL_DIALOG, map);
    }

    /**
     * The free-ad download dialog records its action. The next helper records goods clicks under
     * goods_name.
     */
    public static void logFreeAdDownSelectDialog(String action) {
        HashMap<String, String> map = new HashMap<>();
        map.put("action", action);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_FREE_AD_DOWN_SELECT_DIALOG, map);
    }

    public static void logFreeAdGoodsListClick(String name) {
        HashMap<String, String> map = new HashMap<>();
        map.put("goods_name", name);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_FREE_AD_GOODS_LIST_CLICK, map);
    }

    /**
     * Search-result circle clicks reuse the shared circle map shape.
     */
    public static void logAllCirclesSearchListClick(int circlesId, String circlesName) {
        logCirclesCommon(EVENT_ALL_CIRCLES_SEARCH_LIST_CLICK, circlesId, circlesName);
    }

    /**
     * The medal got-dialog, show-dialog and list-click helpers send the same two keys, with the
     * medal id as decimal text.
     */
    public static void logUserGotDialogShow(int medalId, String medalName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("medal_id", String.valueOf(medalId));
        map.put("medal_name", medalName);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_MEDAL_GOT_DIALOG_SHOW, map);
    }

    public static void logUserShowDialogGetClick(int medalId, String medalName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("medal_id", String.valueOf(medalId));
        map.put("medal_name", medalName);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_MEDAL_SHOW_DIALOG_GET_CLICK, map);
    }

    public static void logUserMedalListClick(int medalId, String medalName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("medal_id", String.valueOf(medalId));
        map.put("medal_name", medalName);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_USER_MEDAL_LIST_CLICK, map);
    }

    /**
     * A null or empty list reports nothing, and null entries are skipped. One event is sent per
     * remaining medal, so a list of three medals produces three reports. A null medal name is sent
     * as the text "null".
     */
    public static void logUserMedalWear(List<MedalData> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        for (MedalData data : list) {
            if (data == null) {
                continue;
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("medal_id", String.valueOf(data.getId()));
            map.put("medal_name", String.valueOf(data.getName()));
            StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_WEAR_USER_MEDAL, map);
        }

    }

    /**
     * A weight of zero or less, or a null source, reports nothing. Otherwise the weight becomes
     * the key and the enum name the value: (5, src) sends {"5": src.name()}.
     */
    public static void logNativeAdGetWeight(int weight, EAdSource adSource) {
        if (weight <= 0 || adSource == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put(String.valueOf(weight), adSource.name());
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_NATIVE_AD_GET_WEIGHT, map);
    }

    /**
     * The selected play mode goes under "act", the same key text used by logVideoPlay.
     */
    public static void logImagePlayModeSelected(String mode) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EVENT_IMAGE_PLAY_MODE_SELECTED_PARAMS_ACT, mode);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_IMAGE_PLAY_MODE_SELECTED, map);
    }

    /**
     * Integer.toString gives the same decimal text as the String.valueOf used elsewhere.
     */
    public static void logSearchResultRecommendAppClick(int id, String name) {
        HashMap<String, String> map = new HashMap<>();
        map.put(SEARCH_RESULT_RECOMMEND_APP_CLICK_PARAMS_ID, Integer.toString(id));
        map.put(SEARCH_RESULT_RECOMMEND_APP_CLICK_PARAMS_NAME, name);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), SEARCH_RESULT_RECOMMEND_APP_CLICK, map);
    }

    /**
     * The keyword is stored as given, and the data id as decimal text.
     */
    public static void logSearchResultItemClick(String keyword, int dataid) {
        HashMap<String, String> map = new HashMap<>();
        map.put(SEARCH_RESULT_ITEM_CLICK_PARAMS_KEYWORD, keyword);
        map.put(SEARCH_RESULT_ITEM_CLICK_PARAMS_DATAID, Integer.toString(dataid));
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), SEARCH_RESULT_ITEM_CLICK, map);
    }

    /**
     * Key and value both come from the caller. The public ORIGINAL_UNLOCK_* constants are
     * available as key text.
     */
    public static void logOriginalUnlockButtonClick(String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_ORIGINAL_UNLOCK_BUTTON_CLICK, map);
    }

    /**
     * The dialog status is a plain label. The matching click helper below wraps its status under
     * "free_status".
     */
    public static void logOriginalUnlockPrivilegeDialog(String status) {
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_ORIGINAL_UNLOCK_PRIVILEGE_DIALOG, status);
    }

    public static void logOriginalUnlockPrivilegeClick(String status) {
        HashMap<String, String> map = new HashMap<>();
        map.put("free_status", status);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_ORIGINAL_UNLOCK_PRIVILEGE_CLICK, map);
    }

    /**
     * The caller's key carries the suid as text: ("author", 88) sends {"author": "88"}.
     */
    public static void logOriginalListClick(String key, int suid) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, String.valueOf(suid));
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_ORIGINAL_LIST_CLICK, map);
    }

    /**
     * The original goods, user goods and user-detail goods helpers each put the name under
     * "goods_name".
     */
    public static void logOriginalGoodsListClick(String name) {
        HashMap<String, String> map = new HashMap<>();
        map.put("goods_name", name);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_ORIGINAL_GOODS_LIST_CLICK, map);
    }

    public static void logOriginalUserGoodsListClick(String name) {
        HashMap<String, String> map = new HashMap<>();
        map.put("goods_name", name);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_ORIGINAL_USER_GOODS_LIST_CLICK, map);
    }

    public static void logUserDetailGoodsListClick(String name) {
        HashMap<String, String> map = new HashMap<>();
        map.put("goods_name", name);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_USER_DETAIL_GOODS_LIST_CLICK, map);

    }

    /**
     * Forwards the caller's map as the whole payload. Unlike the video-player forwarders, there is
     * no null guard before the call.
     */
    public static void logTaokeGoods(HashMap<String, String> map) {
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_TAOKE_GOODS_CLICK, map);
    }

    /**
     * Shares EVENT_TAOKE_GOODS_CLICK with logTaokeGoods. Failures are distinguished by the single
     * "failed" key.
     */
    public static void logTaokeGoodsFailed(String failed) {
        HashMap<String, String> map = new HashMap<>();
        map.put("failed", failed);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_TAOKE_GOODS_CLICK, map);
    }

    /**
     * The caller-built map is passed straight through under the event name spelled "EVNET_".
     */
    public static void logDetailGoodsCarClick(HashMap<String, String> buyStatus) {
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVNET_DETAIL_GOODS_CAR_CLICK, buyStatus);
    }

    /**
     * Records the worn pendant's id and name as passed.
     */
    public static void logGoodsPendantWearSuccess(String id, String name) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("name", name);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_GOODS_PENDANT_WEAR_SUCCESS, map);
    }

    public static void logAvatarPendantListClick(String name) {
        HashMap<String, String> map = new HashMap<>();
        map.put("goods_name", name);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_AVATAR_PENDANT_LIST_CLICK, map);
    }

    /**
     * The pendant and goods-detail dialog and buy helpers that follow all use the single-label
     * overload with the argument as the label.
     */
    public static void logBuyAvatarPendantDialog(String service) {
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_BUY_AVATAR_PENDANT_DIALOG, service);
    }

    public static void logGoodsDetailGoUseDialog(String service) {
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_GOODS_DETAIL_GO_USE_DIALOG, service);
    }

    public static void logSkinGoodsDetailGoUseDialog(String service) {
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_SKIN_GOODS_DETAIL_GO_USE_DIALOG, service);
    }

    public static void logGoodsDetailBuyDialog(String service) {
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_GOODS_DETAIL_BUY_DIALOG, service);
    }

    public static void logSkinGoodsDetailBuyDialog(String service) {
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_SKIN_GOODS_DETAIL_BUY_DIALOG, service);
    }

    public static void logGoodsDetailBuyClick(String service) {
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_GOODS_DETAIL_BUY_CLICK, service);
    }

    public static void logSkinGoodsDetailBuyClick(String service) {
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_SKIN_GOODS_DETAIL_BUY_CLICK, service);
    }

    /**
     * The music search keyword goes under "keyword".
     */
    public static void logSelectMusicSearchClick(String key) {
        HashMap<String, String> map = new HashMap<>();
        map.put(SELECT_MUSIC_SEARCH_CLICK_PARAMS_KEYWORD, key);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), SELECT_MUSIC_SEARCH_CLICK, map);
    }

    /**
     * The caller chooses the key, and the int is sent as text: ("video", 3) sends {"video": "3"}.
     */
    public static void logOriginalListLoadPage(String key, int min) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, String.valueOf(min));
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_ORIGIN_LIST_LOAD_PAGE, map);
    }

    /**
     * Records where the origin URL request came from under "from".
     */
    public static void logOriginUrlRequest(String from) {
        HashMap<String, String> map = new HashMap<>();
        map.put("from", from);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_ORIGIN_URL_REQUEST, map);
    }

    public static void logMyCollectNavigatorTabClick(String name) {
        HashMap<String, String> map = new HashMap<>();
        map.put("name", name);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_MY_COLLECT_NAVIGATOR_TAB_CLICK, map);
    }

    /**
     * This takes no arguments, so only the event name is reported.
     */
    public static void logMainSearchClick() {
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_MAIN_SEARCH_CLICK);
    }

    /**
     * An empty value, as StringUtils.isEmpty judges it, skips the report. The key itself is not
     * checked.
     */
    public static void logMainBanner(String key, String value) {
        if (!StringUtils.isEmpty(value)) {
            HashMap<String, String> map = new HashMap<>();
            map.put(key, value);
            StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_MAIN_BANNER, map);
        }
    }

    /**
     * The one-key-set and preview clicks carry no parameters.
     */
    public static void logWallpaperDetailOneKeySetClick() {
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_CLICK_ONEKEY_SET);
    }

    public static void logWallpaperDetailShowPreview() {
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), CLICK_PREVIEW);
    }

    // 旧版详情页（ui.detail.old）的统计
    private static final String EVENT_IMAGE_SLIDER_TOAST = "EVENT_IMAGE_SLIDER_TOAST";
    /**
     * These detail-page constants are private and are reached only through the helpers that
     * follow.
     */
    private static final String EVENT_WP_DETAIL_TITLE_SETTING_CLICK = "EVENT_WP_DETAIL_TITLE_SETTING_CLICK";
    private static final String EVENT_WP_DETAIL_SYSTEM_SETTING_WALLPAPER = "EVENT_WP_DETAIL_SYSTEM_SETTING_WALLPAPER";
    private static final String EVENT_WP_DETAIL_SET_SCROLL_SCREEN_WALLPAPER = "EVENT_WP_DETAIL_SET_SCROLL_SCREEN_WALLPAPER";
    private static final String EVENT_DETAIL_UNLOCK_PAGE_AUTHOR_CLICK = "EVENT_DETAIL_UNLOCK_PAGE_AUTHOR_CLICK";

    /**
     * The first-picture and final-picture toasts share one event and differ only in their label
     * text.
     */
    public static void logImageSliderToastFirstPic() {
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_IMAGE_SLIDER_TOAST, "first_pic");
    }

    public static void logImageSliderToastFinalPic() {
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_IMAGE_SLIDER_TOAST, "final_pic");
    }

    /**
     * The title-setting, system-setting and scroll-screen helpers send the bare event name with no
     * parameters.
     */
    public static void logWallpaperDetailTitleSettingClick() {
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_WP_DETAIL_TITLE_SETTING_CLICK);
    }

    public static void logWallpaperDetailSystemSettingWallpaper() {
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_WP_DETAIL_SYSTEM_SETTING_WALLPAPER);
    }

    public static void logWallpaperDetailSetScrollScreenWallpaper() {
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_WP_DETAIL_SET_SCROLL_SCREEN_WALLPAPER);
    }

    /**
     * The suid is passed as a plain string label rather than a map.
     */
    public static void logDetailUnlockPageAuthorClick(String suid) {
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_DETAIL_UNLOCK_PAGE_AUTHOR_CLICK, suid);
    }

    public static void logAETempMainBottomClick() {
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_AE_TEMP_MAIN_BOTTOM_CLICK);
    }

    /**
     * The author-apply click sends the name as a label.
     */
    public static void logOriginAuthorApplyClick(String name) {
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_ORIGIN_AUTHOR_APPLY_CLICK, name);
    }

    /**
     * Puts the grid item name under "name" through the AppDepend context.
     */
    public static void logHomeCoreGirdClick(String name) {
        HashMap<String, String> map = new HashMap<>();
        map.put("name", name);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_HOME_CORE_GRID_CLICK, map);
    }

    /**
     * The tab more-button and more-list helpers use the BaseUmengEvent context. The home navigator
     * and fragment helpers use AppDepend.
     */
    public static void logHomeTabMoreButtonClick(String name) {
        HashMap<String, String> map = new HashMap<>();
        map.put("name", name);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_HOME_TAB_MORE_BUTTON_CLICK, map);
    }

    public static void logHomeTabMoreListClick(String name) {
        HashMap<String, String> map = new HashMap<>();
        map.put("name", name);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_HOME_TAB_MORE_LIST_CLICK, map);
    }

    public static void logHomeNavigatorTabClick(String name) {
        HashMap<String, String> map = new HashMap<>();
        map.put("name", name);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_HOME_NAVIGATOR_TAB_CLICK, map);
    }

    /**
     * Both key and value come from the caller, so the parameter name varies by call.
     */
    public static void logCurrentUseSelectMediaClick(String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_CURRENT_USE_SELECT_MEDIA_CLICK, map);
    }

    /**
     * Stores the settings item name under the "name" key constant.
     */
    public static void logSettingsItemClick(String name) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EVENT_SETTINGS_ITEM_CLICK_PARAMS_NAME, name);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_SETTINGS_ITEM_CLICK, map);
    }

    /**
     * Records the login detail under "name".
     */
    public static void logUserLogin(String name) {
        HashMap<String, String> map = new HashMap<>();
        map.put("name", name);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_USER_LOGIN, map);
    }

    /**
     * An empty name, as StringUtils.isEmpty judges it, skips the report entirely.
     */
    public static void logUserListClick(String name) {
        if (StringUtils.isEmpty(name)) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put(USER_LIST_CLICK_PARAMS_NAME, name);
        StatisticsHelper.onEvent(BaseApplication.getContext(), USER_LIST_CLICK, map);
    }

    /**
     * Stores the inviter's suid under "invite_suid".
     */
    public static void logMineInviteCodeSuccess(String suid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("invite_suid", suid);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_MINE_WRITE_INVITE_CODE_SUCCESS, map);
    }

    /**
     * The main, album and user-album clicks each write the action under their own "name" key
     * constant.
     */
    public static void logMainClick(String action) {
        HashMap<String, String> map = new HashMap<>();
        map.put(MAIN_CLICK_PARAMS_NAME, action);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), MAIN_CLICK, map);
    }

    public static void logAlbumClick(String action) {
        HashMap<String, String> map = new HashMap<>();
        map.put(ALBUM_CLICK_PARAMS_NAME, action);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), ALBUM_CLICK, map);
    }

    public static void logUserAlbumClick(String action) {
        HashMap<String, String> map = new HashMap<>();
        map.put(USER_ALBUM_CLICK_PARAMS_NAME, action);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), USER_ALBUM_CLICK, map);
    }

    /**
     * The search clear and invite share helpers send no parameters.
     */
    public static void logSearchCloseClearClick() {
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_SEARCH_CLOSE_CLEAR_CLICK);
    }

    public static void logInviteCodeShare() {
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_INVITE_CODE_SHARE);
    }

    /**
     * The first argument goes under "type" and the second under "media", both stored as given.
     */
    public static void logShare(String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(SHARE_PARAMS_TYPE, key);
        map.put(SHARE_PARAMS_MEDIA, value);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), SHARE, map);
    }

    /**
     * Joins the ad tag and position id: (EAdSource.TENCENT, "123") gives name "tx_123". A source
     * outside the mapped five gives "_123", and a null postId is rendered by string concatenation
     * as "null".
     */
    public static void logSplashAdLoadTimeOut(EAdSource adSource, String postId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("name", adSourceTag(adSource) + "_" + postId);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_SPLASH_AD_LOAD_TIME_OUT, map);
    }

    /**
     * The slide retention and preview helpers write their argument under "name".
     */
    public static void logSlideRetention(String action) {
        HashMap<String, String> map = new HashMap<>();
        map.put(SLIDE_RETENTION_PARAMS_NAME, action);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), SLIDE_RETENTION, map);
    }

    public static void logSlidePreviewClick(String src) {
        HashMap<String, String> map = new HashMap<>();
        map.put(SLIDE_PREVIEW_CLICK_PARAMS_NAME, src);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), SLIDE_PREVIEW_CLICK, map);
    }

    /**
     * All three keys are written on every call, so a success report still carries both message
     * keys, possibly null.
     */
    public static void logSlideSoDownload(String succ, String message, String unzipFailedMessage) {
        HashMap<String, String> map = new HashMap<>();
        map.put(SLIDE_SO_DOWNLOAD_PARAMS_STATUS, succ);
        map.put(SLIDE_SO_DOWNLOAD_PARAMS_DOWNLOAD_FAILED_MESSAGE, message);
        map.put(SLIDE_SO_DOWNLOAD_PARAMS_UNZIP_FAILED_MESSAGE, unzipFailedMessage);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), SLIDE_SO_DOWNLOAD, map);
    }

    /**
     * The config-update status goes under "status".
     */
    public static void logBootPermissionConfigIsUpdate(String status) {
        HashMap<String, String> map = new HashMap<>();
        map.put("status", status);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_BOOT_PERMISSION_CONFIG_IS_UPDATE, map);
    }

    /**
     * Stores the warning dialog action under its own "action" constant.
     */
    public static void logSettingWarningDialog(String name) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EVENT_SETTING_WARNING_DIALOG_PARAMS_ACTION, name);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_SETTING_WARNING_DIALOG, map);
    }

    /**
     * The int id becomes text under "listid", with the topic name and node stored as given.
     */
    public static void logTopicListClick(int id, String topicName, String actNode) {
        HashMap<String, String> map = new HashMap<>();
        map.put("listid", String.valueOf(id));
        map.put("name", topicName);
        map.put("type", actNode);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_TOPIC_LIST_CLICK, map);
    }

    /**
     * The tag, post-list, related-topic and follow-list circle clicks all delegate to
     * logCirclesCommon with their private event names.
     */
    public static void logCirclesTagListClick(int circlesId, String circlesName) {
        logCirclesCommon(EVENT_CIRCLES_TAG_LIST_CLICK, circlesId, circlesName);
    }

    public static void logPostListCirclesTagClick(int circlesId, String circlesName) {
        logCirclesCommon(EVENT_POST_LIST_CIRCLES_TAG_CLICK, circlesId, circlesName);
    }

    public static void logTopicRelatedCirclesClick(int circlesId, String circlesName) {
        logCirclesCommon(EVENT_TOPIC_RELATED_CIRCLES_CLICK, circlesId, circlesName);
    }

    public static void logCirclesFollowListClick(int circlesId, String circlesName) {
        logCirclesCommon(EVENT_CIRCLES_FOLLOW_LIST_CLICK, circlesId, circlesName);
    }

    /**
     * Uses class_id and class_name instead of the circles keys, so this event does not go through
     * logCirclesCommon.
     */
    public static void logCirclesClassListClick(int classId, String className) {
        HashMap<String, String> map = new HashMap<>();
        map.put("class_id", String.valueOf(classId));
        map.put("class_name", className);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_CIRCLES_CLASS_LIST_CLICK, map);
    }

    /**
     * Topic collection clicks carry listid and name but no type, unlike logTopicListClick.
     */
    public static void logTopicCollListClick(int id, String name) {
        HashMap<String, String> map = new HashMap<>();
        map.put("listid", String.valueOf(id));
        map.put("name", name);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_TOPIC_COLL_LIST_CLICK, map);
    }

    /**
     * Only the topic name is sent, under "name".
     */
    public static void logTopicMoreTopicClick(String name) {
        HashMap<String, String> map = new HashMap<>();
        map.put("name", name);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_TOPIC_MORE_TOPIC_CLICK, map);
    }

    /**
     * The parameter named open is stored under the privacy dialog's "action" key.
     */
    public static void logAgreePrivacy(String open) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EVENT_AGREE_PRIVACY_DIALOG_PARAMS_ACTION, open);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_AGREE_PRIVACY_DIALOG, map);
    }

    /**
     * Skin list clicks use BaseApplication's context and the same skin_id and skin_name keys as
     * logLoadThemeSkin.
     */
    public static void logUserSkinListClick(String id, String name) {
        HashMap<String, String> map = new HashMap<>();
        map.put("skin_id", id);
        map.put("skin_name", name);
        StatisticsHelper.onEvent(BaseApplication.getContext(), EVENT_USER_SKIN_LIST_CLICK, map);
    }

    /**
     * The three push and system message helpers build the same map: the long id and int type as
     * decimal text, and the message under "title". Only the event name differs.
     */
    public static void logPushMsgNotificationClick(long msgId, int type, String msg) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(msgId));
        map.put("type", String.valueOf(type));
        map.put("title", msg);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_PUSH_MSG_NOTIFICATION_CLICK, map);
    }

    public static void logSystemMsgListClick(long msgId, int type, String msg) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(msgId));
        map.put("type", String.valueOf(type));
        map.put("title", msg);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_SYSTEM_MSG_LIST_CLICK, map);
    }

    public static void logPushMsgNotification(long msgId, int type, String msg) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(msgId));
        map.put("type", String.valueOf(type));
        map.put("title", msg);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_PUSH_MSG_NOTIFICATION, map);
    }

    /**
     * A null ad reports nothing. Otherwise the name joins the ad source tag and position id with
     * an underscore, following the same rules as logSplashAdLoadTimeOut.
     */
    public static void logVideoLoadingAdImageFailedLog(NativeAdData adData) {
        if (adData != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("name", adSourceTag(adData.getAdSource()) + "_" + adData.getAdPosId());
            StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_VIDEO_LOADING_AD_IMAGE_FAILED_LOG, map);
        }
    }

    /**
     * SDK init success and failure share EVENT_ALIBC_SDK_INIT and are told apart by the "status"
     * or "failed" key.
     */
    public static void logAlibcSDKInit(String status) {
        HashMap<String, String> map = new HashMap<>();
        map.put("status", status);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_ALIBC_SDK_INIT, map);
    }

    public static void logAlibcSDKInitFailed(String failed) {
        HashMap<String, String> map = new HashMap<>();
        map.put("failed", failed);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_ALIBC_SDK_INIT, map);
    }

    /**
     * The search page helpers below send their argument as a plain label, except
     * logSearchHistoryClick, which wraps it under "name".
     */
    public static void logSearchTabPageShow(String src) {
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_SEARCH_TAB_PAGE_SHOW, src);
    }

    public static void logSearchUserInputClick(String src) {
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_SEARCH_USER_INPUT_CLICK, src);
    }

    public static void logSearchResultListClick(String src) {
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_SEARCH_RESULT_LIST_CLICK, src);
    }

    public static void logSearchHistoryClick(String src) {
        HashMap<String, String> map = new HashMap<>();
        map.put("name", src);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_SEARCH_HISTORY_CLICK, map);
    }

    public static void logSearchHotKeywordClick(String key) {
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_SEARCH_HOT_KEYWORD_CLICK, key);
    }

    public static void logSearchPageSearch(String src) {
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_SEARCH_PAGE_SEARCH, src);
    }

    /**
     * The composed tag_posId becomes the key and the string argument named adSource its value. A
     * null adData reports nothing.
     */
    public static void logVideoLoadingAdV2Log(NativeAdData adData, String adSource) {
        if (adData != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put(adSourceTag(adData.getAdSource()) + "_" + adData.getAdPosId(), adSource);
            StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_VIDEO_LOADING_AD_V2_LOG, map);
        }
    }

    /**
     * This overload shares the v2 loading-ad event but uses the fixed key "total", so totals stay
     * apart from per-ad entries.
     */
    public static void logVideoLoadingAdV2Log(String total) {
        HashMap<String, String> map = new HashMap<>();
        map.put("total", total);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_VIDEO_LOADING_AD_V2_LOG, map);
    }

    /**
     * Sends the source where detail data was null as a plain label.
     */
    public static void logWallpaperDetailDataNull(String src) {
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_WALLPAPER_DETAIL_DATA_NULL, src);
    }

    /**
     * Records which home tab fragment was shown under "name".
     */
    public static void logHomeTabFragmentShow(String name) {
        HashMap<String, String> map = new HashMap<>();
        map.put("name", name);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_HOME_TAB_FRAGMENT_SHOW, map);
    }

    /**
     * Always writes both type and result keys, even when the values are null.
     */
    public static void logImShare(String type, String result) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EVENT_IM_SHARE_PARAMS_TYPE, type);
        map.put(EVENT_IM_SHARE_PARAMS_RESULT, result);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_IM_SHARE, map);
    }

    /**
     * Batch-set dialog and download events are plain labels carrying the source.
     */
    public static void logBatchSetSelectDialog(String src) {
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_BATCH_SET_SELECT_DIALOG, src);
    }

    public static void logBatchSetDownload(String src) {
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_BATCH_SET_DOWNLOAD, src);
    }

    /**
     * isButton true is reported as media "video" and false as "image", alongside the src entry.
     */
    public static void logBatchSetSuccess(String src, boolean isButton) {
        HashMap<String, String> map = new HashMap<>();
        map.put("src", src);
        map.put("media", isButton ? "video" : "image");
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_BATCH_SET_SUCCESS, map);
    }

    /**
     * Reports first, then stores the source in the static BatchSetBottomView.batchSetSrc. That
     * field is overwritten on every call, so the last click's source is the one that remains.
     */
    public static void logBatchSetBtnClick(String type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("src", type);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_BATCH_SET_BTN_CLICK, map);
        BatchSetBottomView.batchSetSrc = type;
    }

    /**
     * The bottom set and collect clicks send the source under "src", matching
     * logBatchSetBtnClick's key.
     */
    public static void logBatchSetBottomSetBtnClick(String src) {
        HashMap<String, String> map = new HashMap<>();
        map.put("src", src);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_BATCH_SET_BOTTOM_SET_CLICK, map);
    }

    public static void logBatchSetBottomCollectBtnClick(String src) {
        HashMap<String, String> map = new HashMap<>();
        map.put("src", src);
        StatisticsHelper.onEvent(BaseUmengEvent.getContext(), EVENT_BATCH_SET_BOTTOM_COLLECT_CLICK, map);
    }

    /**
     * Uses BaseApplication's context and the lowercase event value as a single-label report.
     */
    public static void logInterstitialGoodsDialogShow(String service) {
        StatisticsHelper.onEvent(BaseApplication.getContext(), EVENT_INTERSTITIAL_GOODS_DIALOG_SHOW, service);
    }

    /**
     * TextUtils.isEmpty is true for null or zero-length text, so both key and value must be
     * non-empty or nothing is sent. Reports go to EVENT_INTERSTITIAL_AD_TIME_OUT with the caller's
     * key.
     */
    public static void logInterstitialAdAvailable(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        StatisticsHelper.onEvent(BaseApplication.getContext(), EVENT_INTERSTITIAL_AD_TIME_OUT, map);
    }

    /**
     * The denied, granted and show helpers differ only in the fixed action string placed under the
     * shared key.
     */
    public static void logSplashBootPermissionDenied() {
        HashMap<String, String> map = new HashMap<>();
        map.put(EVENT_SPLASH_BOOT_PERMISSION_PARAMS_ACTION, "denied");
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_SPLASH_BOOT_PERMISSION, map);
    }

    public static void logSplashBootPermissionGranted() {
        HashMap<String, String> map = new HashMap<>();
        map.put(EVENT_SPLASH_BOOT_PERMISSION_PARAMS_ACTION, "granted");
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_SPLASH_BOOT_PERMISSION, map);
    }

    public static void logSplashBootPermissionShow() {
        HashMap<String, String> map = new HashMap<>();
        map.put(EVENT_SPLASH_BOOT_PERMISSION_PARAMS_ACTION, "show");
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_SPLASH_BOOT_PERMISSION, map);
    }

    /**
     * The argument named json is stored unparsed under "name".
     */
    public static void logRingToneInstallAdClick(String json) {
        HashMap<String, String> map = new HashMap<>();
        map.put("name", json);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_RINGTONE_INSTALL_AD_CLICK, map);
    }

    /**
     * Stores the download dialog action under its own "action" constant.
     */
    public static void logDownloadVideoDialog(String src) {
        HashMap<String, String> map = new HashMap<>();
        map.put(EVENT_DOWNLOAD_VIDEO_DIALOG_PARAMS_ACTION, src);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), EVENT_DOWNLOAD_VIDEO_DIALOG, map);
    }

    /**
     * The circle button helpers from here pass inline event names to logCirclesCommon, so these
     * names exist only as string literals.
     */
    public static void logCirclesGroupButtonClick(int circlesId, String circlesName) {
        logCirclesCommon("EVENT_CIRCLES_GROUP_BUTTON_CLICK", circlesId, circlesName);
    }

    public static void logCirclesUploadButtonClick(int circlesId, String circlesName) {
        logCirclesCommon("EVENT_CIRCLES_UPLOAD_BUTTON_CLICK", circlesId, circlesName);
    }

    public static void logCirclesUserButtonClick(int circlesId, String circlesName) {
        logCirclesCommon("EVENT_CIRCLES_USER_BUTTON_CLICK", circlesId, circlesName);
    }

    public static void logCirclesTopGroupButtonClick(int circlesId, String circlesName) {
        logCirclesCommon("EVENT_CIRCLES_TOP_GROUP_BUTTON_CLICK", circlesId, circlesName);
    }

    /**
     * A topic id and name are sent through the circle builder, so they arrive under circles_id and
     * circles_name.
     */
    public static void logCirclesRelatedTopicClick(int topicId, String topicName) {
        logCirclesCommon("EVENT_CIRCLES_RELATED_TOPIC_CLICK", topicId, topicName);
    }

    public static void logCirclesGroundListClick(int circlesId, String circlesName) {
        logCirclesCommon("EVENT_CIRCLES_GROUND_LIST_CLICK", circlesId, circlesName);
    }

    /**
     * 自动切换插件安装提示框，action 为 show、install、close、not_remind
     */
    public static void logAutoSwitchInstallPluginDialog(String action) {
        // The event name is an inline literal, and the action is stored unchecked, so values
        // outside the documented set are sent as they are.
        HashMap<String, String> map = new HashMap<>();
        map.put("action", action);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), "EVENT_AUTO_SWITCH_INSTALL_PLUGIN_DIALOG", map);
    }

    /**
     * 自动切换开关，action 为 open、close
     */
    public static void logAutoChangeSwitchClick(String action) {
        // Like the plugin dialog above, this uses an inline event name with a single "action" key.
        HashMap<String, String> map = new HashMap<>();
        map.put("action", action);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), "EVENT_AUTO_CHANGE_SWITCH_CLICK", map);
    }

    /**
     * 推荐应用点击，action 为 open（已安装）、install
     */
    public static void logRecommendAppClick(String name, String action) {
        // Writes both the app name and action on every call, through the AppDepend context.
        HashMap<String, String> map = new HashMap<>();
        map.put("name", name);
        map.put("action", action);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), "EVENT_RECOMMEND_APP_CLICK", map);
    }

    /**
     * Sends a bare inline event name with no parameters.
     */
    public static void logAETempRecommendClick() {
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), "EVENT_AETEMP_RECOMMEND_CLICK");
    }

    /**
     * 用户挂件详情弹框，action 为 show、click
     */
    public static void logUserPendantDetailDialog(String action) {
        // The action text goes under "action" for the pendant detail dialog, using an inline event
        // name.
        HashMap<String, String> map = new HashMap<>();
        map.put("action", action);
        StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), "EVENT_USER_PENDANT_DETAIL_DIALOG", map);
    }
}
