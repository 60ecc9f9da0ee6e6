/*
 * Names the subfolders kept under the storage home folder from DirManager.getStorageHomeDir. Each
 * name ends in a slash, so it can be appended to that path directly. The four user folders have a
 * Chinese name and an English name, chosen by supportChinese; the rest have one fixed English
 * name.
 */
package com.soldaren.wallpaper.data.file.cache;

/**
 * 存储文件目录
 */
public enum EStorageDir {
    USER_IMAGE{
        @Override
        public String getDirName() {
            return supportChinese ? "我的图片/" : "user_image/";
        }
    }, // 用户图片目录
    USER_VIDEO {
        @Override
        public String getDirName() {
            return supportChinese ? "我的视频/" : "user_video/";
        }
    }, // 用户视频目录
    USER_SLIDE {
        @Override
        public String getDirName() {
            return supportChinese ? "我制作的视频/" : "user_slide/";
        }
    }, // 用户制作的视频放在这里
    USER_GIF {
        @Override
        public String getDirName() {
            return supportChinese ? "gif动图/" : "user_gif/";
        }
    }, // 用户的gif动图放在这里

    DOWNLOAD {
        @Override
        public String getDirName() {
            return "download/";
        }
    }, // 下载目录

    SHARE {
        @Override
        public String getDirName() {
            return "share/";
        }
    }, // 分享目录

    VIDEO {
        @Override
        public String getDirName() {
            return "video/";
        }
    },// 视频目录

    RINGTONE {
        @Override
        public String getDirName() {
            return "ringtone/";
        }
    }, // 铃声目录

    ADDED_CATEGORY {
        @Override
        public String getDirName() {
            return "added_category/";
        }
    },

    CACHE {
        @Override
        public String getDirName() {
            return "cache/";
        }
    }; // 缓存目录

    /**
     * Mutable per constant and starts true. DirManager.checkStorageDir sets it to false when the
     * Chinese folder cannot be created. Because each constant is a single shared object, the
     * switch lasts for the rest of the process.
     */
    boolean supportChinese = true;


    public abstract String getDirName();
    public boolean isSupportChinese() {
        return supportChinese;
    }
}
