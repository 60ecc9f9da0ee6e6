/*
 * Base for navigator adapters whose title and indicator colours follow the app skin. The colours
 * start from resource defaults, and initColor overwrites them from the current skin's config. A
 * skin change re-reads the colours and notifies the navigator, so subclasses rebuild their views
 * with the new values.
 */
package com.soldaren.wallpaper.view.indicator;

import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.skin.SkinData;
import com.soldaren.common.skin.SkinManager;
import com.soldaren.wallpaper.R;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;

public abstract class ThemeNavigatorAdapter extends CommonNavigatorAdapter implements SkinManager.OnSkinChangeListener {
    /**
     * These defaults are read from the application context when each instance is created, and they
     * stay in use when no skin is active.
     */
    protected int mNormalColor = ContextCompat.getColor(BaseApplication.getContext(), R.color.wallpaperdd_text_black_3_color);
    protected int mSelectedColor = ContextCompat.getColor(BaseApplication.getContext(), R.color.wallpaperdd_text_black_1_color);
    protected int mIndicatorColor = ContextCompat.getColor(BaseApplication.getContext(), R.color.wallpaperdd_theme_color);

    protected void initColor() {
        SkinData skinData = SkinManager.getInstance().getCurSkinData();
        // With no current skin, the resource defaults are kept.
        if (skinData != null) {
            // Each config value must be a colour string that Color.parseColor accepts, such as
            // "#RRGGBB" or "#AARRGGBB", or the call throws IllegalArgumentException.
            mNormalColor = Color.parseColor(skinData.getConfig("head_tab_text_normal_color"));
            mSelectedColor = Color.parseColor(skinData.getConfig("head_tab_text_selected_color"));
            mIndicatorColor = Color.parseColor(skinData.getConfig("head_tab_indicator_color"));
        }
    }

    @Override
    public void onSkinChange(SkinManager manager, SkinData skinData) {
        initColor();
        // Title views copy the colours when they are created, so notifying is what makes the
        // navigator rebuild its titles and indicator with the new colours.
        notifyDataSetChanged();
    }
}
