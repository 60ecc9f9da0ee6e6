package com.soldaren.videoplayer.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 常量定义
 */
public class ConstantKeys {

    /**
     * 显示类型
     *
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AspectRatio {
        /**
         * 默认
         */
        int SCREEN_TYPE_DEFAULT = 1;  //normal
        /**
         * 16:9
         */
        int SCREEN_TYPE_16_9 = 2;       //16:9
        /**
         * 4:3
         */
        int SCREEN_TYPE_4_3 = 3;        //4:3
        /**
         * 填充满
         */
        int SCREEN_TYPE_FULL = 4;      //fit_xy
        /**
         * 全屏剪裁
         */
        int SCREEN_MATCH_FULL = 5;      //match_parent,
    }

    /**
     * 播放模式
     *
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlayMode {
        /**
         * 普通模式
         */
        public static final int PLAY_MODE_NORMAL = 1;
        /**
         * 全屏模式
         */
        public static final int PLAY_MODE_FULL = 2;
    }


    /**
     * 播放状态
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlayState {
        /**
         * 初始未播放
         */
        int STATE_IDLE = 1;
        /**
         * 正在准备
         */
        int STATE_PREPARING = 2;
        /**
         * 准备播放
         */
        int STATE_PREPARED = 3;
        /**
         * 正在播放
         */
        int STATE_PLAYING = 4;
        /**
         * 暂停播放
         */
        int STATE_PAUSED = 5;
        /**
         *  正在缓冲
         */
        int STATE_BUFFERING = 6;
        /**
         * 播放错误
         */
        int STATE_ERROR = 7;
        /**
         * 播放完成
         */
        int STATE_COMPLETED = 8;
    }
}
