package com.soldaren.wallpaper.data.file.cache;

/**
 * 外部存储 files 目录下的子目录（Android/data/<包名>/files/），存放用户数据。
 * Every name ends in "/", so a file name can be appended directly.
 */
public enum EExternalFileDir {
    USER_IMAGE("user_image/"), // 用户图片
    USER_VIDEO("user_video/"), // 用户视频
    USER_SLIDE("user_slide/"), // 用户制作的视频
    USER_GIF("user_gif/"), // 用户动图
    USER_INFO("user_info/"), // 用户信息
    VIDEO_THUMB("video_thumb/"), // 视频缩略图
    DOWNLOAD("download/"), // 下载
    WPPLUGIN("wpplugin/"), // 壁纸插件
    DEVICE("device/"), // 设备标识
    CONFIG("config/"); // 服务端配置

    private final String dirName;

    EExternalFileDir(String dirName) {
        this.dirName = dirName;
    }

    public String getDirName() {
        return dirName;
    }
}
