/*
 * Declares the contract for a key-value preference store that holds app-wide flags, counters and
 * timestamps, per-account profile fields, and message-tracking ids. Most entries are a getter and
 * setter pair over one stored value. A few write methods, such as openApp or saveVerifyCodeTime,
 * take no argument, so the implementation decides what gets stored. Some entries are keyed by an
 * argument (share url and type, reward type, plugin code, background key), so one method pair
 * covers many stored values.
 */
package com.soldaren.wallpaper.data.sp;

import com.soldaren.wallpaper.ad.rewardad.DownRewardAd;

import java.util.List;

/**
 * SharedPreferences接口
 */
public interface PreferencesHelper {

    /**
     * 无关用户的设置
     */
    void agreeSplashPrivacy();
    /**
     * agreeSplashPrivacy takes no value and nothing in this interface clears the flag, so callers
     * can only turn consent on.
     */
    boolean isAgreeSplashPrivacy();

    //打开app的次数
    void openApp();
    /**
     * openApp takes no argument, while setAppStartCount writes an explicit count; both act on the
     * value this getter returns.
     */
    int getAppStartCount();
    void setAppStartCount(int count);

    //当前版本的安装时间
    void setCurrentVersionInstallTime(long time);
    long getCurVersionInstallTime();

    //第一次打开该版本时间
    void setFirstOpenAppTimeForCurrentVersion(long time);
    long getFirstOpenAppTimeForCurrentVersion();
    /**
     * Kept separate from the current-version timestamp above, so either one can be written without
     * touching the other.
     */
    void setFirstOpenAppTimeForAllVersion(long time);
    long getFirstOpenAppTimeForAllVersion();
    //是否第一次打开该版本
    int getLastOpenAppVersion();
    /**
     * Nothing here ties the last and first open versions together; callers must update each one
     * themselves.
     */
    void setLastOpenAppVersion(int version);
    int getFirstOpenAppVersion();
    /**
     * Compare with getLastOpenAppVersion to tell the version the app was first opened on from the
     * one opened most recently.
     */
    void setFirstOpenAppVersion(int version);

    /**
     * The push notification check flag and the report-user-app flag are independent booleans with
     * no default declared here.
     */
    void setPushNotificationCheckEnable(boolean enable);
    boolean getPushNotificationCheckEnable();
    void setReportUserApp(boolean report);
    boolean getReportUserApp();

    void setLastCheckNotificationTime(long time);
    long getLastCheckNotificationTime();

    void setLastBootPermissionTime(long time);
    long getLastBootPermissionTime();

    /**
     * Takes no argument, so the stored moment is chosen by the implementation rather than the
     * caller.
     */
    void saveAppGoBackgroundTime();
    long getAppGoBackgroundTime();

    void setShare(String url, int type);
    /**
     * A share record is looked up by url and type together, the same pair that was passed to
     * setShare.
     */
    boolean hasShare(String url, int type);

    int getAETempSOVersion();
    /**
     * Tracks the native library version for the AE temp module only; the slide module keeps its
     * own number below.
     */
    void setAETempSOVersion(int version);
    // 图片转视频模块的so版本，与DIY小视频模块分开记录
    int getSlideSOVersion();
    void setSlideSOVersion(int version);

    /**
     * Has no matching setter, so callers can only read this answer and cannot force it.
     */
    boolean isFirstOpenAppToday();

    // 记录每天使用APP的时长
    void setTotalUseDuration(long duration);
    /**
     * Callers that add to the daily duration must read it, add, and write it back themselves.
     */
    long getTotalUseDuration();

    //验证码，用于登录或者绑定手机
    String getLastVerifyCode();
    void saveVerifyCode(String verifyCode);
    long getLastVerifyCodeTime();
    /**
     * Takes no argument; call it together with saveVerifyCode so getLastVerifyCodeTime matches the
     * code returned by getLastVerifyCode.
     */
    void saveVerifyCodeTime();
    void saveBindPhone(String phone);
    String getLastBindPhone();

    void setLastCommentTime(long time);
    long getLastCommentTime();

    /**
     * Unlike setLastCommentTime, this takes no value, so the implementation decides which time it
     * records.
     */
    void updateLastOperCommentTime();
    long getLastOperCommentTime();

    //皮肤
    String getThemeSkinData();

    void setThemeSkinData(String data);

    //首页--活动button
    int getLastPromotionsId();

    void setLastPromotionsId(int id);

    //首页--活动红点显示
    int getLastPromotionsGetNotTipId();

    void setLastPromotionsGetNotTipId(int id);

    //首页--活动详情打点显示
    boolean getPromotionMsgDotShow();

    void setPromotionMsgDotShow(boolean show);

    /**
     * 插屏消息id
     */
    long getLastInterstitialMsgId();

