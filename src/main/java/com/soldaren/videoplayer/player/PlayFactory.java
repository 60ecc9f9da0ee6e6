package com.soldaren.videoplayer.player;

import com.soldaren.common.log.DDLog;

/**
 * 按类创建播放器内核，创建失败返回 null
 */
public class PlayFactory {
    private static final String TAG = "PlayFactory";

    public static AbstractPlayer create(Class<? extends AbstractPlayer> playerClass) {
        if (playerClass == null) {
            return null;
        }
        try {
            return playerClass.newInstance();
        } catch (Exception e) {
            DDLog.e(TAG, "create player failed: " + e);
            return null;
        }
    }
}
