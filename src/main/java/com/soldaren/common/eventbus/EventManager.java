/*
 * Routes named events from senders to registered observers through one shared EventManager
 * obtained from getInstance. Each event name maps to its own Observable, which is created on the
 * first registerEvent for that name and stays in the map afterwards; observers join it with a
 * priority, DEFAULT_PRIORITY when none is given. sendEvent looks up the Observable and, when it
 * has observers, posts a notification carrying an EventInfo with the name and bundle to the
 * main-thread executor from AppExecutors. An event sent while no observer is registered for its
 * name is dropped, not kept for later registrants.
 */
package com.soldaren.common.eventbus;

import android.os.Bundle;

import com.soldaren.common.AppExecutors;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/**
 * Event 管理
 */
public class EventManager {
    /**
     * 优先级
     */
    public static final int DEFAULT_PRIORITY = 5;

    /**
     * Each constant below is a key into observableMap, matched by exact string equality, so
     * senders and observers must use the same constant rather than retyped text.
     */
    public static final String EVENT_USER_MESSAGE_CHANGED = "event_user_message_changed";

    public static final String EVENT_COLLECT_LIST_CHANGE = "event_collect_list_change";
    //分享成功事件
    public static final String EVENT_SHARE_SUCCESS = "event_share_success";
    //我喜欢的
    public static final String EVENT_USER_ATTENTION_ADD = "event_user_attention_add";
    public static final String EVENT_USER_ATTENTION_DELETE = "event_user_attention_delete";
    //订单支付回调
    public static final String EVENT_PAY_RESPONSE_CALL = "event_pay_response_call";
    public static final String EVENT_BIND_PHONE_SUCCESS = "event_bind_phone_success";
    public static final String EVENT_GOODS_LIST_NEW_CLICK = "event_goods_list_new_click";
    public static final String EVENT_LOCAL_VIDEO_CHANGED = "event_local_video_changed";

    // 圈子相关事件
    public static final String EVENT_CIRCLES_FOLLOW_STATE_CHANGE = "event_circles_follow_state_change";// 圈子关注状态变化
    public static final String EVENT_AVATAR_PENDANT_CHANGE = "event_avatar_pendant_change";// 头像挂件变化
    public static final String EVENT_COMMENT_SUCCESS = "event_comment_add";// 增加评论
    public static final String EVENT_USER_FOLLOW_STATE_CHANGE = "event_user_follow_state_change";// 他人关注状态变化
    public static final String EVENT_CLEAR_EDIT_TEXT_FOCUS = "event_clear_edit_text_focus";// 清除EditText的焦点
    public static final String EVENT_GROUP_CREATE_SUCCESS = "event_group_create_success";// 创建群成功

    // 群相关事件
    public static final String EVENT_GROUP_NOTIFY_FULL = "event_group_notify_full";// 通知群满了
    public static final String EVENT_GROUP_BG_CHANGE = "event_group_bg_change";// 群背景变化
    public static final String EVENT_GROUP_MEMBER_MUTE = "event_group_member_mute";// 群成员禁言
    public static final String EVENT_GROUP_MEMBER_DELETE = "event_group_member_delete";// 群成员删除
    public static final String EVENT_GROUP_MUTE_STATE_CHANGE = "event_group_mute_state_change";// 群成员禁言状态变化
    public static final String EVENT_CANCEL_GROUP_ADMIN = "event_cancel_group_admin";// 取消群管理
    public static final String EVENT_ADD_GROUP_ADMIN = "event_add_group_admin";// 增加群管理
    public static final String EVENT_INVITE_GROUP_MEMBER = "event_invite_group_member";// 邀请成员进群

