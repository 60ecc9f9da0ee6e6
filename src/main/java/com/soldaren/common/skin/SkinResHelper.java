/*
 * Turns skin config values into colors, alpha, drawables and color state lists. Each value comes
 * from SkinData.getConfig(key) and is either "id#" plus a resource id, a hex color with or without
 * a leading '#', or a path to an image file in the skin package. Image files are decoded, scaled
 * from a 480dpi baseline to the device's target dpi, and kept in SkinDrawableCache under their
 * path. getDrawable(SkinData, key) falls back to the default skin. Failures are logged and give 0
 * or null instead of throwing.
 */
package com.soldaren.common.skin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.skin.utils.SkinUtils;
import com.soldaren.common.ui.view.round.RoundButtonDrawable;
import com.soldaren.common.utils.BitmapUtils;
import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.FileUtils;

public class SkinResHelper {
    private static final String TAG = "SkinResHelper";

    /**
     * Drops the "id#" prefix and converts the rest, with 0 passed as the fallback, so
     * "id#2131099700" gives 2131099700. A 0 id then fails inside ContextCompat, and the caller's
     * catch handles it.
     */
    private static int parseResId(String path) {
        String id = path.substring("id#".length());

        return ConvertUtils.convertToInt(id, 0);
    }

    /**
     * Passes 0f as the fallback for a missing or unparseable value.
     */
    public static float getAlpha(SkinData skinData, String key) {
        return ConvertUtils.convertToFloat(skinData.getConfig(key), 0f);
    }

    /**
     * A missing value gives color 0, which makes a fully transparent ColorDrawable.
     */
    public static Drawable getBackgroundColor(SkinData skinData, String key) {
        int color = getColor(skinData.getConfig(key));

        return new ColorDrawable(color);
    }

    /**
     * Only the keys listed here produce a drawable; any other key returns null. The tab keys look
     * up paths directly and do not fall back to the default skin.
     */
    public static Drawable getBackgroundDrawable(SkinData skinData, String key) {
        if ("btm_tab_video".equals(key)) {
            return getStateListDrawable(skinData, "btm_tab_video", "btm_tab_selected_video");
        } else if ("btm_tab_image".equals(key)) {
            return getStateListDrawable(skinData, "btm_tab_image", "btm_tab_selected_image");
        } else if ("btm_tab_dynamic".equals(key)) {
            return getStateListDrawable(skinData, "btm_tab_dynamic", "btm_tab_selected_dynamic");
        } else if ("btm_tab_ringtone".equals(key)) {
            return getStateListDrawable(skinData, "btm_tab_ringtone", "btm_tab_selected_ringtone");
        } else if ("btm_tab_myself".equals(key)) {
            return getStateListDrawable(skinData, "btm_tab_myself", "btm_tab_selected_myself");
        } else if ("home_more_gradient_end_color".equals(key)) {
            // Gradient runs left to right from color 0, which is transparent, to the configured
            // color.
            int[] colors = {
                    0, getColor(skinData.getConfig(key))
            };
            return new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        } else if ("more_tag_btn_normal_bg_color".equals(key)) {
            // Both states use 6dp corners; the key only chooses this branch, and colors come from
            // the normal and selected entries.
            Drawable normalDrawable = getShapeDrawable(getColor(skinData.getConfig("more_tag_btn_normal_bg_color")), (int) DensityUtils.dp2px(6.0F), false);
            Drawable selectDrawable = getShapeDrawable(getColor(skinData.getConfig("more_tag_btn_selected_bg_color")), (int) DensityUtils.dp2px(6.0F), false);
            return SkinUtils.getStateListDrawable(normalDrawable, selectDrawable);
        } else if ("search_bg_color".equals(key)) {
            return getShapeDrawable(getColor(skinData.getConfig("search_bg_color")), 0, true);
        }
        return null;
    }

