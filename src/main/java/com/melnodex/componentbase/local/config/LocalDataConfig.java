/*
 * Describes how local videos and images are browsed or selected. A Builder collects the page mode,
 * data-type bit flags, selection state, size, duration and dimension limits, path lists, filters
 * and a listener, and build() fills in defaults before wrapping it. The config reads every value
 * straight from the builder it holds, so setters called on that builder after build() change what
 * the config reports. The lists are handed out as stored, not copied.
 */
package com.melnodex.componentbase.local.config;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 本地数据选择配置
 */
public class LocalDataConfig {

    /**
     * Page types are plain values, but build() also tests PAGE_TYPE_SELECT as a bit of pageType.
     */
    public static final int PAGE_TYPE_LIST = 0x0;         //仅浏览
    public static final int PAGE_TYPE_SELECT = 0x1;       //选择

    /**
     * Data types are single bits combined with OR, so video and image together is 0x3.
     */
    public static final int DATA_TYPE_VIDEO = 0x1;        //本地视频
    public static final int DATA_TYPE_IMAGE = 0x2;        //本地图片

    /**
     * Relative paths with no leading slash; together they form the Builder's default short-video
     * list.
     */
    public static final String SHORT_VIDEO_PATH_KS = "Android/data/com.smile.gifmaker/cache/.video_cache";                      //快手
    public static final String SHORT_VIDEO_PATH_HS = "Android/data/com.ss.android.ugc.live/cache/video";                       //火山
    public static final String SHORT_VIDEO_PATH_DY = "Android/data/com.ss.android.ugc.aweme/cache/cache";                      //抖音
    public static final String SHORT_VIDEO_PATH_DY_V2 = "Android/data/com.ss.android.ugc.aweme/cache/cachev2";                  //抖音v2
    public static final String SHORT_VIDEO_PATH_ZY = "Android/data/cn.xiaochuankeji.tieba/cache/video-cache";                   //最右

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PAGE_TYPE_LIST, PAGE_TYPE_SELECT})
    @interface PageTypeFlag {

    }

    /**
     * flag = true lets callers pass combinations of these bits, not only single values.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(flag = true, value = {DATA_TYPE_VIDEO, DATA_TYPE_IMAGE})
    @interface DataTypeFlag {

    }

    /**
     * The only state; every getter below reads its field directly.
     */
    private Builder builder;

    public int pageType() {
        return builder.pageType;
    }

    public int dataType() {
        return builder.dataType;
    }

    public boolean isSelectExclude() {
        return builder.selectExclude;
    }

    /**
     * This is the builder's own list, so adding to or removing from it changes this config's
     * selection.
     */
    public List<ILocalData> selectDatas() {
        return builder.selectDatas;
    }

    public int selectMaxSize() {
        return builder.selectMaxSize;
    }

    public List<String> excludePaths() {
        return builder.excludePaths;
    }

    public VideoFilter videoFilter() {
        return builder.videoFilter;
    }

    public ImageFilter imageFilter() {
        return builder.imageFilter;
    }

    public long videoMinSize() {
        return builder.videoMinSize;
    }

    public long videoMaxSize() {
        return builder.videoMaxSize;
    }

    public long videoMinDuration() {
        return builder.videoMinDuration;
    }

    public long videoMaxDuration() {
        return builder.videoMaxDuration;
    }

    public long imageMinSize() {
        return builder.imageMinSize;
    }

    public long imageMaxSize() {
        return builder.imageMaxSize;
    }

    public long imageMinWidth() {
        return builder.imageMinWidth;
    }

    public long imageMinHeight() {
        return builder.imageMinHeight;
    }

    public List<String> shortVideoPaths() {
        return builder.shortVideoPaths;
    }

    public String thumbCacheDir() {
        return builder.thumbCacheDir;
    }

    public SelectListener selectListener() {
        return builder.selectListener;
    }

    /**
     * Private, so a config is only made through Builder.build(), after its defaults are filled.
     */
    private LocalDataConfig(Builder builder) {
        this.builder = builder;
    }

    public static class Builder {
        private int pageType = PAGE_TYPE_LIST;                                      //页面类型
        /**
         * 0 means no type chosen yet; build() turns it into video only.
         */
        private int dataType = 0x0;                                                 //获取本地数据类型（输出）
        private boolean selectExclude = false;                                      //选择模式：true 选择列表中的数据反选，false 使用选择列表数据进行选择
        private List<ILocalData> selectDatas;                                       //选中的数据（输出）
        /**
         * Defaults to 9. build() also resets a non-positive value to 9, but only in select mode.
         */
        private int selectMaxSize = 9;                                              //选择数量上限（输出）
        private List<String> excludePaths;                                          //过滤的路径（系统路径及第三方App路径）
        private VideoFilter videoFilter = null;                                     //视频过滤器
        private ImageFilter imageFilter = null;                                     //图片过滤器
        /**
         * -1 is the starting value for every size, duration and dimension limit below, and build()
         * leaves these as they are.
         */
        private long videoMinSize = -1;                                             //视频最小尺寸
        private long videoMaxSize = -1;                                             //视频最大尺寸
        private long videoMinDuration = -1;                                         //视频最小时长
        private long videoMaxDuration = -1;                                         //视频最大时长
        private long imageMinSize = -1;                                             //图片最小尺寸
        private long imageMaxSize = -1;                                             //图片最大尺寸
        private long imageMinWidth = -1;                                            //图片最小宽度
        private long imageMinHeight = -1;                                           //图片最小高度
        /**
         * Starts as a fresh ArrayList copy of the five path constants, so it can be added to.
         * setShortVideoPaths replaces it entirely.
         */
        private List<String> shortVideoPaths = new ArrayList<>(Arrays.asList(SHORT_VIDEO_PATH_KS, SHORT_VIDEO_PATH_HS, SHORT_VIDEO_PATH_DY, SHORT_VIDEO_PATH_DY_V2, SHORT_VIDEO_PATH_ZY));   //短视频路径
        private String thumbCacheDir;                                               //缩略图缓存位置（输出）
        private SelectListener selectListener;                                      //本地数据选择完成监听（输出）

        public Builder setPageType(int pageType) {
            this.pageType = pageType;
            return this;
        }

        /**
         * ORs the bits in. For example, from 0, adding DATA_TYPE_VIDEO gives 0x1 and then adding
         * DATA_TYPE_IMAGE gives 0x3.
         */
        public Builder addDataType(@DataTypeFlag int dataType) {
            this.dataType |= dataType;
            return this;
        }

        /**
         * Clears the bits with AND NOT. Removing DATA_TYPE_VIDEO from 0x3 leaves 0x2. Clearing
         * every bit leaves 0, which build() turns back into video.
         */
        public Builder removeDataType(@DataTypeFlag int dataType) {
            this.dataType &= ~dataType;
            return this;
        }

        public Builder setSelectExclude(boolean selectExclude) {
            this.selectExclude = selectExclude;
            return this;
        }

        public Builder setSelectDatas(List<ILocalData> selectDatas) {
            this.selectDatas = selectDatas;
            return this;
        }

        public Builder setSelectMaxSize(int selectMaxSize) {
            this.selectMaxSize = selectMaxSize;
            return this;
        }

        public Builder setExcludePaths(List<String> excludeDirs) {
            this.excludePaths = excludeDirs;
            return this;
        }

        public Builder setVideoFilter(VideoFilter videoFilter) {
            this.videoFilter = videoFilter;
            return this;
        }

        public Builder setImageFilter(ImageFilter imageFilter) {
            this.imageFilter = imageFilter;
            return this;
        }

        public Builder setVideoMinSize(long videoMinSize) {
            this.videoMinSize = videoMinSize;
            return this;
        }

        public Builder setVideoMaxSize(long videoMaxSize) {
            this.videoMaxSize = videoMaxSize;
            return this;
        }

        public Builder setVideoMinDuration(long videoMinDuration) {
            this.videoMinDuration = videoMinDuration;
            return this;
        }

        public Builder setVideoMaxDuration(long videoMaxDuration) {
            this.videoMaxDuration = videoMaxDuration;
            return this;
        }

        public Builder setImageMinSize(long imageMinSize) {
            this.imageMinSize = imageMinSize;
            return this;
        }

        public Builder setImageMaxSize(long imageMaxSize) {
            this.imageMaxSize = imageMaxSize;
            return this;
        }

        public Builder setImageMinWidth(long imageMinWidth) {
            this.imageMinWidth = imageMinWidth;
            return this;
        }

        public Builder setImageMinHeight(long imageMinHeight) {
            this.imageMinHeight = imageMinHeight;
            return this;
        }

        /**
         * Passing null here ends up as an empty list at build(), not the default five paths.
         */
        public Builder setShortVideoPaths(List<String> shortVideoPaths) {
            this.shortVideoPaths = shortVideoPaths;
            return this;
        }

        public Builder setThumbCacheDir(String thumbCacheDir) {
            this.thumbCacheDir = thumbCacheDir;
            return this;
        }

        public Builder setSelectListener(SelectListener selectListener) {
            this.selectListener = selectListener;
            return this;
        }

        public LocalDataConfig build() {
            //设置默认数据
            if (dataType == 0) {
                dataType |= DATA_TYPE_VIDEO;
            }

            // Null lists are swapped for empty ones, so selectDatas(), excludePaths() and
            // shortVideoPaths() are non-null after build() unless they are set to null again
            // afterwards.
            if (selectDatas == null) {
                selectDatas = new ArrayList<>();
            }

            // Masks pageType with PAGE_TYPE_SELECT. With pageType 0x1 and selectMaxSize 0, the
            // limit becomes 9. With pageType 0x0 a limit of 0 or below is kept.
            if ((pageType & PAGE_TYPE_SELECT) == PAGE_TYPE_SELECT && selectMaxSize <= 0) {
                selectMaxSize = 9;
            }

            if (excludePaths == null) {
                excludePaths = new ArrayList<>();
            }

            if (shortVideoPaths == null) {
                shortVideoPaths = new ArrayList<>();
            }

            // Each missing filter gets the default from its create() factory.
            if (videoFilter == null) {
                videoFilter = DefaultLocalVideoFilter.create();
            }

            if (imageFilter == null) {
                imageFilter = DefaultLocalImageFilter.create();
            }

            // Passes this builder itself, not a copy, so the config and the builder share the same
            // state.
            return new LocalDataConfig(this);
        }

    }

    /**
     * 选择本地数据完成监听
     */
    public interface SelectListener {
        /**
         * Called with the chosen data, which is marked as non-null.
         */
        void selectFinish(@NonNull List<ILocalData> selectDatas);
    }

    /**
     * 视频过滤
     */
    public interface VideoFilter {
        boolean filter(String videoPath);
    }


    /**
     * 图片过滤
     */
    public interface ImageFilter {
        boolean filter(String imagePath);
    }
}
