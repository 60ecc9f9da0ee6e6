/*
 * Lists the home screen's feature-grid entries. Each entry bundles an id, a label, an icon
 * resource and a click action that opens its screen and logs an analytics event. The behaviour
 * lives in each constant's overrides of the abstract methods. getSkinIconKey() is shared by all
 * entries and derives a skin lookup key from the constant's name.
 */
package com.soldaren.wallpaper.ui.main;

import android.app.Activity;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.manager.RouterManger;
import com.soldaren.wallpaper.ui.AeTemplateActivity;
import com.soldaren.wallpaper.ui.album.AlbumActivity;
import com.soldaren.wallpaper.ui.original.OriginActivity;
import com.soldaren.wallpaper.ui.topic.TopicCollActivity;
import com.soldaren.wallpaper.utils.CommonUtils;

/**
 * 首页功能区 入口枚举
 */
public enum EHomeGrid {

    /**
     * Ids run 1 to 5 in declaration order but are hardcoded, so they equal ordinal() + 1 only
     * while the order stays as is.
     */
    TOPIC() {

        @Override
        public int getId() {
            return 1;
        }

        @Override
        public String getName() {
            return "精选";
        }

        @Override
        public int getResId() {
            return R.drawable.wallpaperdd_icon_home_core_grid_topic;
        }

        @Override
        public void onClickListener(Activity activity) {
            // Navigation and logging share one guard, so a tap either does both or neither.
            if (!CommonUtils.isDestroy(activity)) {
                TopicCollActivity.start(activity);
                // The logged label is "专辑", not the "精选" returned by getName(), so analytics
                // labels are separate from display names.
                UmengEvent.logHomeCoreGirdClick("专辑");
            }
        }
    },
    ORIGIN() {

        @Override
        public int getId() {
            return 2;
        }

        @Override
        public String getName() {
            return "原创";
        }

        @Override
        public int getResId() {
            return R.drawable.wallpaperdd_icon_home_core_grid_origin;
        }

        @Override
        public void onClickListener(Activity activity) {
            if (!CommonUtils.isDestroy(activity)) {
                OriginActivity.start(activity);
                UmengEvent.logHomeCoreGirdClick("原创");
            }
        }
    },
    ALBUM() {

        @Override
        public int getId() {
            return 3;
        }

        @Override
        public String getName() {
            return "套图";
        }

        @Override
        public int getResId() {
            return R.drawable.wallpaperdd_icon_home_core_grid_album;
        }

        @Override
        public void onClickListener(Activity activity) {
            if (!CommonUtils.isDestroy(activity)) {
                AlbumActivity.start(activity);
                UmengEvent.logHomeCoreGirdClick("套图");
            }
        }
    },
    AETEMP() {

        @Override
        public int getId() {
            return 4;
        }

        @Override
        public String getName() {
            return "DIY";
        }

        @Override
        public int getResId() {
            return R.drawable.wallpaperdd_icon_home_core_grid_diy;
        }

        @Override
        public void onClickListener(Activity activity) {
            if (!CommonUtils.isDestroy(activity)) {
                AeTemplateActivity.start(activity);
                // Here too the logged label ("自制") differs from the display name "DIY".
                UmengEvent.logHomeCoreGirdClick("自制");
            }
        }
    },
    CATEGORY() {

        @Override
        public int getId() {
            return 5;
        }

        @Override
        public String getName() {
            return "分类";
        }

        @Override
        public int getResId() {
            return R.drawable.wallpaperdd_icon_home_core_grid_category;
        }

        @Override
        public void onClickListener(Activity activity) {
            if (!CommonUtils.isDestroy(activity)) {
                // Unlike the other entries, this one navigates through RouterManger instead of an
                // activity's static start().
                RouterManger.category(activity);
                UmengEvent.logHomeCoreGirdClick("分类");
            }
        }
    };

    /**
     * 序号
     */
    public abstract int getId();

    /**
     * 名称
     */
    public abstract String getName();

    /**
     * 图标
     */
    public abstract int getResId();

    /**
     * 点击行为
     */
    public abstract void onClickListener(Activity activity);

    /**
     * 皮肤中图标的key, 如 home_core_topic
     */
    public String getSkinIconKey() {
        // Built from the enum constant name: TOPIC gives "home_core_topic" and AETEMP gives
        // "home_core_aetemp", so renaming a constant changes its skin key.
        return "home_core_" + name().toLowerCase();
    }
}
