/*
 * Adapter for a category screen that shows live wallpapers and image wallpapers in one flat list
 * on a 6-span grid. When curLiveWallpaperSize is positive, the positions run as: a title, the
 * video items, a load-more row, a second title, and then images mixed with native ads. When it is
 * zero, the list holds only images and ads. getItemCount and getItemViewType read only the two
 * size fields, which callers set through setters that do not notify, while onBindViewHolder maps
 * each position back to a list index by removing the header rows and any ads placed earlier.
 * setImageData swaps the image list and sends range notifications, and setLoadMoreStatus restyles
 * the load-more TextView captured at its last bind.
 */
package com.soldaren.wallpaper.ui.category.old;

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
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.log.DDLog;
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

/**
 * 分类界面2.0，包括动态壁纸和图片壁纸两部分内容。
 * <p>
 * 动态壁纸没有数据时：列表只包含图片壁纸和广告。
 * </p>
 * <p>
 * 动态壁纸有数据时：
 * 【0】：“视频桌面”标题
 * 【1~count】：动态壁纸内容
 * 【count+1】：加载更多
 * 【count+2】：“图片壁纸”标题
 * 【count+3~total】：图片壁纸内容和广告
 * </p>
 * 非壁纸应用中，标题、图片壁纸和广告的item会被隐藏（setVisibility(8)）。
 */