    /**
     * Resolves "id#<n>" through resources, parses "#RRGGBB" or "#AARRGGBB" directly, and prefixes
     * '#' otherwise, so "FF0000" becomes "#FF0000". An empty value or a parse failure gives 0.
     */
    @ColorInt
    public static int getColor(String colorPath) {
        if (TextUtils.isEmpty(colorPath)) {
            return 0;
        }

        try {
            DDLog.d(TAG, "getColor path: " + colorPath);
            Context context = BaseApplication.getContext();

            if (colorPath.startsWith("id#")) { // 资源 id 形式的颜色
                return ContextCompat.getColor(context, parseResId(colorPath));
            }

            if (colorPath.startsWith("#")) {
                return Color.parseColor(colorPath);
            } else {
                return Color.parseColor("#" + colorPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DDLog.e(TAG, "getColor e: " + e.getMessage());
        }

        return 0;
    }

    public static Drawable getDrawable(SkinData skinData, String key) {
        Drawable drawable = getDrawable(skinData.getConfig(key));

        // Retried against the default skin's data only when this data is not itself the default.
        if (drawable == null && !skinData.isDefault) { // 取不到时回退到默认皮肤
            SkinData defaultSkinData = SkinManager.getInstance().getDefaultSkinData();
            if (defaultSkinData != null) {
                return getDrawable(defaultSkinData, key);
            }
        }

        return drawable;
    }

    public static GradientDrawable getShapeDrawable(@ColorInt int color, int radius, boolean isRadiusAdjustBounds) {
        RoundButtonDrawable drawable = new RoundButtonDrawable();
        drawable.setIsRadiusAdjustBounds(isRadiusAdjustBounds);
        // A radius of 0 or less leaves the corner radius unset.
        if (radius > 0) {
            drawable.setCornerRadius(radius);
        }

        drawable.setBgData(ColorStateList.valueOf(color));

        return drawable;
    }

    /**
     * Missing keys give transparent color 0 for that state.
     */
    public static StateListDrawable getStateListColor(SkinData skinData, String normalKey, String pressedKey) {
        Drawable normalDrawable = new ColorDrawable(getColor(skinData.getConfig(normalKey)));
        Drawable pressedDrawable = new ColorDrawable(getColor(skinData.getConfig(pressedKey)));

        return SkinUtils.getStateListDrawable(normalDrawable, pressedDrawable);
    }

    /**
     * Uses the path-based getDrawable, so a missing image gives a null state drawable with no
     * default-skin fallback.
     */
    public static StateListDrawable getStateListDrawable(SkinData skinData, String normalKey, String pressedKey) {
        Drawable normalDrawable = getDrawable(skinData.getConfig(normalKey));
        Drawable pressedDrawable = getDrawable(skinData.getConfig(pressedKey));

        return SkinUtils.getStateListDrawable(normalDrawable, pressedDrawable);
    }

    /**
     * Keys with a special state list win; any other key gets a single color for all states.
     */
    public static ColorStateList getTextColor(SkinData skinData, String key) {
        ColorStateList textColorStateList = getTextColorStateList(skinData, key);
        if (textColorStateList != null) {
            return textColorStateList;
        }

        return ColorStateList.valueOf(getColor(skinData.getConfig(key)));
    }

    public static ColorStateList getTextColorHint(SkinData skinData, String key) {
        return ColorStateList.valueOf(getColor(skinData.getConfig(key)));
    }

    /**
     * Each listed key pairs with its selected counterpart. The sign date key pairs with fixed
     * white, and any other key returns null.
     */
    public static ColorStateList getTextColorStateList(SkinData skinData, String key) {
        if ("btm_tab_color".equals(key)) {
            int[] colors = new int[2];
            colors[0] = getColor(skinData.getConfig("btm_tab_color"));
            colors[1] = getColor(skinData.getConfig("btm_tab_selected_color"));

            return SkinUtils.getColorStateList(colors[0], colors[1]);
        } else if ("more_tag_btn_text_normal_color".equals(key)) {
            // 标签按钮文字的状态
            return SkinUtils.getColorStateList(getColor(skinData.getConfig("more_tag_btn_text_normal_color")), getColor(skinData.getConfig("more_tag_btn_text_selected_color")));
        } else if ("home_sign_date_text_color".equals(key)) {
            // 签到日期文字的状态
            return SkinUtils.getColorStateList(getColor(skinData.getConfig("home_sign_date_text_color")), getColor("#FFFFFF"));
        }
        return null;
    }

    /**
     * The cache is checked first, keyed by the raw config string. Only decoded skin files are
     * stored, so "id#" drawables are fetched from resources on every call.
     */
    public static Drawable getDrawable(String drawablePath) {
        if (TextUtils.isEmpty(drawablePath)) {
            return null;
        }

        try {
            Context context = BaseApplication.getContext();

            // The cached instance is shared with every caller, not copied.
            BitmapDrawable cache = SkinDrawableCache.getInstance().get(drawablePath);
            if (cache != null) {
                DDLog.d(TAG, "getDrawable from cache path: " + drawablePath);
                return cache;
            } else {
                DDLog.d(TAG, "getDrawable from create path: " + drawablePath);
            }

            if (drawablePath.startsWith("id#")) {
                return ContextCompat.getDrawable(context, parseResId(drawablePath));
            } else { // 皮肤包中的图片文件
                // A missing or undecodable file gives null, which lets the SkinData overload fall
                // back to the default skin.
                if (!FileUtils.fileExists(drawablePath)) {
                    return null;
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap bitmap = BitmapFactory.decodeFile(drawablePath, options);
                if (bitmap == null) {
                    return null;
                }

                int srcDpi = context.getResources().getDisplayMetrics().densityDpi;
                int targetDpi = SkinUtils.getTargetDpi(srcDpi);

                // 按 480dpi 的图片尺寸进行缩放
                float scale = targetDpi / 480.0F;

                DDLog.d(TAG, "srcDpi: " + srcDpi
                        + " targetDpi: " + targetDpi
                        + " scale: " + scale
                        + " width: " + bitmap.getWidth()
                        + " height: " + bitmap.getHeight());

                Bitmap bitmap2 = BitmapUtils.zoom(bitmap, scale);

                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap2);
                // Stores the scaled drawable; the cache weighs it by the bitmap's byte count.
                SkinDrawableCache.getInstance().put(drawablePath, drawable);

                return drawable;
            }
        } catch (Exception e) {
            e.printStackTrace();
            DDLog.e(TAG, "getDrawable e: " + e.getMessage());
        }

        return null;
    }
}