    /**
     * The general and shop interstitial ids are stored separately, so showing one does not mark
     * the other as seen.
     */
    void setLastInterstitialMsgId(long id);

    /**
     * 商店插屏消息id
     */
    long getShopLastInterstitialMsgId();

    void setShopLastInterstitialMsgId(long id);

    /**
     * 公用数据，需要账户登录有关
     */

    //用户id
    int getUserServerId();
    /**
     * Account-bound values from here on are plain setters; no method here clears them all at once
     * on logout, so each must be reset on its own.
     */
    void setUserServerId(int id);

    //随机数Token
    String getUserToken();
    void setUserToken(String token);

    //昵称
    String getUserNickname();
    void setUserNickname(String nickname);

    //头像
    String getUserProfileImage();
    void setUserProfileImage(String image);

    //说一说——个人空间——背景图来自于哪里：0：默认选的，1：用户自己上传的
    int getOriginAuthor();
    void setOriginAuthor(int author);

    //说一说——个人空间——背景图URL地址
    String getUserBackgroundImage();
    void setUserBackgroundImage(String image);

    //说一说——个人空间——地址信息保存的字符串
    String getCirclesBgPath(String key);
    /**
     * Takes a caller-chosen key, so many background paths can be stored side by side through one
     * method pair.
     */
    void setCirclesBgPath(String key, String value);

    //手机号
    String getUserPhone();
    void setUserPhone(String phone);

    //个人简介
    String getUserDescribe();
    void setUserDescribe(String describe);

    //生日
    String getUserBirthday();
    void setUserBirthday(String birthday);

    //性别
    int getUserGender();
    void setUserGender(int gender);

    //账号注册来源渠道
    String getUserFrom();
    void setUserFrom(String from);

    //禁言时间
    int getUserForbid();
    void setUserForbid(int forbid);

    //是否管理员
    int getUserAdmin();
    void setUserAdmin(int admin);

    //粉丝数量
    int getUserFollowerCount();
    void setUserFollowerCount(int count);

    //关注数量
    int getUserFolloweeCount();
    void setUserFolloweeCount(int count);

    //微信
    String getUserWithdrawWx();
    void setUserWithdrawWx(String wx);

    //微博
    String getUserWeiBo();
    void setUserWeiBo(String num);

    //抖音
    String getUserDouYin();
    void setUserDouYin(String num);

    //首次登录时间戳
    long getUserFirstLogin();
    void setUserFirstLogin(long time);

    //上次登录时间戳
    long getUserLastLogin();
    void setUserLastLogin(long time);

    // 用户的标签
    List<String> getUploadTags();
    /**
     * Tags are passed as a whole list; writing replaces the stored list rather than appending to
     * it.
     */
    void setUploadTags(List<String> tags);

    //记录登录总次数，如果第一次登录则该字段不存在或为0
    int getUserLoginCount();
    void setUserLoginCount(int count);

    //发表评论次数
    int getUserCommentCount();
    void setUserCommentCount(int count);

    //说一说——个人空间——发的帖子数量
    int getUserPostCount();
    void setUserPostCount(int num);

    //用户的金币数
    String getUserCoinCount();
    /**
     * Coin count is exchanged as a String, not an int, so callers must parse it before doing
     * arithmetic.
     */
    void setUserCoinCount(String count);

    //用户的VIP信息
    String getUserVipInfo();
    /**
     * VIP, level and invite data travel as single Strings, so any structure inside them is up to
     * the caller to encode and decode.
     */
    void setUserVipInfo(String info);

    //用户等级的信息
    String getUserLevelInfo();
    void setUserLevelInfo(String info);

    //用户邀请人的id
    String getUserInviteSUid();
    void setUserInviteSUid(String uid);

    //说一说——个人空间——用户当前佩戴的勋章信息
    String getUserWearMedal();
    void setUserWearMedal(String data);

    //说一说——个人空间——用户当前佩戴的精灵球皮肤
    String getWearAvatarData();
    void setWearAvatarData(String data);

    //用于存储私信消息中，已读的id。
    String getCheckedIMIds();
    /**
     * Read IM message ids are kept as one String; adding an id means reading, editing and writing
     * back the whole value.
     */
    void setCheckedIMIds(String data);
    ////////////////////////////////////////////////////////////////

    //说一说——最新一条通知id=总的最新id (Msg type: imMsgPost imMsgCircles imMsgCmt imMsgPraise imMsgShare)
    long getUserNewestMessageId();
    /**
     * Each Newest id below has a matching Used id in the next group with the same category, and
     * the two are compared per category.
     */
    void setUserNewestMessageId(long id);

    //说一说——最新一条关注通知
    long getUserNewestFollowMessageId();
    void setUserNewestFollowMessageId(long id);

    //说一说——最新一条历史上榜通知
    long getUserNewestCirclesMessageId();
    void setUserNewestCirclesMessageId(long id);