public class CategoryListV2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * 列表总列数
     */
    public static final int ITEM_SPANCOUNT = 6;
    /**
     * 每行显示动态壁纸的个数
     */
    public static final int LIVEWALLPAPER_COLUMN = 3;
    /**
     * 每行显示图片壁纸的个数
     */
    public static final int IMAGE_COLUMN = 3;

    /**
     * Status codes handled by setLoadMoreStatus; any other value is stored but leaves the view
     * unchanged, because the switch there has no default.
     */
    public static final int LOAD_MORE_STATUS_LOADING = 1;
    public static final int LOAD_MORE_STATUS_FAILED = 2;
    public static final int LOAD_MORE_STATUS_SUCCESS = 3;
    public static final int LOAD_MORE_STATUS_NOMORE = 4;
    /**
     * Starts at SUCCESS, so the first bind of the load-more row shows "查看更多" and is clickable.
     */
    private int loadMoreStatus = LOAD_MORE_STATUS_SUCCESS;
    private static final String logTag = CategoryListV2Adapter.class.getSimpleName();
    /**
     * View types returned by getItemViewType and switched on by both onCreateViewHolder and the
     * span lookup.
     */
    private static final int VIEW_TYPE_VIDEO = 1;
    private static final int VIEW_TYPE_LOAD_MORE = 2;
    private static final int VIEW_TYPE_IMAGE = 3;
    private static final int VIEW_TYPE_AD = 4;
    private static final int VIEW_TYPE_TITLE = 6;

    /**
     * TextView of the most recently bound load-more row; null until that row is first bound, and
     * written to by setLoadMoreStatus.
     */
    private TextView loadMoreView;
    /**
     * Toggled by the sort button in the second title, and used to restore the button's selected
     * state when that title is bound again.
     */
    private boolean sortByHot = false;    // 是否按热度排序，默认按最新

    private Activity activity;
    /**
     * Count of video items laid out; zero drops both titles and the load-more row. Set only by
     * setCurLiveWallpaperSize, which sends no notification.
     */
    private int curLiveWallpaperSize;
    /**
     * Count of images used in the item count; it can differ from imageList's size until
     * setImageData or setCurImageSize updates it.
     */
    private int curImageSize;
    private WallpaperList liveWallpaperList;
    private WallpaperList imageList;

    /**
     * Decides which image-area slots hold ads (isAdPos), how many ads come before a slot
     * (frontAdNum), the ad total (getAdCount), and renders each ad.
     */
    private ImageListNativeAd nativeAd;

    // 广告样式，构造时获取一次
    private EAdStyle adStyle;

    /**
     * Click and event callbacks; every use is null-checked, so an unset listener is simply
     * skipped.
     */
    private AdapterView.OnItemClickListener liveWallpaperItemClickListener;
    private View.OnClickListener liveWallpaperLoadMoreClickListener;
    private AdapterView.OnItemClickListener imageItemClickListener;
    private OnLoadMoreListener loadMoreListener;
    private OnImageSortChangedListener sortChangedListener;
    /**
     * Created in onAttachedToRecyclerView, so it is null before attachment, which is why
     * setImageData checks it.
     */
    private LoadMoreOnScrollListener scrollListener;

    /**
     * Called from the scroll listener's onLoadMore, which this adapter installs on attach.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Receives true when the sort switches to hot and false when it switches back to newest.
     */
    public interface OnImageSortChangedListener {
        void onSortChanged(boolean isSortByHot);
    }

    /**
     * The ad placement is named "分类-" plus the category name, with left end padding turned off;
     * adStyle is read once here, so span sizes and ad binding agree on one style.
     */
    public CategoryListV2Adapter(Activity activity, String categoryName, WallpaperList imageList, WallpaperList liveWallpaperList) {
        this.activity = activity;
        this.imageList = imageList;
        this.liveWallpaperList = liveWallpaperList;
        nativeAd = new ImageListNativeAd("分类-" + categoryName) {
            @Override
            protected boolean isShowLeftEndPadding() {
                return false;
            }
        };
        adStyle = nativeAd.getAdStyle();
    }

    public int getCurImageSize() {
        return curImageSize;
    }

    public int getCurLiveWallpaperSize() {
        return curLiveWallpaperSize;
    }

    @Override
    public int getItemCount() {
        // Derived from the size fields rather than the lists, so callers must keep curImageSize
        // and curLiveWallpaperSize in step with the data.
        return computeTotalCount(curImageSize);
    }

    /**
     * Example with 4 videos: 0 is a title, 1 to 4 are videos, 5 is load-more, 6 is a title, and 7
     * onward is the image area, where 7 becomes slot 0 for isAdPos.
     */
    @Override
    public int getItemViewType(int i) {
        // 2.0版本
        if (curLiveWallpaperSize > 0) {
            // 【0】和【count+2】为两个标题
            if ((i == 0) || (i == (curLiveWallpaperSize+2))) {
                return VIEW_TYPE_TITLE;
            }
            if (i < (curLiveWallpaperSize+1)) {
                return VIEW_TYPE_VIDEO; //【1~count】为动态壁纸内容
            } else if (i == (curLiveWallpaperSize+1)) {
                return VIEW_TYPE_LOAD_MORE; //【count+1】为“加载更多”
            }
        }
        // Offset of the first image-area slot: 0 with no videos, otherwise count+3 for the two
        // titles and the load-more row.
        int adjustIndex = 0;
        if (curLiveWallpaperSize > 0) {
            adjustIndex = curLiveWallpaperSize+3;
        }
        // 去掉动态壁纸部分后，按图片区域内的位置判断是否为广告
        if (nativeAd.isAdPos(i - adjustIndex, IMAGE_COLUMN)) {
            return VIEW_TYPE_AD;
        } else {
            return VIEW_TYPE_IMAGE;
        }
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Span sizes are set only for a GridLayoutManager; any other manager still gets the scroll
        // listener.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // 一个壁纸占2列，标题、“加载更多”和通条广告占一整行
            final GridLayoutManager gridLayoutManager = ((GridLayoutManager) layoutManager);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With 6 spans, a video or image takes 6/3 = 2 spans, so three fit in each
                    // row.
                    int itemType = getItemViewType(position);
                    switch (itemType) {
                        case VIEW_TYPE_VIDEO:
                            return ITEM_SPANCOUNT/LIVEWALLPAPER_COLUMN;
                        case VIEW_TYPE_IMAGE:
                            return ITEM_SPANCOUNT/IMAGE_COLUMN;
                        case VIEW_TYPE_TITLE:
                        case VIEW_TYPE_LOAD_MORE:
                            return ITEM_SPANCOUNT;  // 标题和“加载更多”各占一行
                        case VIEW_TYPE_AD:
                            if (adStyle == EAdStyle.FULLLINE) {
                                return ITEM_SPANCOUNT;  // 通条广告占一行
                            } else {
                                return ITEM_SPANCOUNT/IMAGE_COLUMN; // 非通条广告占用列数和一个壁纸的列数相同
                            }
                    }
                    // Fallback for a type not listed above: the same width as one image.
                    return ITEM_SPANCOUNT/IMAGE_COLUMN;
                }
            });
        }

        // 滚动到底部时通知loadMoreListener
        scrollListener = new LoadMoreOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Dispatches on the holder class, not the view type, and converts the adapter position
        // into each binder's own index.
        DDLog.d(logTag, "onBindViewHolder：position = " + i);
        if (viewHolder instanceof TitleViewHolder) {
            bindTitleViewHolder((TitleViewHolder) viewHolder, i);
        } else if (viewHolder instanceof VideoViewHolder) {
            // Position 0 is the first title, so video list indices start at i-1.
            bindVideoViewHolder((VideoViewHolder) viewHolder, i-1);
        } else if (viewHolder instanceof LoadMoreViewHolder) {
            // The index passed here equals curLiveWallpaperSize and is used only as a rebind tag.
            bindLoadMoreViewHolder((LoadMoreViewHolder) viewHolder, i-1);   // 动态壁纸位置从1算起，第0个是标题
        } else if (viewHolder instanceof ImageViewHolder) {
            // 加上了动态壁纸内容时位置调整
            if (curLiveWallpaperSize > 0) {
                i -= (curLiveWallpaperSize+3); //3 means two titles + more_btn
            }
            int adjustIndex = i-nativeAd.frontAdNum(i, IMAGE_COLUMN);
            bindImageViewHolder((ImageViewHolder) viewHolder, adjustIndex);
        } else if (viewHolder instanceof AdViewHolder) {
            if (curLiveWallpaperSize > 0) {
                i -= (curLiveWallpaperSize+3); //3 means two titles + more_btn
            }
            // An ad row is bound with the number of ads before its slot, which serves as its ad
            // index.
            bindAdViewHolder((AdViewHolder) viewHolder, nativeAd.frontAdNum(i, IMAGE_COLUMN));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Title, image and ad views are set GONE outside the wallpaper app, while video and
        // load-more views stay visible.
        switch (i) {
            case VIEW_TYPE_VIDEO:
                final View videoview = View.inflate(activity, R.layout.wallpaperdd_item_video_list, null);
                VideoViewHolder videoViewHolder = new VideoViewHolder(videoview);
                return videoViewHolder;
            case VIEW_TYPE_TITLE:
                final View titleView = View.inflate(activity, R.layout.wallpaperdd_item_category_v2_title, null);
                if(!BaseApplicatoin.isWallpaperApp()){
                    titleView.setVisibility(View.GONE);
                }
                return new TitleViewHolder(titleView);
            case VIEW_TYPE_LOAD_MORE:
                final View loadMoreView = View.inflate(activity, R.layout.wallpaperdd_item_category_v2_video_loadmore, null);
                LoadMoreViewHolder loadMoreViewHolder = new LoadMoreViewHolder(loadMoreView);
                return loadMoreViewHolder;
            case VIEW_TYPE_IMAGE:
                final View wallpaperView = View.inflate(activity, R.layout.wallpaperdd_item_video_list, null);
                if(!BaseApplicatoin.isWallpaperApp()){
                    wallpaperView.setVisibility(View.GONE);
                }
                return new ImageViewHolder(wallpaperView);
            case VIEW_TYPE_AD:
                final View adView = View.inflate(activity, R.layout.wallpaperdd_item_ad_container, null);
                if(!BaseApplicatoin.isWallpaperApp()){
                    adView.setVisibility(View.GONE);
                }
                return new AdViewHolder(adView);
        }
        // Fallback for an unknown type inflates a different image layout from VIEW_TYPE_IMAGE's.
        final View wallpaperView = View.inflate(activity, R.layout.wallpaperdd_item_category_v2_image_list, null);
        if(!BaseApplicatoin.isWallpaperApp()){
            wallpaperView.setVisibility(View.GONE);
        }
        return new ImageViewHolder(wallpaperView);
    }

    /**
     * Lifecycle forwarding to the native ad; the host should call onDestroy and onResume from its
     * own matching callbacks.
     */
    public void onDestroy() {
        if (nativeAd != null) {
            nativeAd.onDestroy();
        }
    }

    public void onResume() {
        if (nativeAd != null) {
            nativeAd.onResume();
        }
    }

    /**
     * Neither size setter notifies the RecyclerView; the caller must send a matching notify call.
     */
    public void setCurImageSize(int curSize) {
        curImageSize = curSize;
    }

    public void setCurLiveWallpaperSize(int curSize) {
        curLiveWallpaperSize = curSize;
    }

    // 适用于重新加载图片数据、刷新加载等操作
    public void setImageData(WallpaperList wpList) {
        if (scrollListener != null) {
            scrollListener.clearLoadingStatus(false);
        }
        int prevItemCount = getItemCount();
        // 没有动态壁纸
        if (curLiveWallpaperSize == 0) {
            // With no videos the whole list is removed and reinserted, since ad positions shift
            // with the image count.
            notifyItemRangeRemoved(0, prevItemCount);
            curImageSize = wpList.getListSize();
            imageList = wpList;
            notifyItemRangeInserted(0, getItemCount());
        } else {
            // Example: count 6, old 12 images with 2 ads gives 23 items. New 6 images with 1 ad
            // gives 16, so the 7 trailing items are removed; a longer list inserts its extra items.
            int curItemCount = computeTotalCount(wpList.getListSize());
            if (curItemCount < prevItemCount) {
                notifyItemRangeRemoved(curItemCount, prevItemCount-curItemCount);
            } else if (curItemCount > prevItemCount) {
                notifyItemRangeInserted(prevItemCount, curItemCount-prevItemCount);
            }
            curImageSize = wpList.getListSize();
            imageList = wpList;
            // Refreshes every row after the count+3 header rows, up to the new total, because
            // images and ads may have moved.
            notifyItemRangeChanged(curLiveWallpaperSize+3, curItemCount-curLiveWallpaperSize-3);    //这里的3 = 1+2
        }
    }

    public void setLoadMoreStatus(int status) {
        // Stored even when no view is bound yet; bindLoadMoreViewHolder applies it again on the
        // next bind.
        loadMoreStatus = status;

        if (loadMoreView == null) {
            return; //“加载更多”按钮尚未绑定时loadMoreView为null
        }

        switch (loadMoreStatus) {
            case LOAD_MORE_STATUS_LOADING:
                loadMoreView.setText("加载中...");
                loadMoreView.setTextColor(Color.rgb(106, 106, 106));
                // Loading and no-more rows are not clickable, so taps during a load or after the
                // end are ignored; failed and success rows accept taps.
                loadMoreView.setClickable(false);
                loadMoreView.setBackgroundResource(R.drawable.wallpaperdd_livewallpaper_more_bg_selector);
                break;
            case LOAD_MORE_STATUS_FAILED:
                loadMoreView.setText("加载数据失败");
                loadMoreView.setTextColor(Color.rgb(106, 106, 106));
                loadMoreView.setClickable(true);
                loadMoreView.setBackgroundResource(R.drawable.wallpaperdd_livewallpaper_more_bg_selector);
                break;
            case LOAD_MORE_STATUS_SUCCESS:
                loadMoreView.setText("查看更多");
                loadMoreView.setTextColor(Color.rgb(106, 106, 106));
                loadMoreView.setClickable(true);
                loadMoreView.setBackgroundResource(R.drawable.wallpaperdd_livewallpaper_more_bg_selector);
                break;
            case LOAD_MORE_STATUS_NOMORE:
                loadMoreView.setText("暂无更多内容");
                loadMoreView.setTextColor(Color.rgb(153, 153, 153));
                loadMoreView.setClickable(false);
                loadMoreView.setBackgroundColor(Color.rgb(245, 245, 249));
                break;
        }
    }

    public void setOnImageItemClickListener(AdapterView.OnItemClickListener listener) {
        imageItemClickListener = listener;
    }

    public void setOnImageSortChangedListener(OnImageSortChangedListener listener) {
        sortChangedListener = listener;
    }

    public void setOnLiveWallpaperItemClickListener(AdapterView.OnItemClickListener listener) {
        liveWallpaperItemClickListener = listener;
    }

    public void setOnLiveWallpaperLoadMoreClickListener(View.OnClickListener listener)
    {
        liveWallpaperLoadMoreClickListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    // private function
    // 总共的数量包括：从0到最后一张
    private int computeTotalCount(int imageSize) {
        // Without live wallpapers the count is imageSize plus its ad rows, with no titles or
        // load-more row added.
        if (curLiveWallpaperSize == 0) {    // 只有图片
            return imageSize + nativeAd.getAdCount(imageSize, IMAGE_COLUMN);
        } else {
            int adCount = nativeAd.getAdCount(imageSize, IMAGE_COLUMN);
            return curLiveWallpaperSize+1+imageSize+adCount+2; //2.0版本新增加两个标题
        }
    }

    /**
     * Only positions 0 and count+2 are titles; the first hides the sort button and the second
     * shows it with the stored state.
     */
    private void bindTitleViewHolder(final TitleViewHolder holder, int position) {
        if (position == 0) {
            holder.titleView.setText("视频桌面");
            holder.sortView.setVisibility(View.GONE);
        } else if (position == curLiveWallpaperSize+2) {
            holder.titleView.setText("图片壁纸");
            holder.sortView.setVisibility(View.VISIBLE);
            holder.sortView.setSelected(sortByHot);
            holder.sortView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the selected state, the label and sortByHot together, then reports the
                    // new order to the listener.
                    if (view.isSelected()) {
                        view.setSelected(false);
                        holder.sortView.setText("最新");
                        sortByHot = false;
                        if (sortChangedListener != null) {
                            sortChangedListener.onSortChanged(false);
                        }
                    } else {
                        view.setSelected(true);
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

    /**
     * The click listener is set before the type check, so rows whose data is not VideoData still
     * report clicks with their list index.
     */
    private void bindVideoViewHolder(VideoViewHolder viewHolder, final int position) {
        DDLog.d(logTag, "bindLiveWallpaperViewHolder：position = " + position);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (liveWallpaperItemClickListener != null) {
                    liveWallpaperItemClickListener.onItemClick(null, v, position, v.getId());
                }
            }
        });
        BaseData baseData = liveWallpaperList.getListData(position);
        if (!(baseData instanceof VideoData)) {
            return;
        }
        VideoData wallpaperData = (VideoData)baseData;
        viewHolder.originLogo.setVisibility(wallpaperData.original ? View.VISIBLE : View.GONE);
        // isnew is an int on VideoData, where 1 means new.
        viewHolder.newIcon.setVisibility(wallpaperData.isnew == 1 ? View.VISIBLE : View.GONE);
        viewHolder.videoLogo.setVisibility(View.VISIBLE);
        GlideImageLoader.bindImage(activity, wallpaperData.thumb_url, viewHolder.imageView, CommonUtils.getListRadius());
    }

    // 绑定动态壁纸末尾的“加载更多”按钮，同一位置已绑定过则跳过
    private void bindLoadMoreViewHolder(LoadMoreViewHolder viewHolder, final int position) {
        DDLog.d(logTag, "bindLiveWallpaperLoadMoreViewHolder：position = " + position);
        if (viewHolder.loadMoreText.getTag() != null && viewHolder.loadMoreText.getTag().equals(position)) {
            return;
        }
        // Captures this view so later setLoadMoreStatus calls restyle the row now on screen; the
        // status is then applied right away.
        loadMoreView = viewHolder.loadMoreText;
        viewHolder.loadMoreText.setTag(position);
        setLoadMoreStatus(loadMoreStatus);
        viewHolder.loadMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (liveWallpaperLoadMoreClickListener != null) {
                    liveWallpaperLoadMoreClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * The position is an index into imageList with headers and ads already removed; clicks report
     * that index.
     */
    private void bindImageViewHolder(final ImageViewHolder viewHolder, final int position) {
        DDLog.d(logTag, "bindImageViewHolder：position = " + position);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageItemClickListener != null) {
                    imageItemClickListener.onItemClick(null, v, position, v.getId());
                }
            }
        });
        BaseData baseData = imageList.getListData(position);
        if (!(baseData instanceof WallpaperData)) {
            return;
        }
        WallpaperData wallpaperData = (WallpaperData)baseData;
        viewHolder.originLogo.setVisibility(wallpaperData.original ? View.VISIBLE : View.GONE);
        // Unlike VideoData, isnew is a boolean here, and the video badge is always hidden for
        // images.
        viewHolder.newIcon.setVisibility(wallpaperData.isnew ? View.VISIBLE : View.GONE);
        viewHolder.videoLogo.setVisibility(View.GONE);
        GlideImageLoader.bindImage(activity, wallpaperData.thumblink, viewHolder.imageView, CommonUtils.getListRadius());
    }

    /**
     * The position is the ad index from frontAdNum and is passed straight to showNativeAd.
     */
    private void bindAdViewHolder(final AdViewHolder viewHolder, int position) {
        DDLog.d(logTag, "bindAdViewHolder：position = " + position);
        FrameLayout adContainer = viewHolder.adContainer;
        // For PICBLOCK ads the container matches one image: App's image width, and image height
        // plus 30dp.
        if (adStyle == EAdStyle.PICBLOCK) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // 高度为图片高度再加30dp
            params.width = App.getImgWidth();
            params.height = App.getImgHeight() + CommonUtils.dip2px(30.0f);
            viewHolder.adContainer.setLayoutParams(params);
        }

        if (nativeAd != null) {
            nativeAd.showNativeAd(activity, adContainer, position);
        }
    }

    /**
     * Holds the section title and the sort toggle from the title layout.
     */
    private static class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView sortView;

        TitleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title_tv);
            sortView = itemView.findViewById(R.id.sort_tv);
        }
    }

    /**
     * Image and video holders look up the same view ids because both types inflate
     * wallpaperdd_item_video_list.
     */
    private static class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView originLogo;
        private ImageView newIcon;
        private ImageView videoLogo;
        private ImageView imageView;

        ImageViewHolder(View itemView) {
            super(itemView);
            originLogo = itemView.findViewById(R.id.origin_logo_iv);
            newIcon = itemView.findViewById(R.id.new_iv);
            videoLogo = itemView.findViewById(R.id.video_logo_iv);
            imageView = itemView.findViewById(R.id.image_iv);
        }
    }

    private static class VideoViewHolder extends RecyclerView.ViewHolder {
        private ImageView originLogo;
        private ImageView newIcon;
        private ImageView videoLogo;
        private ImageView imageView;

        VideoViewHolder(View itemView) {
            super(itemView);
            originLogo = itemView.findViewById(R.id.origin_logo_iv);
            newIcon = itemView.findViewById(R.id.new_iv);
            videoLogo = itemView.findViewById(R.id.video_logo_iv);
            imageView = itemView.findViewById(R.id.image_iv);
        }
    }

    /**
     * Wraps the load-more TextView whose tag records the position it was last bound for.
     */
    private static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        private TextView loadMoreText;

        LoadMoreViewHolder(View itemView) {
            super(itemView);
            loadMoreText = itemView.findViewById(R.id.video_loadmore_tv);
        }
    }

    /**
     * Wraps the FrameLayout into which the native ad is rendered.
     */
    private static class AdViewHolder extends  RecyclerView.ViewHolder {
        private FrameLayout adContainer;
        AdViewHolder(View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.ad_container_fl);
        }
    }
}
