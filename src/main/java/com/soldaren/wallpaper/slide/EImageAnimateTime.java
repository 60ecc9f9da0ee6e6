/*
 * Five fixed animation durations for slide images: TIME1 returns 1000, and each later constant
 * returns 1000 more, up to 5000 for TIME5.
 */
package com.soldaren.wallpaper.slide;

/**
 * 图片动画时长
 */
public enum EImageAnimateTime {
    TIME1 {
        @Override
        public int getTime() {
            return 1000;
        }
    },
    TIME2 {
        @Override
        public int getTime() {
            return 2000;
        }
    },
    TIME3 {
        @Override
        public int getTime() {
            return 3000;
        }
    },
    TIME4 {
        @Override
        public int getTime() {
            return 4000;
        }
    },
    TIME5 {
        @Override
        public int getTime() {
            return 5000;
        }
    };

    public abstract int getTime();
}
