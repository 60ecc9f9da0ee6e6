package com.melnodex.channelutils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * 渠道信息：在外部存储的公共目录下为被推荐安装的应用留一个渠道标记文件（文件名即渠道信息，
 * 如"com.example.app.search"），应用安装后据此读出来源。没有存储权限时写入失败，只记日志。
 */
public class ChannelUtils {
    private static final String TAG = "ChannelUtils";
    private static final String CHANNEL_DIR = ".channel";

    private static class InstanceHolder {
        private static final ChannelUtils INSTANCE = new ChannelUtils();
    }

    public static ChannelUtils getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ChannelUtils() {
    }

    public boolean createChannelInfo(Context context, String channelInfo) {
        if (context == null || channelInfo == null || channelInfo.isEmpty()) {
            return false;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), CHANNEL_DIR);
        try {
            if (!dir.exists() && !dir.mkdirs()) {
                return false;
            }
            File file = new File(dir, channelInfo);
            return file.exists() || file.createNewFile();
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "createChannelInfo failed: " + channelInfo, e);
            return false;
        }
    }
}