    //说一说——最新一条帖子通知
    long getUserNewestPostMessageId();
    void setUserNewestPostMessageId(long id);

    //说一说——最新一条评论通知
    long getUserNewestCmtMessageId();
    void setUserNewestCmtMessageId(long id);

    //说一说——最新一条点赞通知
    long getUserNewestPraiseMessageId();
    void setUserNewestPraiseMessageId(long id);

    //说一说——最新一条分享通知
    long getUserNewestShareMessageId();
    void setUserNewestShareMessageId(long id);

    //说一说——最新一条系统公告通知 (Msg type: imMsgSystem imMsgInteractSystem)
    long getUserNewestSystemMessageId();
    void setUserNewestSystemMessageId(long id);

    //说一说——最新一条互动公告通知
    long getUserNewestSystemInteractMessageId();
    void setUserNewestSystemInteractMessageId(long id);

    ////////////////////////////////////////////////////////////////
    /** 如果本地的最新一条消息id和服务器的最新一条消息id不相同，则说明有新消息 **/
    //说一说——多少新信息=总的最新id (Msg type: imMsgPost imMsgCircles imMsgCmt imMsgPraise imMsgShare)
    long getUserUsedMessageId();
    /**
     * The Used ids record what the user has already seen for each category listed in the Newest
     * group.
     */
    void setUserUsedMessageId(long id);

    //说一说——多少新信息=关注通知
    long getUserUsedFollowMessageId();
    void setUserUsedFollowMessageId(long id);

    //说一说——多少新信息=历史上榜通知
    long getUserUsedCirclesMessageId();
    void setUserUsedCirclesMessageId(long id);

    //说一说——多少新信息=帖子通知
    long getUserUsedPostMessageId();
    void setUserUsedPostMessageId(long id);

    //说一说——多少新信息=评论通知
    long getUserUsedCmtMessageId();
    void setUserUsedCmtMessageId(long id);

    //说一说——多少新信息=点赞通知
    long getUserUsedPraiseMessageId();
    void setUserUsedPraiseMessageId(long id);

    //说一说——多少新信息=分享通知
    long getUserUsedShareMessageId();
    void setUserUsedShareMessageId(long id);

    //说一说——多少新信息=系统公告通知
    long getUserUsedSystemMessageId();
    void setUserUsedSystemMessageId(long id);

    //说一说——多少新信息=互动公告通知
    long getUserUsedSystemInteractMessageId();
    void setUserUsedSystemInteractMessageId(long id);
    ////////////////////////////////////////////////////////////////

    //说一说——消息的总数
    int getUserMessageCount();
    /**
     * The message total is an int, while the ids above are long.
     */
    void setUserMessageCount(int messageCount);

    //设置夜间免打扰状态，对应3条消息的免打扰
    void setNoDisturbMessageSwitch(boolean enable);
    boolean getNoDisturbMessageSwitch();

    //设置夜间免打扰提示状态
    void setNoDisturbMessageTipEnable(boolean enable);
    boolean getNoDisturbMessageTipEnable();

    //设置未读IM消息数目
    void setUnReadIMMessageCount(long count);
    /**
     * Online and offline unread IM counts are separate long values; a caller showing a total has
     * to add the two.
     */
    long getUnReadIMMessageCount();

    void setUnReadIMOfflineMessageCount(long count);
    long getUnReadIMOfflineMessageCount();

    void setInteractMessageSwitch(boolean enable);
    boolean getInteractMessageSwitch();

    // 个性化推荐是否开启
    void setPersonalRecommendEnable(boolean enable);
    boolean getPersonalRecommendEnable();

    //是否打开公测
    void setOpenTest(boolean enable);
    boolean getOpenTest();

    //壁纸的设置次数，点击设置或者自动设置都算一次
    int getWallpaperSetCount();
    void setWallpaperSetCount(int count);

    //壁纸的浏览次数，列表中显示的壁纸数量
    int getWallpaperViewCount();
    void setWallpaperViewCount(int count);

    //壁纸的下载次数，长安下载多次算一次
    int getWallpaperDownloadCount();
    void setWallpaperDownloadCount(int count);

    //壁纸的收藏次数
    int getWallpaperCollectCount();
    void setWallpaperCollectCount(int count);

    /**
     * 锁屏相关
     */
    //锁屏的设置次数
    int getLockScreenSetCount();
    void setLockScreenSetCount(int count);

    //来电秀的设置次数
    int getCallShowSetCount();
    void setCallShowSetCount(int count);

    /**
     * 插件提醒相关
     */

    //记录图片插件更新提醒标志
    int getImagePluginUpdateRemindEnable();
    void setImagePluginUpdateRemindEnable(int enable);

    //记录未安装插件的提醒标志
    int getPluginInstallRemindEnable();
    void setPluginInstallRemindEnable(int enable);