    //圈子图片，圈子视频，圈子文字，qq直播彩铃评论数：
    public static final String EVENT_PIC_ADDDISSNUM = "event_pic_adddissnum";
    public static final String EVENT_VIDEO_ADDDISSNUM = "event_video_adddissnum";
    public static final String EVENT_POST_ADDDISSNUM = "event_post_adddissnum";
    public static final String EVENT_ALBUM_ADDDISSNUM = "event_album_adddissnum";
    public static final String EVENT_AETEMP_ADDDISSNUM = "event_aetemp_adddissnum";
    //圈子图片，圈子视频，圈子文字，qq直播彩铃点赞数：
    public static final String EVENT_PIC_ADDPRAISENUM = "event_pic_addpraisenum";
    public static final String EVENT_VIDEO_ADDPRAISENUM = "event_video_addpraisenum";
    public static final String EVENT_POST_ADDPRAISENUM = "event_post_addpraisenum";
    public static final String EVENT_ALBUM_ADDPRAISENUM = "event_album_addpraisenum";
    public static final String EVENT_AETEMP_ADDPRAISENUM = "event_aetemp_addpraisenum";

    /**
     * 用户状态变化事件，比如用户重新登录、注销等。
     */
    public static final String EVENT_USER_STATUS_CHANGED = "event_user_status_changed";

    /**
     * 用户重新登录事件
     */
    public static final String EVENT_USER_RELOGIN = "event_user_relogin";

    // vip状态发生变化
    public static final String EVENT_VIP_OPEN = "event_vip_open";

    // 强制更新请求等级信息
    public static final String EVENT_FORCE_UPDATE_USER_LEVEL_INFO = "event_force_update_user_level_info";
    // 更新用户等级信息
    public static final String EVENT_UPDATE_USER_LEVEL_INFO = "event_update_user_level_info";
    // 更新用户勋章信息
    public static final String EVENT_UPDATE_USER_MEDAL_INFO = "event_update_user_medal_info";
    // 当用户修改佩戴勋章时，通知相关页面修改
    public static final String EVENT_USER_WEAR_MEDAL_CHANGE = "event_user_wear_medal_change";
    public static final String EVENT_UPDATE_HOME_TAB_DOT_STATUS = "event_update_home_tab_dot_status";

    // 金币刷新事件
    public static final String EVENT_USER_COIN_COUNT_CHANGE = "event_user_coin_count_change";
    // 登录成功
    public static final String EVENT_LOGIN_SUCCESS = "event_login_success";
    // 签到成功
    public static final String EVENT_USER_SIGN_IN = "event_user_sign_in";
    /**
     * Unlike its neighbours this value is upper case; keys are case-sensitive, so only this exact
     * text reaches its observers.
     */
    public static final String EVENT_PROMOTIONS_REWARD_SUCCESS = "EVENT_PROMOTIONS_REWARD_SUCCESS";
    // 购买金币商品成功
    public static final String EVENT_COIN_GOODS_BUY_SUCCESS = "event_coin_goods_buy_success";
    // 用户升级
    public static final String EVENT_USER_LEVEL_UP = "event_user_level_up";
    public static final String EVENT_TOPIC_COLL_NEW_UPDATE = "event_topic_coll_new_update";

    //***********************自动更新壁纸*****************************//
    //推荐列表添加一数据
    public static final String EVENT_AUTOCHANGE_IMAGE_LIST_ADDDATA = "event_autochange_image_list_adddata";
    //本地列表删除一数据
    public static final String EVENT_AUTOCHANGE_IMAGE_LIST_REMOVEDATA = "event_autochange_image_list_removedata";
    //***********************end*****************************//

    //***********************自动更新动态壁纸*****************************//
    //推荐列表添加一数据
    public static final String EVENT_AUTOCHANGELIVEWALLPAPERLIST_ADDDATA = "event_autochangelivewallpaperlist_adddata";
    //本地列表删除一数据
    public static final String EVENT_AUTOCHANGELIVEWALLPAPERLIST_REMOVEDATA = "event_autochangelivewallpaperlist_removedata";
    //更新静音开启状态
    public static final String EVENT_AUTOCHANGELIVEWALLPAPER_VOICE_CHANGED = "event_autochangelivewallpaper_voice_changed";
    //更新播放方案
    public static final String EVENT_AUTOCHANGELIVEWALLPAPER_MODE_CHANGED = "event_autochangelivewallpaper_mode_changed";
    //更新锁屏壁纸可用状态
    public static final String EVENT_AUTOCHANGELIVEWALLPAPER_LOCK_SCREEN_ENABLE_CHANGED = "event_autochangelivewallpaper_lock_screen_enable_changed";
    public static final String EVENT_AUTOCHANGELIVEWALLPAPER_VIDEO_RATION = "event_autochangelivewallpaper_video_ration";

