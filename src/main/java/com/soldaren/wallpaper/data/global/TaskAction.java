/*
 * Declares the action codes that tasks expose for jumps, each a string constant running from
 * "1001" to "1042" in steps of one. As interface fields they are implicitly public, static and
 * final, so callers read them directly, for example as TaskAction.ACTION_HOME. Because the codes
 * are strings, callers must compare them with equals rather than ==, and "1001" never equals the
 * number 1001. COIN_REWARD_VIDEO lacks the ACTION_ prefix but belongs to the same sequence, at
 * 1016.
 */
package com.soldaren.wallpaper.data.global;

/**
 * Desc : 任务对外提供的跳转动作
 */
public interface TaskAction {
    /**
     * 修改用户信息 1001
     */
    String ACTION_EDIT_USER_INFO = "1001";
    /**
     * 安装插件
     */
    String ACTION_INSTALL_PLUGIN = "1002";
    /**
     * 上传资源
     */
    String ACTION_UPLOAD_RES = "1003";
    /**
     * 进入设置
     */
    String ACTION_SETTING = "1004";
    /**
     * 跳转首页 1005
     */
    String ACTION_HOME = "1005";
    /**
     * 跳转社区 1006
     */
    String ACTION_COMMUNITY = "1006";
    /**
     * 跳转铃声 1007
     */
    String ACTION_RINGTONE = "1007";
    /**
     * 跳转话题 1008
     */
    String ACTION_TOPIC = "1008";
    /**
     * 跳转原创 1009
     */
    String ACTION_ORIGINAL = "1009";
    /**
     * 跳转搜索 1010
     */
    String ACTION_SEARCH = "1010";
    /**
     * 跳转分类 1011
     */
    String ACTION_CATEGORY = "1011";
    /**
     * 跳转专辑 1012
     */
    String ACTION_ALBUM = "1012";
    /**
     * 跳转AE模板 1013
     */
    String ACTION_AE_TEMP = "1013";
    /**
     * 跳转我的 1014
     */
    String ACTION_MINE = "1014";
    /**
     * 等级详情 1015
     */
    String ACTION_LEVEL_DETAIL = "1015";
    /**
     * 激励视频 1016
     */
    String COIN_REWARD_VIDEO = "1016";
    /**
     * 邀请好友 1017
     */
    String ACTION_INVITE_FRIEND = "1017";
    /**
     * 用户主页 1018
     */
    String ACTION_USER_DETAIL = "1018";
    /**
     * 打开签到弹窗 1019
     */
    String ACTION_SIGN_DIALOG = "1019";
    /**
     * 点击我的粉丝 1020
     */
    String ACTION_My_FANS = "1020";
    /**
     * 点击我的点赞 1021
     */
    String ACTION_MY_PRAISE = "1021";
    /**
     * 弹出提示 1022
     */
    String ACTION_TOAST = "1022";
    /**
     * 打开帖子详情 1023
     */
    String ACTION_TOPIC_DETAIL = "1023";
    /**
     * 去商城 1024
     */
    String ACTION_GOODS_SHOP = "1024";
    /**
     * 金币任务 1025
     */
    String ACTION_COIN_TASK = "1025";
    /**
     * 去我的勋章 1026
     */
    String ACTION_MEDAL = "1026";
    /**
     * 去充值 1027
     */
    String ACTION_RECHARGE = "1027";
    /**
     * 跳转圈子详情 1028
     */
    String ACTION_CIRCLES_DETAIL = "1028";
    /**
     * 去圈聊 1029
     */
    String ACTION_CIRCLES_GROUP = "1029";

    /**
     * 宣传页 1030
     */
    String ACTION_PROMOTIONS = "1030";
    /**
     * 开通会员 1031
     */
    String ACTION_VIP = "1031";
    /**
     * Holds 1032, which fills the step between ACTION_VIP and ACTION_JUMP_QQ. Every value in this
     * interface is distinct; a reused value would make two actions indistinguishable to code that
     * matches on the string.
     */
    String ACTION_VIP_GOODS = "1032";
    /**
     * 跳转QQ 1033
     */
    String ACTION_JUMP_QQ = "1033";

    /**
     * 跳转商品页面-挂件 1034
     */
    String ACTION_GOODS_PENDANT = "1034";
    /**
     * 跳转商品页面-主题 1035
     */
    String ACTION_GOODS_THEME = "1035";
    /**
     * 跳转商品页面-免广告 1036
     */
    String ACTION_GOODS_FREE_AD = "1036";
    /**
     * 跳转商城-头像挂件 1037
     */
    String ACTION_SHOP_PENDANT = "1037";
    /**
     * 跳转商城-主题 1038
     */
    String ACTION_SHOP_THEME = "1038";
    /**
     * 跳转商城-免广告 1039
     */
    String ACTION_SHOP_FREE_AD = "1039";
    /**
     * 跳转群聊天界面 1040
     */
    String ACTION_GROUP_IM = "1040";
    /**
     * 新增圈子成员 1041
     */
    String ACTION_INC_GROUP_MEMBERS = "1041";
    /**
     * 打开H5页面 1042
     */
    String ACTION_HTML = "1042";
}
