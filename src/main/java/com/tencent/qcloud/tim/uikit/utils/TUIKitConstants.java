package com.tencent.qcloud.tim.uikit.utils;

import com.soldaren.common.BaseApplication;

import java.io.File;

/**
 * TUIKit 用到的目录
 */
public class TUIKitConstants {
    /** 聊天中下载的视频放在应用私有目录下，结尾带分隔符，直接拼接文件名使用 */
    public static final String VIDEO_DOWNLOAD_DIR = BaseApplication.getContext().getFilesDir().getAbsolutePath()
            + File.separator + "tuikit" + File.separator + "video" + File.separator;
}
