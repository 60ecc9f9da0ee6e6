package com.soldaren.wallpaper.adapter;

import android.app.Activity;
import android.graphics.Color;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.ad.EAdStyle;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.nativead.AbsNativeAd;
import com.soldaren.wallpaper.ad.nativead.ImageListNativeAd;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.common.ui.view.recycler.LoadMoreOnScrollListener;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.ImageLoaderUtils;

/**
 * Backs a grid for a category page: an optional video section (title, video cells, a load-more
 * row), then an image title and image cells with native ad cells mixed in. Every position is
 * derived from the caller-set counts curLiveWallpaperSize and curImageSize, not from the list
 * sizes. The caller must update these counts (or call setImageData) before notifying.
 * getItemViewType, the span lookup, onBindViewHolder and the item count share the same position
 * arithmetic, and imageListNativeAd decides where ads fall among the images. Scroll loading, sort
 * toggles, item clicks and the load-more row report back through the listener fields.
 */
public class CategoryListV2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = CategoryListV2Adapter.class.getSimpleName();

    /**
     * TYPE_TITLE serves both the video and the image section headers. getItemViewType tells them
     * apart by position.
     */
    private static final int TYPE_VIDEO = 1;
    private static final int TYPE_VIDEO_LOADMORE = 2;
    private static final int TYPE_IMAGE = 3;
    private static final int TYPE_AD = 4;
    private static final int TYPE_TITLE = 6;

    /** 视频宽高比 */
    private static final float VIDEO_ASPECT_RATIO = 0.74583334F;
    /** 图片宽高比 */
    private static final float IMAGE_ASPECT_RATIO = 0.74722224F;
    /** 分类下底部加载更多状态 */
    public static final int LOAD_MORE_STATUS_LOADING = 1;
    public static final int LOAD_MORE_STATUS_FAILED = 2;
    public static final int LOAD_MORE_STATUS_SUCCESS = 3;
    public static final int LOAD_MORE_STATUS_NOMORE = 4;

    /**  RecyclerView一行item展示方式的列数 */
    public static final int ITEM_SPANCOUNT = 6;
    /** 一行的图片数 = ITEM_SPANCOUNT / IMAGE_COLUMN */
    public static final int IMAGE_COLUMN = 2;
    /** 一行的视频数 = ITEM_SPANCOUNT / LIVEWALLPAPER_COLUMN */
    public static final int LIVEWALLPAPER_COLUMN = 3;

    /**
     * Used to inflate every item view and passed to the native ad when it is shown.
     */
    private Activity activity;
    /**
     * Created in onAttachedToRecyclerView. Until the adapter is attached it is null, which
     * setImageData checks for.
     */
    private LoadMoreOnScrollListener loadMoreScrollListener;
    private OnLoadMoreListener loadMoreListener;
    private OnImageSortChangedListener sortChangedListener;

    private AdapterView.OnItemClickListener imageItemClickListener;
    private AdapterView.OnItemClickListener liveWallpaperItemClickListener;
    private View.OnClickListener liveWallpaperLoadMoreClickListener;

    /** 视频数据 */
    private WallpaperList liveWallpaperList;
    /** 图片数据 */
    private WallpaperList imageList;
    /** 当前视频数量 */
    private int curLiveWallpaperSize;
    /** 当前图片数量 */
    private int curImageSize;
    /**
     * The load-more TextView most recently bound. setLoadMoreStatus restyles only this view, and
     * nothing when it is null.
     */
    private TextView loadMoreTextView;
    /**
     * Starts at SUCCESS, so the first bound load-more row shows the "view more" state until the
     * caller changes it.
     */
    private int loadMoreStatus = LOAD_MORE_STATUS_SUCCESS;

    /** 是否使用热度的排序规则 */
    private boolean sortByHot = false;

    /**
     * Supplies ad positions, ad counts and ad rendering for the image section. It is created once
     * per adapter with the category name in its label.
     */
    private ImageListNativeAd imageListNativeAd;
    /**
     * Cached from the ad at construction. Both the span lookup and ad container sizing use this
     * value, not a fresh read.
     */
    private EAdStyle adStyle;

    /**
     * Both counts start at zero, so getItemCount returns the count for zero images until
     * setCurImageSize, setCurLiveWallpaperSize or setImageData change them.
     */
    public CategoryListV2Adapter(Activity activity, String categoryName, WallpaperList imageList, WallpaperList videoList) {
        this.activity = activity;
        this.imageList = imageList;
        this.liveWallpaperList = videoList;
        this.imageListNativeAd = new ImageListNativeAd("分类-" + categoryName);
        adStyle = imageListNativeAd.getAdStyle();
    }

    public int getCurImageSize() {
        return curImageSize;
    }
    public int getCurLiveWallpaperSize() {
        return curLiveWallpaperSize;
    }

    @Override
    public int getItemCount() {
        // Uses curImageSize, not imageList's size, so the list can hold more entries than are
        // shown.
        return getAdjustedItemCount(curImageSize);
    }

    @Override
    public int getItemViewType(int position) {
        /**
         * 规则：
         * 1.若视频列表为空，则全部为图片和广告；
         * 2.若视频列表不为空，则position=0为视频标题，position=curLiveWallpaperSize+1为最后一项加载更多，
         *      position=curLiveWallpaperSize+2为图片标题，其余为图片和广告；
         */
        if (curLiveWallpaperSize > 0 && (position == 0 || position == (curLiveWallpaperSize + 2))) {
            // Example with 6 videos: positions 0 and 8 are the two titles.
            return TYPE_TITLE;
        }
        if (curLiveWallpaperSize > 0 && position < (curLiveWallpaperSize + 1)) {
            // With 6 videos, positions 1 to 6 are video cells.
            return TYPE_VIDEO;
        }
        if (curLiveWallpaperSize > 0 && position == (curLiveWallpaperSize + 1)) {
            // With 6 videos, position 7 is the load-more row.
            return TYPE_VIDEO_LOADMORE;
        }
        // Shifts into the image area. With 6 videos, position 9 becomes imagePos 0. With no
        // videos, imagePos equals position.
        int imagePos = position - (curLiveWallpaperSize > 0 ? curLiveWallpaperSize + 3 : 0);
        // isAdPos answers, for 2 images per row, whether this image-area slot holds an ad instead
        // of an image.
        if (imageListNativeAd.isAdPos(imagePos , IMAGE_COLUMN)) {
            return TYPE_AD;
        }
        return TYPE_IMAGE;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The lookup is only set for a GridLayoutManager, and its numbers assume a 6-span grid.
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType = getItemViewType(position);
                    switch (viewType) {
                        case TYPE_TITLE:
                        case TYPE_VIDEO_LOADMORE:
                            // Title and load-more rows take all 6 spans.
                            return ITEM_SPANCOUNT;
                        case TYPE_VIDEO:
                            // 6 / 3 = 2 spans, giving three videos per row.
                            return ITEM_SPANCOUNT / LIVEWALLPAPER_COLUMN;
                        case TYPE_IMAGE:
                            // 6 / 2 = 3 spans, giving two images per row.
                            return ITEM_SPANCOUNT / IMAGE_COLUMN;
                        case TYPE_AD:
                            // FULLLINE ads take the whole row. Any other ad style fills one image
                            // cell.
                            if (adStyle == EAdStyle.FULLLINE) {
                                return ITEM_SPANCOUNT;
                            }

                            return ITEM_SPANCOUNT / IMAGE_COLUMN;
                    }
                    // Reached only for a type not listed above, which is then sized like an image.
                    return ITEM_SPANCOUNT / IMAGE_COLUMN;
                }
            });
        }
        // Added for any layout manager. It reads loadMoreListener at the time of each trigger, so
        // the listener may be set after attaching.
        loadMoreScrollListener = new LoadMoreOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
            }
        };
        // Each attach adds a new scroll listener and overwrites the field with it.
        recyclerView.addOnScrollListener(loadMoreScrollListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DDLog.d(TAG, "onBindViewHolder：position = " + position);
        if (holder instanceof TitleViewHolder) {
            bindTitleViewHolder((TitleViewHolder) holder, position);
        } else if (holder instanceof VideoViewHolder) {
            // Minus 1 for the video title, so position 1 binds video index 0.
            bindVideoViewHolder((VideoViewHolder) holder, position - 1);
        } else if (holder instanceof LoadMoreViewHolder) {
            // With 6 videos, position 7 becomes 6. The value is only used as the view's tag.
            bindLoadMoreViewHolder((LoadMoreViewHolder) holder, position - 1);
        } else if (holder instanceof ImageViewHolder) {
            int imagePos = position - (curLiveWallpaperSize > 0 ? curLiveWallpaperSize + 3 : 0);
            // The list index is imagePos minus the frontAdNum value for it. The ad branch below
            // passes that same value as the ad index.
            final int posInList = imagePos - imageListNativeAd.frontAdNum(imagePos, IMAGE_COLUMN);
            bindImageViewHolder((ImageViewHolder) holder, posInList);
        } else if (holder instanceof AdViewHolder) {
            int imagePos = position - (curLiveWallpaperSize > 0 ? curLiveWallpaperSize + 3 : 0);
            // The ad index comes from frontAdNum, not from the adapter position.
            bindAdViewHolder((AdViewHolder)holder, imageListNativeAd.frontAdNum(imagePos, IMAGE_COLUMN));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_TITLE:
                // Inflated with no parent, so the item layout's root size attributes are not
                // applied. Bind code sets sizes where needed.
                View titleView = View.inflate(activity, R.layout.wallpaperdd_item_category_v2_title, null);
                // When isWallpaperApp returns false, title, image and ad cells are set GONE, while
                // video and load-more cells stay visible.
                if (!BaseApplicatoin.isWallpaperApp()){
                    titleView.setVisibility(View.GONE);
                }
                return new TitleViewHolder(titleView);
            case TYPE_VIDEO:
                View videoItemView = View.inflate(activity, R.layout.wallpaperdd_item_category_v2_video_list, null);
                return new VideoViewHolder(videoItemView);
            case TYPE_VIDEO_LOADMORE:
                View lodMoreView = View.inflate(activity, R.layout.wallpaperdd_item_category_v2_video_loadmore, null);
                return new LoadMoreViewHolder(lodMoreView);
            case TYPE_IMAGE:
                View imageItemView = View.inflate(activity, R.layout.wallpaperdd_item_category_v2_image_list, null);
                if (!BaseApplicatoin.isWallpaperApp()){
                    imageItemView.setVisibility(View.GONE);
                }
                return new ImageViewHolder(imageItemView);
            case TYPE_AD:
                View adItemView = View.inflate(activity, R.layout.wallpaperdd_item_ad_container, null);
                if (!BaseApplicatoin.isWallpaperApp()){
                    adItemView.setVisibility(View.GONE);
                }
                return new AdViewHolder(adItemView);
            default:
                // An unknown view type falls back to an image cell.
                imageItemView = View.inflate(activity, R.layout.wallpaperdd_item_category_v2_image_list, null);
                if (!BaseApplicatoin.isWallpaperApp()){
                    imageItemView.setVisibility(View.GONE);
                }
                return new ImageViewHolder(imageItemView);
        }
    }

    public void onDestroy(){
        // Both lifecycle methods forward to the native ad.
        AbsNativeAd nativeAd = imageListNativeAd;
        if(null != nativeAd){
            nativeAd.onDestroy();
        }

    }

    public void onResume(){
        AbsNativeAd nativeAd = imageListNativeAd;
        if(null != nativeAd){
            nativeAd.onResume();
        }
    }

    public void setCurImageSize(int curImageSize) {
        this.curImageSize = curImageSize;
    }

    public void setCurLiveWallpaperSize(int curLiveWallpaperSize) {
        this.curLiveWallpaperSize = curLiveWallpaperSize;
    }

    /**
     * 设置图片数据
     * 注意：
     * 1. 对于分类页，需要根据是否有视频区域，计算插入图片数量变化
     */
    public void setImageData(WallpaperList listData) {
        // Passes false to clearLoadingStatus before the counts change. This is skipped if the
        // adapter was never attached.
        if (loadMoreScrollListener != null) {
            loadMoreScrollListener.clearLoadingStatus(false);
        }
        // Read before curImageSize changes, since getItemCount depends on it. listData must be
        // non-null because it is dereferenced below.
        int oldAdjustCount = getItemCount();
        if (curLiveWallpaperSize == 0) {
            // With no videos every row is image content, so the whole old range is reported removed
            // and the new list inserted.
            notifyItemRangeRemoved(0, oldAdjustCount);
            curImageSize = listData.getListSize();
            imageList = listData;
            notifyItemRangeInserted(0, getItemCount());
        } else {
            // 去除多余的项
            int newAdjustCount = getAdjustedItemCount(listData.getListSize());
            // Only trailing rows beyond the new count are removed, or rows beyond the old count
            // inserted. Video rows keep their positions.
            if (newAdjustCount < oldAdjustCount) {
                // Example: an old count of 31 and a new count of 25 remove 6 rows starting at
                // position 25.
                notifyItemRangeRemoved(newAdjustCount, oldAdjustCount - newAdjustCount);
            } else if (newAdjustCount > oldAdjustCount) {
                // Example: an old count of 25 and a new count of 31 insert 6 rows starting at
                // position 25.
                notifyItemRangeInserted(oldAdjustCount, newAdjustCount - oldAdjustCount);
            }
            curImageSize = listData.getListSize();
            imageList = listData;
            // Rebinds from the image title's next row, V+3. With 6 videos and a new count of 31,
            // that is 22 rows from position 9, so video rows are not rebound.
            notifyItemRangeChanged(curLiveWallpaperSize + 3, newAdjustCount - curLiveWallpaperSize - 3);
        }
    }

    public void setLoadMoreStatus(int status) {
        // Stored first so a load-more row bound later picks it up. A value outside the four
        // constants is stored but changes nothing on screen.
        loadMoreStatus = status;
        if (loadMoreTextView == null) return;

        switch (status) {
            case LOAD_MORE_STATUS_LOADING:
                loadMoreTextView.setText("加载中...");
                loadMoreTextView.setTextColor(Color.rgb(106, 106, 106));
                loadMoreTextView.setClickable(false);
                loadMoreTextView.setBackgroundResource(R.drawable.wallpaperdd_livewallpaper_more_bg_selector);
                break;
            case LOAD_MORE_STATUS_FAILED:
                loadMoreTextView.setText("加载数据失败");
                loadMoreTextView.setTextColor(Color.rgb(106, 106, 106));
                loadMoreTextView.setClickable(true);
                loadMoreTextView.setBackgroundResource(R.drawable.wallpaperdd_livewallpaper_more_bg_selector);
                break;
            case LOAD_MORE_STATUS_SUCCESS:
                loadMoreTextView.setText("查看更多");
                loadMoreTextView.setTextColor(Color.rgb(106, 106, 106));
                loadMoreTextView.setClickable(true);
                loadMoreTextView.setBackgroundResource(R.drawable.wallpaperdd_livewallpaper_more_bg_selector);
                break;
            case LOAD_MORE_STATUS_NOMORE:
                loadMoreTextView.setText("暂无更多内容");
                loadMoreTextView.setTextColor(Color.rgb(153, 153, 153));
                loadMoreTextView.setClickable(false);
                // Only the no-more state swaps the selector background for a flat color, and it is
                // also the only state with lighter text.
                loadMoreTextView.setBackgroundColor(Color.rgb(245, 245, 249));
                break;
        }
    }

    /**
     * 设置图片点击监听
     * @param listener
     */
    public void setOnImageItemClickListener(AdapterView.OnItemClickListener listener) {
        this.imageItemClickListener = listener;
    }

    public void setOnImageSortChangedListener(OnImageSortChangedListener listener) {
        this.sortChangedListener = listener;
    }

    /**
     * 设置视频点击监听
     * @param listener
     */
    public void setOnLiveWallpaperItemClickListener(AdapterView.OnItemClickListener listener) {
        this.liveWallpaperItemClickListener = listener;
    }

    public void setOnLiveWallpaperLoadMoreClickListener(View.OnClickListener listener) {
        liveWallpaperLoadMoreClickListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** 获取修改过的数量 */
    private int getAdjustedItemCount(int imageCount) {
        // With 6 videos, 20 images and 2 ads from getAdCount, the count is 20 + 7 + 2 + 2 = 31.
        // With no videos the count is imageCount plus its ad rows, with no title or load-more
        // row added.
        return
                //图片数量+当前视频数量+视频底部加载更多1+广告item个数+两个标题2
                curLiveWallpaperSize == 0 ? imageCount + imageListNativeAd.getAdCount(imageCount, IMAGE_COLUMN) : imageCount + (curLiveWallpaperSize + 1) + imageListNativeAd.getAdCount(imageCount, IMAGE_COLUMN) + 2;
    }

    private void bindTitleViewHolder(TitleViewHolder holder, int position) {
        // Position 0 is the video header, without a sort control. Position V+2 is the image header
        // with the sort toggle. With no videos, neither title is produced.
        if (position == 0) {
            holder.titleView.setText("视频桌面");
            holder.sortView.setVisibility(View.GONE);
        } else if (position == curLiveWallpaperSize + 2) {
            holder.titleView.setText("图片壁纸");
            holder.sortView.setVisibility(View.VISIBLE);
            // Restores the toggle's selected state from sortByHot when the header is rebound.
            holder.sortView.setSelected(sortByHot);
            holder.sortView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selected state means hot sort. Each click flips the selection, sortByHot
                    // and the label, then reports the new value.
                    if (v.isSelected()) { //最热->最新
                        v.setSelected(false);
                        holder.sortView.setText("最新");
                        sortByHot = false;
                        if (sortChangedListener != null) {
                            sortChangedListener.onSortChanged(false);
                        }
                    } else {
                        v.setSelected(true);
                        sortByHot = true;
                        holder.sortView.setText("最热");
                        if (sortChangedListener != null) {
                            sortChangedListener.onSortChanged(true);
                        }
                    }
                }
            });
        }
    }

    private void bindVideoViewHolder(VideoViewHolder holder, final int position) {
        DDLog.d(TAG, "bindLiveWallpaperViewHolder：position = " + position);
        // Set before the tag check, so a reused holder reports its current index even when the
        // image load is skipped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (liveWallpaperItemClickListener != null) {
                    liveWallpaperItemClickListener.onItemClick(null, v, position, v.getId());
                }
            }
        });

        // A missing or non-video entry leaves the cell showing whatever it held before.
        BaseData itemData = liveWallpaperList.getListData(position);
        if (itemData == null || !(itemData instanceof VideoData)) {
            return;
        }
        VideoData videoData = (VideoData) itemData;
        // The tag holds the thumbnail url last loaded here. If it matches, the text, size and
        // image load are all skipped.
        if (holder.picView.getTag() != null
                && holder.picView.getTag().equals(videoData.thumb_url)) {
            DDLog.d(TAG, "相同的tag position = " + position);
            return;
        }
        holder.picView.setTag(videoData.thumb_url);
        holder.titleView.setText(videoData.getName());
        holder.newIconView.setVisibility(videoData.isnew == 1 ? View.VISIBLE : View.GONE);

        //重新调整视频宽高
        ViewGroup.LayoutParams params = holder.picView.getLayoutParams();
        // Three per row. For example, on a 1080-pixel-wide screen this gives width 360 and height
        // 360 / 0.74583334 ≈ 482.68, truncated to 482.
        params.width = ScreenUtils.getScreenWidth() / 3;
        params.height = (int)(params.width / VIDEO_ASPECT_RATIO);
        holder.picView.setLayoutParams(params);

        ImageLoaderUtils.displayListImage(videoData.thumb_url, holder.picView);
    }

    private void bindLoadMoreViewHolder(LoadMoreViewHolder holder, final int position) {
        DDLog.d(TAG, "bindLiveWallpaperLoadMoreViewHolder：position = " + position);
        // The tag holds the index last bound to this view, so a repeat bind with the same index
        // does nothing.
        if (holder.loadMoreView.getTag() != null
                && holder.loadMoreView.getTag().equals(position)) {
            return;
        }
        // Only the latest bound load-more view is kept, so status changes reach that view alone.
        loadMoreTextView = holder.loadMoreView;
        holder.loadMoreView.setTag(position);
        // Applies the stored status to the newly bound view.
        setLoadMoreStatus(loadMoreStatus);
        holder.loadMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (liveWallpaperLoadMoreClickListener != null) {
                    liveWallpaperLoadMoreClickListener.onClick(v);
                }
            }
        });
    }

    private void bindImageViewHolder(ImageViewHolder holder, final int position) {
        DDLog.d(TAG, "bindImageViewHolder：position = " + position);
        // position is the list index with ad slots already taken out by onBindViewHolder.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageItemClickListener != null) {
                    imageItemClickListener.onItemClick(null, v, position, v.getId());
                }
            }
        });

        BaseData itemData = imageList.getListData(position);
        if (itemData != null && itemData instanceof WallpaperData) {
            WallpaperData wallpaperData = (WallpaperData) itemData;
            // titleView may be absent from the layout and is null-checked. downloadCountView and
            // picView are used without a check.
            if (holder.titleView != null){
                holder.titleView.setText(wallpaperData.getName());
            }
            // The title and count are set before the reuse check, so they refresh even when the
            // image is not reloaded.
            holder.downloadCountView.setText(ConvertUtils.convertToWCount(wallpaperData.downnum));
            if (wallpaperData.thumblink == holder.picView.getTag()) {
                return;
            }

            // Records the url used by the reuse check above on later binds.
            holder.picView.setTag(wallpaperData.thumblink);

            //重新调整图片宽高
            ViewGroup.LayoutParams params = holder.picView.getLayoutParams();
            // Image cell size comes from App rather than from a ratio in this class.
            params.width = App.getImgWidth();
            params.height = App.getImgHeight();
            holder.picView.setLayoutParams(params);

            ImageLoaderUtils.displayListImage(wallpaperData.thumblink, holder.picView);
        }
    }

    private void bindAdViewHolder(AdViewHolder holder, int position){
        // 显示图片广告
        DDLog.d(TAG, "bindAdViewHolder：position = " + position);
        FrameLayout adContainer = holder.container;

        // 大图样式的广告底部需要额外留出广告文描的高度
        if(adStyle == EAdStyle.PICBLOCK){
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = App.getImgWidth();
            // Same width as an image cell. The height adds 30 dp, converted by dip2px, to the
            // image height.
            params.height = App.getImgHeight() + CommonUtils.dip2px(30);
            holder.container.setLayoutParams(params);
        }

        // 开始显示图片广告。
        AbsNativeAd nativeAd = imageListNativeAd;
        if (nativeAd != null) {
            // The native ad fills the container for the given ad index using the activity.
            nativeAd.showNativeAd(activity, adContainer, position);
        }
    }

    /**
     * Receives true when the header switches to hot order and false when it switches back to
     * newest.
     */
    public interface OnImageSortChangedListener {
        void onSortChanged(boolean sortByHot);
    }

    /**
     * Invoked from the scroll listener installed in onAttachedToRecyclerView.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView sortView;

        TitleViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title_tv);
            sortView = (TextView) view.findViewById(R.id.sort_tv);
        }
    }

    private class VideoViewHolder extends RecyclerView.ViewHolder {
        private ImageView picView;
        private TextView titleView;
        private ImageView newIconView;

        VideoViewHolder(View view) {
            super(view);
            picView = (ImageView) view.findViewById(R.id.pic_iv);
            titleView = (TextView) view.findViewById(R.id.title_tv);
            newIconView = (ImageView) view.findViewById(R.id.new_iv);
        }
    }

    private class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        private TextView loadMoreView;

        LoadMoreViewHolder(View view) {
            super(view);
            loadMoreView = (TextView) view.findViewById(R.id.video_loadmore_tv);
        }
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView picView;
        private TextView downloadCountView;

        ImageViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title_tv);
            downloadCountView = (TextView) view.findViewById(R.id.download_count_tv);
            picView = (ImageView) view.findViewById(R.id.pic_iv);
        }
    }

    /** 广告ViewHolder */
    private class AdViewHolder extends RecyclerView.ViewHolder {
        /**
         * The container the native ad is rendered into. PICBLOCK ads also get their size set on
         * it.
         */
        private FrameLayout container;

        AdViewHolder(View view) {
            super(view);
            container = (FrameLayout) view.findViewById(R.id.ad_container_fl);
        }
    }
}
