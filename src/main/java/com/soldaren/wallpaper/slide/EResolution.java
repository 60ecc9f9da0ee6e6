/*
 * Defines three portrait output sizes: SUPER is 1080x1920, HIGH is 720x1280 and STANDARD is
 * 480x720. Each constant overrides abstract accessors for an id, a pixel width and height, and a
 * display label, and isShowAd derives an ad-marker flag from the id.
 */
package com.soldaren.wallpaper.slide;

public enum EResolution {

    SUPER {
        @Override
        public int getId() {
            return 0;
        }

        @Override
        public int getWidth() {
            return 1080;
        }

        @Override
        public int getHeight() {
            return 1920;
        }

        @Override
        public String getDesc() {
            return "1080P";
        }
    },
    HIGH {
        @Override
        public int getId() {
            return 1;
        }

        @Override
        public int getWidth() {
            return 720;
        }

        @Override
        public int getHeight() {
            return 1280;
        }

        @Override
        public String getDesc() {
            return "720P";
        }
    },
    STANDARD {
        @Override
        public int getId() {
            return 2;
        }

        @Override
        public int getWidth() {
            return 480;
        }

        @Override
        public int getHeight() {
            return 720;
        }

        @Override
        public String getDesc() {
            return "480P";
        }
    };

    /**
     * Ids 0, 1 and 2 follow declaration order, so they equal ordinal() for every constant.
     */
    public abstract int getId();
    public abstract int getWidth();
    public abstract int getHeight();
    public abstract String getDesc();

    /**
     * True for SUPER (id 0) and HIGH (id 1) and false for STANDARD (id 2), so the two larger sizes
     * carry the marker.
     */
    public boolean isShowAd() {
        return getId() == 0 || getId() == 1;
    }
}
