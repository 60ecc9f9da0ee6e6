/*
 * Skin helpers. checkSkinSafe checks a skin directory step by step and parses its config, throwing
 * a SkinException with a distinct code from -2 to -8 at the first failed check. The other methods
 * build file paths, selected/default state lists, "id#" keys for resource ids, and a density
 * bucket for a dpi.
 */
package com.soldaren.common.skin.utils;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;

import com.soldaren.common.skin.SkinData;
import com.soldaren.common.skin.SkinException;
import com.soldaren.common.skin.SkinManager;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.GsonUtils;

import java.io.File;

/**
 * 换肤工具类
 */

public class SkinUtils {

    /**
     * 骨架：
     * ---icon        存放图片的的文件夹
     * ---config.tmp 配置文件
     */
    public static SkinData checkSkinSafe(String skinPath) throws SkinException {
        File skinDir;
        if (TextUtils.isEmpty(skinPath)) {
            throw SkinException.create(-2, "skin path empty");
        }

        skinDir = new File(skinPath);
        if (!skinDir.exists()) {
            throw SkinException.create(-3, "skin path not find");
        }

        // Required layout: config.tmp and an icon directory directly under skinPath. Both are
        // checked for existence only, not for file type.
        File skinConfig = new File(skinPath, "config.tmp");
        if (!skinConfig.exists()) {
            throw SkinException.create(-4, "skin config not find");
        }

        File skinIcon = new File(skinPath, "icon");
        if (!skinIcon.exists()) {
            throw SkinException.create(-5, "skin icon dir not find");
        }

        // 读取皮肤配置
        String content = FileUtils.readString(skinConfig);
        if (TextUtils.isEmpty(content)) {
            throw SkinException.create(-6, "skin config empty");
        }

        // A config that reads as non-empty but parses to null is rejected with -7.
        SkinData skinData = GsonUtils.jsonToBean(content, SkinData.class);
        if (skinData == null) {
            throw SkinException.create(-7, "skin config serialized");
        }

        // Version 0 or a negative version is rejected with -8, so a valid skin has version 1 or
        // higher.
        if (skinData.getVersion() < 1) {
            throw SkinException.create(-8, "skin version low");
        }


        return skinData;
    }

    public static String getSkinPath(String path) {
        // Plain concatenation with no separator added, so the caller must supply any leading "/"
        // in path.
        return SkinManager.getInstance().getSkinPath() + path;
    }

    // 给定相对路径获取完整路径
    public static String getPath(String skinPath, String fileName) {
        // For example, getPath("/sdcard/skin", "home") gives "/sdcard/skin/icon/home.png". The
        // name must not already end in ".png".
        return skinPath + "/icon/" + fileName + ".png";
    }

    public static StateListDrawable getStateListDrawable(Drawable defaultDrawable, Drawable selectDrawable) {
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first entry that matches. The empty state set matches every
        // state, so it must stay last or the selected drawable would never show.
        drawable.addState(new int[] {android.R.attr.state_selected}, selectDrawable);
        drawable.addState(new int[] {}, defaultDrawable);
        return drawable;
    }

    public static ColorStateList getColorStateList(int defaultColor, int selectColor) {
        int[][] states = new int[2][];
        states[0] = new int[] { android.R.attr.state_selected };
        states[1] = new int[] {};
        // Colors pair with states by index: selectColor goes with state_selected and defaultColor
        // with the catch-all empty set.
        int[] colors = new int[] { selectColor, defaultColor };

        return new ColorStateList(states, colors);
    }

    public static String getColorById(int id) {
        // Color and drawable keys share one format, so the same id gives the same key from either
        // method. For example, id 42 gives "id#42".
        return "id#" + id;
    }

    public static String getDrawableById(@DrawableRes int id) {
        return "id#" + id;
    }

    /**
     * Rounds a dpi up to the next density bucket. For example, 200 gives 240 and 320 stays 320.
     * Zero or a negative value gives 120, and anything above 640 gives 0.
     */
    public static int getTargetDpi(int dpi) {
        if (dpi <= 120) {
            return 120;
        } else if (dpi <= 160) {
            return 160;
        } else if (dpi <= 240) {
            return 240;
        } else if (dpi <= 320) {
            return 320;
        } else if (dpi <= 480) {
            return 480;
        } else if (dpi <= 640) {
            return 640;
        }

        return 0;
    }
}
