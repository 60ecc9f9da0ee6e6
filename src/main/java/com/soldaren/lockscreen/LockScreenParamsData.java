package com.soldaren.lockscreen;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldaren.common.BaseApplication;

/**
 * The lock screen the user set: whether it is on, the file it shows (picture or video) and, for
 * a video, whether it plays with sound. Kept in the module's preferences.
 */
public class LockScreenParamsData {
    private static final String PREFS = "lock_screen_params";
    private static final String KEY_ENABLE = "enable";
    private static final String KEY_PATH = "path";
    private static final String KEY_DISPLAY_TYPE = "display_type";
    private static final String KEY_HAS_VOICE = "has_voice";

    private static volatile LockScreenParamsData instance;

    private LockScreenParamsData() {
    }

    public static LockScreenParamsData getInstance() {
        if (instance == null) {
            synchronized (LockScreenParamsData.class) {
                if (instance == null) {
                    instance = new LockScreenParamsData();
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return BaseApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isEnable() {
        return prefs().getBoolean(KEY_ENABLE, false);
    }

    public void setEnable(boolean enable) {
        prefs().edit().putBoolean(KEY_ENABLE, enable).apply();
    }

    public String getPath() {
        return prefs().getString(KEY_PATH, null);
    }

    public void setPath(String path) {
        prefs().edit().putString(KEY_PATH, path).apply();
    }

    /** LockScreenHelper.DISPLAY_TYPE_IMAGE or DISPLAY_TYPE_VIDEO. */
    public int getDisplayType() {
        return prefs().getInt(KEY_DISPLAY_TYPE, LockScreenHelper.DISPLAY_TYPE_IMAGE);
    }

    public void setDisplayType(int type) {
        prefs().edit().putInt(KEY_DISPLAY_TYPE, type).apply();
    }

    public boolean isHasVoice() {
        return prefs().getBoolean(KEY_HAS_VOICE, false);
    }

    public void setHasVoice(boolean hasVoice) {
        prefs().edit().putBoolean(KEY_HAS_VOICE, hasVoice).apply();
    }
}
