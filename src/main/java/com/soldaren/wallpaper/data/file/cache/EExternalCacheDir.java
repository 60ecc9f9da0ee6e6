package com.soldaren.wallpaper.data.file.cache;

/**
 * 外部存储 cache 目录下的子目录（Android/data/<包名>/cache/），可被清理。
 * Every name ends in "/", so a file name can be appended directly.
 */
public enum EExternalCacheDir {
    IMAGE("image/"), // 图片缓存
    RECORD("record/"), // 录制的临时文件
    VIDEO_THUMB("video_thumb/"), // 视频缩略图
    CACHE("cache/"), // 通用缓存
    VIDEO("video/"), // 视频缓存
    AE_TEMPLATE("ae_template/"), // AE模板
    FONT("font/"), // 字体
    LIST("list/"), // 列表缓存
    RINGTONE("ringtone/"), // 铃声
    AUTO_CHANGE("auto_change/"), // 自动换壁纸
    LS_BOX("ls_box/"); // 锁屏素材

    private final String dirName;

    EExternalCacheDir(String dirName) {
        this.dirName = dirName;
    }

    public String getDirName() {
        return dirName;
    }
}