    //记录自动换壁纸时未安装插件的提醒标志，1 表示不再提醒
    int getPluginAutoInstallRemindEnable();

    void setPluginAutoInstallRemindEnable(int enable);

	//兼容当前android 11版本Path问题
	boolean isAndroidRLocalPathCompat();
	void setAndroidRLocalPathCompat(boolean empty);

    //需要土豆海报的设置次数
    int getBatchSetFreeAdCount();
    /**
     * Batch-set count, free count and free time are three separate values; an ad-free check has to
     * consult the count and the time on its own.
     */
    void setBatchSetFreeAdCount(int count);

    //土豆海报：免广告次数
    int getDownAdFreeCount();
    void setDownAdFreeCount(int count);

    //土豆海报：免广告的有效期
    long getDownAdFreeTime();
    void setDownAdFreeTime(long time);

    //原生信息流：无广告开始时间
    long getNativeAdFreeTime();
    void setNativeAdFreeTime(long time);

    //原生信息流：无广告弹层时间
    void setCloseNativeAdShowVipTime();
    long getCloseNativeAdShowVipTime();

    //原生信息流：免广告次数
    void setOriginalAdFreeCount(int count);
    int getOriginalAdFreeCount();

    //上次弹出vip的时间
    void setLastVipDialogShowTime(long time);
    long getLastVipDialogShowTime();

    //上次续费弹出vip的时间
    void setLastVipRenewDialogShowTime(long time);
    long getLastVipRenewDialogShowTime();

    /**
     * 广告奖励功能
     */
    //记录广告奖励
    int getRewardSettingCount(@DownRewardAd.RewardType int rewordType);
    /**
     * Each reward type keeps its own count; sub lowers the count for that type and reset restores
     * it, with the type limited to DownRewardAd.RewardType values.
     */
    void subRewardSettingCount(@DownRewardAd.RewardType int rewordType);
    void resetRewardSettingCount(@DownRewardAd.RewardType int rewordType);

    /**
     * 插件相关
     */
    //标记升级的插件代码
    int getUpdatePluginCode();
    /**
     * The plugin code is a plain int with no type annotation, so any int value is accepted.
     */
    void setUpdatePluginCode(int pluginCode);

    //最近一次更新插件的时间
    long getLastPluginUpdateTime();
    void setPluginUpdateTime(long time);

    //插件更新提示的显示次数
    int getPluginUpdateShowCount();
    void setPluginUpdateShowCount(int showCount);

    //标记升级插件的打点
    boolean getLevelUpPluginInstallTask(int pluginCode);
    /**
     * The setter takes only the plugin code and no flag, so it can only mark a code, and the
     * getter reports whether that code has been marked.
     */
    void setLevelUpPluginInstallTask(int pluginCode);

    /**
     * 上传相关设置
     */

    //上传路径
    String getUploadPath();

    void setUploadPath(String path);

    /**
     * 下载相关
     */
    //下载如果使用流量，是否需要提示
    void setNeedMobilDataAlert(boolean needMobilDataAlert);

    /**
     * The mobile data alert flag is a plain boolean; callers decide whether to ask again once it
     * is turned off.
     */
    boolean getNeedMobilDataAlert();

    /**
     * 记录最近一次搜索的文本
     */
    void setSearchHistoryText(String text);
    String getSearchHistoryText();

    /**
     * 记录话题是否按照时间排序
     */
    boolean getTopicListSort();
    void setTopicListSort(boolean timeSort);

    /**
     * 获取服务器配置数据版本号
     */
    int getServiceConfigVersion();
    /**
     * A stored config version lets callers compare it with a newly fetched config and skip data
     * they already have.
     */
    void setServiceConfigVersion(int version);

    /**
     * 动态壁纸设置相关
     */

    String getLiveWallpaperPath();
    void setLiveWallpaperPath(String path);

    boolean getLiveWallpaperLockScreenEnable();
    void setLiveWallpaperLockScreenEnable(boolean enable);

    boolean getLiveWallpaperVoice();
    void setLiveWallpaperVoice(boolean voice);

    boolean getLiveWallpaperKeepRatio();
    void setLiveWallpaperKeepRatio(boolean enable);

    int getLiveWallpaperMode();
    /**
     * Mode and media type are raw ints with no annotation, so callers must keep to the values the
     * wallpaper code understands.
     */
    void setLiveWallpaperMode(int mode);

    String getLiveWallpaperLogurl();
    void setLiveWallpaperLogurl(String url);

    int getLiveWallpaperMediaType();
    void setLiveWallpaperMediaType(int type);

    String getLiveWallpaperVideoId();
    /**
     * The video id is stored as a String next to the path, so the two must be written together to
     * stay consistent.
     */
    void setLiveWallpaperVideoId(String videoId);
}
