/*
 * Holds app-wide constants: gender codes with two lookups between code and label, message,
 * unlock-origin and resource type values, request formats and the supported video players. It also
 * holds two mutable static fields that are shared by whatever code reads or writes them. The two
 * getGender overloads mirror each other, so turning 1, 2 or 3 into a label and back returns the
 * same code.
 */
package com.soldaren.wallpaper.data.global;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Desc : 全局字段数据类
 */
public class GlobalData {

    /**
     * Compile-time constant, so every test of it is fixed when the code is built.
     */
    public static final boolean isShowHomeBatchSetWallpaper = true;

    /**
     * 性别 男
     */
    public static final int GENDER_MAN = 1;
    /**
     * 性别 女
     */
    public static final int GENDER_WOMAN = 2;
    /**
     * 性别 保密
     */
    public static final int GENDER_SECRECY = 3;

    /**
     * 关注
     */
    public static final int MESSAGE_TYPE_FOLLOW = 100;
    /**
     * 赞
     */
    public static final int MESSAGE_TYPE_PRAISE = 101;
    /**
     * 评论
     */
    public static final int MESSAGE_TYPE_CMT = 102;
    /**
     * 分享
     */
    public static final int MESSAGE_TYPE_SHARE = 103;
    /**
     * 系统消息
     */
    public static final int MESSAGE_TYPE_SYSTEM = 104;
    /**
     * 动态
     */
    public static final int MESSAGE_TYPE_DYNAMIC = 105;
    /**
     * 私信
     */
    public static final int MESSAGE_TYPE_IM = 106;
    /**
     * 圈子
     */
    public static final int MESSAGE_TYPE_CIRCLES = 107;
    /**
     * Marker kept only in source, so it adds no runtime check; any int can still be passed where
     * the MESSAGE_TYPE_ values 100 to 107 are meant.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MessageType {
    }

    /**
     * 宣传页的版本号
     */
    public static final int PROMOTIONS_VERSION_CODE = 6;

    /**
     * 视频广告解锁
     */
    public static final int ORIGIN_TYPE_VIDEO_AD = 100;
    /**
     * 微信解锁
     */
    public static final int ORIGIN_TYPE_WX_PAY = 101;
    /**
     * 支付宝解锁
     */
    public static final int ORIGIN_TYPE_ALI_PAY = 102;
    /**
     * 免费广告
     */
    public static final int ORIGIN_TYPE_FREE_AD = 103;
    /**
     * 视频
     */
    public static final String RES_TYPE_VIDEO = "video";
    /**
     * 图片
     */
    public static final String RES_TYPE_IMAGE = "image";
    /**
     * 专辑
     */
    public static final String RES_TYPE_ALBUM = "album";
    /**
     * 贴子
     */
    public static final String RES_TYPE_POST = "post";
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResType {
    }

    /**
     * 解锁方式 {@link #ORIGIN_TYPE_VIDEO_AD} {@link #ORIGIN_TYPE_WX_PAY} {@link #ORIGIN_TYPE_ALI_PAY}
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface OriginUnlockType {
    }

    /**
     * 请求接口返回的数据格式
     */
    public static final String FORMAT_XML = "xml";
    public static final String FORMAT_JSON = "json";
    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestFormat {
    }

    /**
     * 视频支持的播放器类型
     */
    public enum VideoPlayer {
        /**
         * getPlayer returns the lowercase string given here, so Ali yields "ali". That string
         * differs in case from the constant names MELNODEX and Ali.
         */
        MELNODEX("melnodex"), Ali("ali");

        private final String player;

        VideoPlayer(String player) {
            this.player = player;
        }

        public String getPlayer() {
            return player;
        }
    }

    /**
     * 最后一次登录的时间
     */
    public static long mLastLoginTime = 0L;

    /**
     * 是否展示重新登录窗口，true == 展示
     */
    public static boolean isShowReLogin = false;

    /**
     * 获取性别
     *
     * @param gender 性别
     * @return 返回性别文字，如果没找到则为空
     */
    public static String getGender(int gender) {
        if (gender == GENDER_MAN) {
            return "男";
        } else if (gender == GENDER_WOMAN) {
            return "女";
        } else if (gender == GENDER_SECRECY) {
            return "保密";
        }
        // Any code outside 1 to 3, including 0, yields the empty string rather than null.
        return "";
    }

    /**
     * 分离出性别
     *
     * @param gender 性别
     * @return 返回整型
     */
    public static int getGender(String gender) {
        // Exact, case-sensitive match on the label. A null label matches no branch, because the
        // literal is the receiver of equals.
        if ("男".equals(gender)) {
            return 1;
        } else if ("女".equals(gender)) {
            return 2;
        } else if ("保密".equals(gender)) {
            return 3;
        }
        // 0 is the result for unknown or null labels and is none of the GENDER_ constants, so
        // getGender(0) maps back to "".
        return 0;
    }
}