    //修改皮肤
    public static final String EVENT_THEME_SKIN_CHANGE = "event_theme_skin_change";

    //***********************end*****************************//

    //单例
    private static volatile EventManager instance;

    /**
     * One Observable per event name; the concurrent map lets sendEvent and unregisterEvent read
     * without a lock, while registerEvent locks for its create-or-get step.
     */
    private final Map<String, Observable> observableMap;

    private EventManager() {
        this.observableMap = new ConcurrentHashMap<>();
    }

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to other
     * threads, and the inner null check stops two threads that both saw null from building two
     * managers.
     */
    public static EventManager getInstance() {
        if (instance == null) {
            synchronized (EventManager.class) {
                if (instance == null) {
                    instance = new EventManager();
                }
            }
        }
        return instance;
    }

    /**
     * 注册，默认方式，默认优先级
     *
     * @param eventName 事件名
     * @param observer  观察者，接收事件
     */
    public void registerEvent(String eventName, Observer observer) {
        // Same as the three-argument form with priority 5.
        this.registerEvent(eventName, DEFAULT_PRIORITY, observer);
    }

    public void sendEvent(String eventName) {
        // Sends with a null bundle, so observers receive an EventInfo carrying no data.
        sendEvent(eventName, null);
    }

    /**
     * 反注册
     *
     * @param eventName 事件名
     * @param observer  观察者，接收事件
     */
    public void unregisterEvent(String eventName, Observer observer) {

        // Null or empty names and a null observer are ignored, matching the checks in
        // registerEvent.
        if (eventName == null || eventName.isEmpty() || observer == null) {
            return;
        }

        // An unknown name does nothing. A known name keeps its Observable in the map even after
        // its last observer leaves, and sendEvent then drops events for that name at its observer
        // count check.
        if (observableMap.containsKey(eventName)) {
            Observable observable = observableMap.get(eventName);

            if (observable != null) {
                observable.deleteObserver(observer);
            }

        }
    }

    /**
     * 注册事件，指定优先级
     *
     * @param eventName 事件名
     * @param priority  优先级
     * @param observer  观察者，接收事件
     */
    public void registerEvent(String eventName, int priority, Observer observer) {
        if (eventName == null || eventName.isEmpty() || observer == null) {
            // Invalid input registers nothing and creates no Observable, so the map only gains
            // entries for real registrations.
            return;
        }

        Observable observable;
        // containsKey followed by put is not atomic on its own, so the lock makes two threads
        // registering a new name at once share one Observable instead of the second replacing the
        // first and losing its observers.
        synchronized (observableMap) {
            if (!observableMap.containsKey(eventName)) {
                observable = new Observable();
                observableMap.put(eventName, observable);
            } else {
                observable = observableMap.get(eventName);
            }
        }

        // ConcurrentHashMap rejects null values and only new Observables are put, so this check
        // never skips.
        if (observable != null) {
            observable.addObserver(observer, priority);
        }
    }

    /**
     * 发送事件
     *
     * @param eventName 事件名
     * @param bundle    事件携带数据
     */
    public void sendEvent(String eventName, Bundle bundle) {
        if (eventName == null || eventName.isEmpty()) {
            return;
        }

        // Nothing is queued for a name no one has registered, so an observer that registers later
        // never sees earlier events.
        if (!observableMap.containsKey(eventName)) {
            return;
        }

        final Observable observable = observableMap.get(eventName);

        // Skips the thread hop when the name exists but all of its observers have unregistered.
        if (observable == null || observable.countObservers() == 0) {
            return;
        }

        // A new EventInfo is built for each send. Delivery is posted to the executor returned by
        // mainThread(), so sendEvent returns without waiting for observers and can be called from
        // any thread.
        AppExecutors.getInstance()
                .mainThread()
                .execute(() -> observable.notifyObservers(new EventInfo(eventName, bundle)));
    }
}
