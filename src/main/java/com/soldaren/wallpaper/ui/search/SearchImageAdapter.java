/*
 * Feeds a RecyclerView grid on the search screen with a mixed list. When live-wallpaper results
 * exist, the list starts with a title row (which may also carry one recommended app), those video
 * items, a load-more row and a second title row; then come wallpaper images with native ad slots
 * mixed in, and optionally one trailing audit-finish or web-search row. The owner sets the two
 * result counts through setCurImageSize and setCurLiveWallpaperSize, and getItemCount,
 * getItemViewType and onBindViewHolder all work out positions from those counts plus adFeed, so
 * the counts must be current before the list is refreshed. onAttachedToRecyclerView installs span
 * sizes for a six-span grid and a scroll listener that asks the owner for more data. Clicks go to
 * listeners the owner registers through the setters, and onResume and onDestroy pass lifecycle on
 * to the ad feed.
 */
package com.soldaren.wallpaper.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.ad.EAdStyle;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.view.recycler.LoadMoreOnScrollListener;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.nativead.ListNativeAd;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.SearchWallpaperList;
import com.soldaren.wallpaper.model.AppData2;
import com.soldaren.wallpaper.model.AppRecommendData;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.webview.BdImgActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.InstallPackageManager;
import com.soldaren.wallpaper.utils.MarketInstallUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Also listens for package installs, so the recommended-app block in the first title row can hide
 * itself once that app is installed.
 */
public class SearchImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements InstallPackageManager.OnPackageAddedListener {

    private static final String LOG_TAG = "SearchImageAdapter";
    /**
     * Each view type is returned by getItemViewType and mapped to exactly one holder class in
     * onCreateViewHolder; the default branches there fall back to the image layout.
     */
    private static final int VIEW_TYPE_VIDEO = 1;
    private static final int VIEW_TYPE_VIDEO_LOADMORE = 2;
    private static final int VIEW_TYPE_IMAGE = 3;
    private static final int VIEW_TYPE_AD = 4;
    private static final int VIEW_TYPE_BAIDU_SEARCH = 5;
    private static final int VIEW_TYPE_TITLE = 6;
    private final static int VIEW_TYPE_AUDIT = 7;

    // 视频宽高比
    private static final float VIDEO_ASPECT_RATIO = 0.745833333f;
    // 图片宽高比，注意，是图片，而不是壁纸，调整图片的显示区域，就能让壁纸适应屏幕尺寸
    private static final float IMAGE_ASPECT_RATIO = 0.74722224f;

    /**
     * Column counts are turned into span sizes against SEARCH_SPANCOUNT: 6 / 2 = 3 spans gives two
     * images per row, and 6 / 3 = 2 spans gives three videos per row.
     */
    public static final int IMAGE_COLUMN = 2;
    public static final int LIVEWALLPAPER_COLUMN = 3;
    public static final int SEARCH_SPANCOUNT = 6;

    /**
     * Passed to setLoadMoreStatus to pick the text, colour, background and clickability of the
     * live-wallpaper load-more row.
     */
    public static final int LOAD_MORE_STATUS_LOADING = 1;
    public static final int LOAD_MORE_STATUS_FAILED = 2;
    public static final int LOAD_MORE_STATUS_SUCCESS = 3;
    public static final int LOAD_MORE_STATUS_NOMORE = 4;

    /**
     * Kept even while no load-more view is bound, so bindLoadMoreViewHolder can apply the latest
     * status when the row is later bound.
     */
    private int loadMoreStatus = LOAD_MORE_STATUS_SUCCESS;

    /**
     * Click callbacks receive a null AdapterView, the index into the matching data list (not the
     * adapter position), and the clicked view's id.
     */
    private AdapterView.OnItemClickListener imageItemClickListener;
    private AdapterView.OnItemClickListener liveWallpaperItemClickListener;
    private AdapterView.OnItemLongClickListener imageItemLongClickListener;
    private View.OnClickListener liveWallpaperLoadMoreClickListener;
    private OnLoadMoreListener loadMoreListener;
    private OnResourceAuditFinishListener resourceAuditFinishListener;

    /**
     * Both lists are read by index: wallpaperList for image rows and for its keyword and
     * retrieving/has-more state, liveWallpaperList for video rows.
     */
    private SearchWallpaperList wallpaperList;
    private SearchWallpaperList liveWallpaperList;

    /**
     * The load-more TextView most recently bound; setLoadMoreStatus updates it directly without
     * rebinding.
     */
    private TextView loadMoreView;
    /**
     * Set from outside and not taken from the lists; every position calculation in the adapter
     * relies on these two counts.
     */
    private int liveWallpaperSize;
    private int imageSize;
    /**
     * Fixed by the constructor; turns on numbered image titles, long-click, three images per row,
     * the audit-finish row and a no-op ad feed.
     */
    private boolean showResourceAudit;
    /**
     * When set, and the audit row is off, the last position becomes the web-search row.
     */
    private boolean showBaiduSearch;


    /**
     * The recommended app is cached across binds so refreshes don't pick a new one;
     * recommendButton is the layout that onPackageAdded hides.
     */
    private View recommendButton = null;
    private AppData2 recommendApp = null;


    private Activity activity;
    /**
     * adFeed decides how many ad slots there are and where they go; adStyle, read once in the
     * constructor, decides whether an ad takes a full row or one image cell.
     */
    private ListNativeAd adFeed;
    private EAdStyle adStyle;

    /**
     * In audit mode the ad feed is built with isShowAd overridden to return false; in both
     * branches the ad style is read from the feed.
     */
    public SearchImageAdapter(Activity activity, SearchWallpaperList wallpaperList, SearchWallpaperList liveWallpaperList, boolean showResourceAudit) {
        this.activity = activity;
        this.wallpaperList = wallpaperList;
        this.liveWallpaperList = liveWallpaperList;
        this.showResourceAudit = showResourceAudit;
        if (showResourceAudit) {
            adFeed = new ListNativeAd("搜索") {
                @Override
                public boolean isShowAd() {
                    // 开启整理模式时，混排广告需要过滤
                    return false;
                }
            };
            adStyle = adFeed.getAdStyle();
        } else {
            adFeed = new ListNativeAd("搜索");
            // 根据广告配置是否使用信息流广告
            adStyle = adFeed.getAdStyle();
        }
    }

    public int getCurImageSize() {
        return imageSize;
    }

    public int getCurLiveWallpaperSize() {
        return liveWallpaperSize;
    }

    /**
     * Without live wallpapers only images, ads and one optional trailing row are counted. With
     * them the fixed extras are the first title, the load-more row and the image title. For
     * example 6 live wallpapers, 10 images, 2 ads and no extra row gives 1 + 6 + 1 + 10 + 2 + 1 =
     * 21 items. Only one extra item is added even when both showResourceAudit and showBaiduSearch
     * are set.
     */
    @Override
    public int getItemCount() {
        if (liveWallpaperSize == 0) {
            int maxAds = adFeed.getAdCount(imageSize, 2);
            if(showResourceAudit || showBaiduSearch) {
                // 开启整理模式或显示百度搜索，则最后多 1 个 item
                return imageSize + maxAds + 1;
            } else {
                return imageSize + maxAds;
            }
        }else {
            int maxAds = adFeed.getAdCount(imageSize, 2);
            if (!showResourceAudit && !showBaiduSearch) {
                // 不显示资源整理模式和百度搜索时，不需要额外的按钮项
                return (1 + liveWallpaperSize + 1 + imageSize + maxAds + 1);
            } else {
                return (1 + liveWallpaperSize + 1 + imageSize + maxAds + 1 + 1);
            }
        }
    }

    /**
     * Worked layout with liveWallpaperSize = 6: position 0 is a title, 1 to 6 are videos, 7 is
     * load-more, 8 is the image title, and from 9 onward the offset 9 is subtracted before asking
     * adFeed whether the slot is an ad.
     */
    @Override
    public int getItemViewType(int position) {

        // 动态壁纸的标题位置为0
        // 图片标题位置为 liveWallpaperSize+2
        // 图片项目位置从 liveWallpaperSize+3 开始
        // positionCountOffset = liveWallpaperSize+3，
        // 图片项目位置-positionCountOffset = item在图片列表到位置
        int positionCountOffset = liveWallpaperSize>0? (liveWallpaperSize+3) : 0;

        // 仅当liveWallpaperSize>0，即有动态壁纸项时，才有如下两项，为0，即无动态壁纸项时，不需要如下两项
        if (liveWallpaperSize > 0) {
            // item 为0，或者为 图片标题条目位置时，为标题条目（上面是动态壁纸列表+more，下面是图片壁纸列表）
            if(position == 0 || position == (liveWallpaperSize + 2)) {
                return VIEW_TYPE_TITLE;
            }else if (position < (liveWallpaperSize+1)) {
                return VIEW_TYPE_VIDEO;
            } else if (position == (liveWallpaperSize+1)) {
                return VIEW_TYPE_VIDEO_LOADMORE;
            }
        }

        // 如果显示 资源整理模式 按钮，则最后一个item为资源整理完成按钮
        // getItemCount已经计算过，有 资源整理模式，则 item 数量需要加 1
        if (showResourceAudit && position == (getItemCount() - 1)) {
            return VIEW_TYPE_AUDIT;
        }
        // When both flags are set the audit check above wins, so the web-search row is never shown
        // at the same time.
        if (showBaiduSearch && position == (getItemCount() - 1)) {
            return VIEW_TYPE_BAIDU_SEARCH;
        }

        // Any position not matched above is either an ad or an image, depending on adFeed's answer
        // for the position counted from the start of the image section.
        if (adFeed.isAdPos(position - positionCountOffset, 2)) {
            return VIEW_TYPE_AD;
        } else {
            return VIEW_TYPE_IMAGE;
        }
    }

    public boolean isShowResourceAudit() {
        return showResourceAudit;
    }

    public boolean isShowBaiduSearch() {
        return showBaiduSearch;
    }

    /**
     * Holds a live-wallpaper thumbnail, its title and a new badge that is shown when the item's
     * isnew equals 1.
     */
    private class VideoViewHolder2 extends RecyclerView.ViewHolder {
        private ImageView picIv;
        private TextView titleTv;
        private ImageView newIv;

        VideoViewHolder2(View view) {
            super(view);
            picIv = (ImageView) view.findViewById(R.id.pic_iv);
            titleTv = (TextView) view.findViewById(R.id.title_tv);
            newIv = (ImageView) view.findViewById(R.id.new_iv);
        }
    }

    /**
     * Single row under the videos; its TextView is also stored in loadMoreView when bound.
     */
    private class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        private TextView loadMoreTv;

        LoadMoreViewHolder(View view) {
            super(view);
            loadMoreTv = (TextView) view.findViewById(R.id.video_loadmore_tv);
        }
    }

    /**
     * Image cell; the thumbnail is sized from App.getImgWidth and App.getImgHeight when bound.
     */
    private class ImageViewHolder2 extends RecyclerView.ViewHolder {
        private TextView titleTv;
        private TextView downloadCountTv;
        private ImageView picIv;

        ImageViewHolder2(View view) {
            super(view);
            titleTv = (TextView) view.findViewById(R.id.title_tv);
            downloadCountTv = (TextView) view.findViewById(R.id.download_count_tv);
            picIv = (ImageView) view.findViewById(R.id.pic_iv);
        }
    }

    private class AdViewHolder2 extends RecyclerView.ViewHolder {
        private FrameLayout adContainer;

        AdViewHolder2(View view) {
            super(view);
            adContainer = (FrameLayout) view.findViewById(R.id.ad_container_fl);
        }
    }

    /**
     * Trailing row with a no-results prompt and a button that opens the keyword search in
     * BdImgActivity.
     */
    private class BaiduSearchViewHolder extends RecyclerView.ViewHolder{
        private View noResultPrompt;
        private Button bdSearchButton;

        BaiduSearchViewHolder(View view) {
            super(view);
            noResultPrompt = view.findViewById(R.id.no_search_result_prompt);
            bdSearchButton = (Button) view.findViewById(R.id.bdimg_search_button);
        }
    }

    private class ResourceAuditViewHolder extends RecyclerView.ViewHolder {
        private Button auditFinishButton;

        ResourceAuditViewHolder(View view) {
            super(view);
            auditFinishButton = view.findViewById(R.id.resource_audit_finish_btn);
        }
    }

    /**
     * Used for both title rows; only the row at position 0 can show the recommended-app block, and
     * the image title always hides it.
     */
    private class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleTv;
        private RelativeLayout appRecommendLayout;
        private ImageView adImage; // 应用图标
        private TextView adTitle; // 应用名
        private TextView adDescription; // 应用简介
        private ImageView adCloseIv; // 广告关闭
        private TextView adInstallTv; // 广告安装按钮


        TitleViewHolder(View view) {
            super(view);
            titleTv = (TextView) view.findViewById(R.id.title_tv);
            appRecommendLayout = (RelativeLayout) view.findViewById(R.id.app_recommend_rl);
            adImage = (ImageView) view.findViewById(R.id.ad_image);
            adTitle = (TextView) view.findViewById(R.id.ad_title);
            adDescription = (TextView) view.findViewById(R.id.ad_description);
            adCloseIv = (ImageView) view.findViewById(R.id.ad_close_iv);
            adInstallTv = (TextView) view.findViewById(R.id.ad_install_tv);
        }
    }

    /**
     * The span lookup is only installed when the layout manager is a GridLayoutManager, but the
     * load-more scroll listener is added for any layout manager.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if(layoutManager instanceof GridLayoutManager){
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Starts at a full row; each case then sets its own width out of the six
                    // spans.
                    int spanSize = SEARCH_SPANCOUNT;
                    switch (getItemViewType(position)) {
                        case VIEW_TYPE_VIDEO:
                            spanSize = SEARCH_SPANCOUNT / LIVEWALLPAPER_COLUMN;
                            break;
                        case VIEW_TYPE_VIDEO_LOADMORE:
                            spanSize = SEARCH_SPANCOUNT;
                            break;
                        case VIEW_TYPE_IMAGE:
                            if (showResourceAudit) {
                                // Audit mode fits three images per row (2 spans each) instead of
                                // two.
                                spanSize = SEARCH_SPANCOUNT / 3;
                            } else {
                                spanSize = SEARCH_SPANCOUNT / IMAGE_COLUMN;
                            }
                            break;
                        case VIEW_TYPE_AD:
                            // A full-line ad fills a whole row; any other style takes the same
                            // width as an image cell so the grid stays aligned.
                            if (adStyle == EAdStyle.FULLLINE) {
                                spanSize = SEARCH_SPANCOUNT;
                            } else {
                                if (showResourceAudit) {
                                    spanSize = SEARCH_SPANCOUNT / 3;
                                } else {
                                    spanSize = SEARCH_SPANCOUNT / IMAGE_COLUMN;
                                }
                            }
                            break;
                        case VIEW_TYPE_TITLE:
                        case VIEW_TYPE_AUDIT:
                        case VIEW_TYPE_BAIDU_SEARCH:
                            spanSize = SEARCH_SPANCOUNT;
                            break;
                        default:
                            spanSize = SEARCH_SPANCOUNT / IMAGE_COLUMN;
                            break;
                    }

                    return spanSize;
                }
            });
        }
        // Forwards to the owner's loadMore callback; if no listener is set, scrolling to the end
        // does nothing.
        recyclerView.addOnScrollListener(new LoadMoreOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                if (loadMoreListener != null) {
                    loadMoreListener.loadMore();
                }
            }
        });
    }

    /**
     * Each type gets its own layout. In a non-wallpaper app, the image, ad, title and search rows
     * are inflated with GONE visibility so they take no space.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case VIEW_TYPE_VIDEO:
                return new VideoViewHolder2(View.inflate(activity, R.layout.wallpaperdd_item_search_video_list, null));
            case VIEW_TYPE_VIDEO_LOADMORE:
                return new LoadMoreViewHolder(View.inflate(activity, R.layout.wallpaperdd_item_search_video_loadmore, null));
            case VIEW_TYPE_IMAGE:
                View imageView = View.inflate(activity, R.layout.wallpaperdd_item_search_image_list, null);
                // 非壁纸应用中屏蔽该项
                if (!BaseApplication.isWallpaperApp()) {
                    imageView.setVisibility(View.GONE);
                }
                return new ImageViewHolder2(imageView);
            case VIEW_TYPE_AD:
                View adView = View.inflate(activity, R.layout.wallpaperdd_item_ad_container, null);
                // 非壁纸应用中屏蔽该项
                if (!BaseApplication.isWallpaperApp()) {
                    adView.setVisibility(View.GONE);
                }
                return new AdViewHolder2(adView);
            case VIEW_TYPE_AUDIT:
                return new ResourceAuditViewHolder(View.inflate(activity, R.layout.wallpaperdd_item_resource_audit, null));
            case VIEW_TYPE_TITLE:
                View titleView = View.inflate(activity, R.layout.wallpaperdd_item_search_title, null);
                // 非壁纸应用中屏蔽该项
                if (!BaseApplication.isWallpaperApp()) {
                    titleView.setVisibility(View.GONE);
                }
                return new TitleViewHolder(titleView);
            case VIEW_TYPE_BAIDU_SEARCH:
                View bdSearchView = View.inflate(activity, R.layout.wallpaperdd_bdimg_search_button, null);
                // 非壁纸应用中屏蔽该项
                if (!BaseApplication.isWallpaperApp()) {
                    bdSearchView.setVisibility(View.GONE);
                }
                return new BaiduSearchViewHolder(bdSearchView);
            default:
                // 默认为图片
                View defaultView = View.inflate(activity, R.layout.wallpaperdd_item_search_image_list, null);
                // 非壁纸应用中屏蔽该项
                if (!BaseApplication.isWallpaperApp()) {
                    defaultView.setVisibility(View.GONE);
                }
                return new ImageViewHolder2(defaultView);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class, not view type; each branch converts the adapter position
        // into an index for its own data source.
        DDLog.d(LOG_TAG, "onBindViewHolder：position = " + position);
        if (holder instanceof TitleViewHolder) {
            bindTitleViewHolder((TitleViewHolder)holder, position);
        } else if (holder instanceof VideoViewHolder2) {
            // Videos start at adapter position 1 because position 0 is the first title, so
            // position 1 binds list index 0.
            bindVideoViewHolder((VideoViewHolder2) holder, position - 1);
        } else if (holder instanceof LoadMoreViewHolder) {
            // The load-more row sits at liveWallpaperSize + 1, so the index passed on equals
            // liveWallpaperSize and is used only as a tag.
            bindLoadMoreViewHolder((LoadMoreViewHolder) holder, position - 1);
        } else if (holder instanceof ImageViewHolder2) {
            // Example with 6 live wallpapers: position 9 minus 6, 1 and 2 gives 0; whatever
            // frontAdNum returns for that index is then subtracted so the index points into
            // wallpaperList instead of counting ad cells.
            int newPosition = position;
            if(liveWallpaperSize>0) {
                newPosition = newPosition - liveWallpaperSize - 1 - 2;
            }

            int adNum = adFeed.frontAdNum(newPosition, 2);
            newPosition -= adNum;
            bindImageViewHolder((ImageViewHolder2) holder, newPosition);
        } else if(holder instanceof AdViewHolder2) {
            int newPosition = position;
            if(liveWallpaperSize>0) {
                newPosition = newPosition - liveWallpaperSize - 1 - 2; // 2= title view
            }
            // For an ad cell the value from frontAdNum is used as the ad index handed to
            // adFeed.convert, rather than as an image index.
            int adPosition = adFeed.frontAdNum(newPosition, 2);
            bindAdViewHolder((AdViewHolder2) holder, adPosition);
        } else if(holder instanceof ResourceAuditViewHolder) {
            bindResourceAuditViewHolder((ResourceAuditViewHolder)holder);
        } else if(holder instanceof BaiduSearchViewHolder) {
            bindBaiduSearchViewHolder((BaiduSearchViewHolder)holder);
        }
    }

    /**
     * For the picture-block style the container is sized like an image cell plus 30dp of height
     * for the text below the picture; other styles keep the layout's own size before the feed
     * fills the container.
     */
    private void bindAdViewHolder(AdViewHolder2 holder, int position) {
        DDLog.d(LOG_TAG, "bindAdViewHolder：position = " + position);
        FrameLayout adContainer = holder.adContainer;
        if (adStyle == EAdStyle.PICBLOCK) {
            // 当列表显示图文广告（图片下有文字说明）时，一列一张
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            int imgWidth = App.getImgWidth();
            int imgHeight = App.getImgHeight() + CommonUtils.dip2px(30.0f);
            params.width = imgWidth;
            params.height = imgHeight;

            holder.adContainer.setLayoutParams(params);
        }
        if (adFeed != null) {
            adFeed.convert(activity, adContainer, position);
        }
    }

    /**
     * The row always occupies the last position but stays GONE until wallpaperList has finished
     * retrieving and has no more data, so the search offer appears only after the results are
     * exhausted.
     */
    private void bindBaiduSearchViewHolder(BaiduSearchViewHolder holder) {
        DDLog.d(LOG_TAG,"bindBaiduSearchViewHolder：");
        if (!wallpaperList.isRetrieving() && !wallpaperList.hasMoreData()) {
            holder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.setBackgroundResource(R.color.wallpaperdd_white);
            // The no-results prompt depends only on imageSize, so the owner must keep that count
            // current for it to be right.
            if(imageSize == 0) {
                // 如果图片列表无项，同时显示没有搜索结果
                holder.noResultPrompt.setVisibility(View.VISIBLE);
            } else {
                // 同时在 viewhodler 中也控制无搜索结果
                holder.noResultPrompt.setVisibility(View.GONE);
            }
            holder.bdSearchButton.setOnClickListener(v -> openBaiduSearch(v));
        } else {
            holder.itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Position 0 builds the live-wallpaper title and may show one recommended app from the server
     * config; position liveWallpaperSize + 2 is the image title and always hides the
     * recommendation.
     */
    private void bindTitleViewHolder(TitleViewHolder holder, int position) {
        if (position == 0) {
            holder.titleTv.setText("视频桌面");
            // The config is read as JSON, with "{}" passed as the fallback text, and parsed into
            // AppRecommendData; an enable value of 0 hides the block.
            AppRecommendData config = GsonUtils.jsonToBean(ConvertUtils.convertToString(ServerConfig.getInstance().getConfig("app_recomm_search"), "{}"), AppRecommendData.class);
            if(config.getEnable() == 0) {
                holder.appRecommendLayout.setVisibility(View.GONE);
            } else {
                List<AppData2> list = config.getList();
                if ((list == null) || (list.size() == 0)) { // 后台配置了开，但没有配置数据
                    holder.appRecommendLayout.setVisibility(View.GONE);
                } else {
                    // Only entries with description, icon, name, package and a positive weight
                    // that are not yet installed are candidates, and their weights are summed for
                    // the draw below.
                    List<AppData2> noInstallList = new ArrayList<>();
                    double totalWeight = 0;
                    for(AppData2 app: list){
                        if(app != null && app.getDesp() != null
                                && app.getIcon() != null && app.getName() != null
                                && app.getPkg() != null && app.getWeight() > 0) {
                            if(!CommonUtils.isAppInstalled(app.getPkg())) {
                                noInstallList.add(app);
                                totalWeight += app.getWeight();
                            }
                        }
                    }
                    if(noInstallList.size() == 0) {
                        // 没有应用或者所有应用均已安装，则不显示
                        holder.appRecommendLayout.setVisibility(View.GONE);
                    } else {
                        // 依据权重随机选择应用
                        if (recommendApp == null || CommonUtils.isAppInstalled(recommendApp.getPkg())) {
                            // Weighted draw: with weights 1 and 3 the total is 4; if rand is 2.5
                            // it drops to 1.5 after the first app and to -1.5 after the second, so
                            // the second app is picked, which happens with chance 3 in 4.
                            double rand = Math.random() * totalWeight;
                            AppData2 selectedApp = null;
                            for (AppData2 app : noInstallList) {
                                rand -= app.getWeight();
                                if (rand <= 0) {
                                    selectedApp = app;
                                    break;
                                }
                            }
                            // The fallback only matters when rounding leaves rand slightly above
                            // zero after the last subtraction; it then takes the last candidate.
                            if (selectedApp == null) {
                                // 只有由于浮点类型计算不精确可能出现selectedApp为null的情况，此时直接去最后一个app即可
                                selectedApp = noInstallList.get(noInstallList.size() - 1);
                            }
                            // 缓存随机结果，避免刷新导致随机跳动
                            recommendApp = selectedApp;
                        }

                        // Registering only when not already registered keeps repeated binds from
                        // adding the same listener twice; onPackageAdded and onDestroy remove it.
                        recommendButton = holder.appRecommendLayout;
                        if(!InstallPackageManager.getInstance().hasPackageAddedListener(this)) {
                            InstallPackageManager.getInstance().addPackageAddedListener(this);
                        }
                        holder.appRecommendLayout.setVisibility(View.VISIBLE);
                        GlideImageLoader.bindImage(activity, recommendApp.getIcon(), holder.adImage);
                        holder.adTitle.setText(recommendApp.getName());
                        holder.adDescription.setText(recommendApp.getDesp());
                        // The close icon is always hidden, so this block cannot be dismissed by
                        // the user; it goes away only once the app is installed.
                        holder.adCloseIv.setVisibility(View.GONE);
                        holder.adInstallTv.setOnClickListener(v -> onRecommendAppClick(v));
                    }
                }
            }
        } else if (position == (liveWallpaperSize + 2)) {
            // In audit mode the image title also shows the total image count from imageSize.
            if (showResourceAudit) {
                holder.titleTv.setText("图片壁纸（共" + imageSize + "张）");
            } else {
                holder.titleTv.setText("图片壁纸");
            }
            holder.appRecommendLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Listeners are set before the data and tag checks, so a recycled holder always reports the
     * index of its current item even when the picture itself is not reloaded.
     */
    private void bindImageViewHolder(ImageViewHolder2 holder, final int position) {
        DDLog.d(LOG_TAG, "bindImageViewHolder：position = " + position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != imageItemClickListener) {
                    imageItemClickListener.onItemClick(null, v, position, v.getId());
                }
            }
        });
        // 开启整理模式时才需要长按删除
        if(showResourceAudit) {
            // The long-click listener is attached only in audit mode; it consumes the event only
            // when an owner listener is set.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (null != imageItemLongClickListener) {
                        imageItemLongClickListener.onItemLongClick(null, v, position, v.getId());
                        return true;
                    }
                    return false;
                }
            });
        }

        // Rows whose data is missing or not a WallpaperData are left with whatever they showed
        // last, apart from the new click listeners.
        BaseData baseData = wallpaperList.getListData(position);
        if (!(baseData instanceof WallpaperData)) return;

        WallpaperData data = (WallpaperData) baseData;
        if (null != holder.titleTv) {
            if (showResourceAudit) {
                // Audit mode numbers titles from 1, so list index 0 shows as "1：" followed by the
                // name.
                holder.titleTv.setText(position + 1 + "：" + data.getName());
            } else {
                holder.titleTv.setText(data.getName());
            }
        }

        // The download count is formatted by ConvertUtils.convertToWCount before it is shown.
        holder.downloadCountTv.setText(ConvertUtils.convertToWCount(data.downnum));

        if (data.thumblink == (String) holder.picIv.getTag()) {
            return;
        }
        else {
            // The thumbnail link is stored as the tag so the next bind can skip resizing and
            // reloading when the same picture is already shown.
            holder.picIv.setTag(data.thumblink);

            // The view is resized to the app-wide image cell size before Glide loads into it.
            ViewGroup.LayoutParams lp = holder.picIv.getLayoutParams();
            lp.width = App.getImgWidth();
            lp.height = App.getImgHeight();
            holder.picIv.setLayoutParams(lp);
            GlideImageLoader.bindImage(activity, data.thumblink, holder.picIv);
        }
    }

    /**
     * Binding also makes this TextView the target of later setLoadMoreStatus calls and applies the
     * stored status right away.
     */
    private void bindLoadMoreViewHolder(LoadMoreViewHolder holder, int position) {
        DDLog.d(LOG_TAG, "bindLiveWallpaperLoadMoreViewHolder：position = " + position);
        // 如果ViewHolder已经设置过了，就不重复设置了
        if ((holder.loadMoreTv.getTag() != null) && (holder.loadMoreTv.getTag().equals(position))) {
            return;
        }

        // The returned-early path above leaves loadMoreView as it was; it is replaced only when a
        // holder is bound for a different position.
        loadMoreView = holder.loadMoreTv;
        holder.loadMoreTv.setTag(position);
        setLoadMoreStatus(loadMoreStatus);
        // The click is ignored by the view itself while the status is NOMORE or LOADING, because
        // setLoadMoreStatus makes it not clickable.
        holder.loadMoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != liveWallpaperLoadMoreClickListener) {
                    liveWallpaperLoadMoreClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * Like the web-search row, the audit-finish button stays hidden while wallpapers are still
     * loading or more pages remain.
     */
    private void bindResourceAuditViewHolder(ResourceAuditViewHolder holder) {
        if(!wallpaperList.isRetrieving() && !wallpaperList.hasMoreData()) { // 没有更多壁纸时，才显示按钮
            // 把隐藏部件显示出来
            holder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.setBackgroundResource(R.color.wallpaperdd_white);
            holder.auditFinishButton.setOnClickListener(v -> onResourceAuditFinishClick(v));
        } else {
            // 还有更多数据时，将资源整理完成按钮隐藏
            holder.itemView.setVisibility(View.GONE);
        }
    }

    /**
     * The click listener is refreshed before the tag check so a reused cell reports its new index
     * even when the same thumbnail is kept.
     */
    private void bindVideoViewHolder(VideoViewHolder2 holder, final int position) {
        DDLog.d(LOG_TAG, "bindLiveWallpaperViewHolder：position = " + position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != liveWallpaperItemClickListener) {
                    liveWallpaperItemClickListener.onItemClick(null, v, position, v.getId());
                }
            }
        });
        // The index comes from onBindViewHolder as position - 1, matching the list because videos
        // start right after the first title.
        BaseData baseData = liveWallpaperList.getListData(position);
        if (!(baseData instanceof VideoData)) return;

        VideoData data = (VideoData) baseData;
        // An equal thumb_url tag means this cell already shows that video, so the title, badge,
        // size and image are not set again.
        if (holder.picIv.getTag() != null && holder.picIv.getTag().equals(data.thumb_url)) {
            DDLog.d(LOG_TAG, "相同的tag position = " + position);
            return;
        }
        else {
            holder.picIv.setTag(data.thumb_url);

            holder.titleTv.setText(data.getName());
            holder.newIv.setVisibility(data.isnew == 1 ? View.VISIBLE: View.GONE);

            ViewGroup.LayoutParams lp = holder.picIv.getLayoutParams();
            // Width is a third of the screen and height is width divided by the video aspect
            // ratio: on a 1080px screen, 360 / 0.745833 is about 482.7, so the height is 482 after
            // truncation.
            lp.width = ScreenUtils.getScreenWidth() / LIVEWALLPAPER_COLUMN;
            lp.height = (int) (lp.width / VIDEO_ASPECT_RATIO);
            holder.picIv.setLayoutParams(lp);

            GlideImageLoader.bindImage(activity, data.thumb_url, holder.picIv);
        }
    }

    /**
     * Unregisters the package listener and releases the ad feed; after this the adapter should not
     * be bound again.
     */
    public void onDestroy() {
        InstallPackageManager.getInstance().removePackageAddedListener(this);
        if(adFeed != null) {
            adFeed.onDestroy();
        }
    }

    /**
     * Forwards the resume event to the ad feed only; nothing is rebound here.
     */
    public void onResume() {
        if (adFeed != null) {
            adFeed.onResume();
        }
    }

    /**
     * Only stores the count; the owner must still notify the adapter, since item count and every
     * position mapping depend on it.
     */
    public void setCurImageSize(int curImageSize) {
        this.imageSize = curImageSize;
    }

    public void setCurLiveWallpaperSize(int curLiveWallpaperSize) {
        this.liveWallpaperSize = curLiveWallpaperSize;
    }

    /**
     * The status is saved first so a load-more row bound later still reflects it; with no bound
     * view the call ends there.
     */
    public void setLoadMoreStatus(int loadMoreStatus) {
        this.loadMoreStatus = loadMoreStatus;

        if (loadMoreView == null) return;

        switch (loadMoreStatus) {
            // No more data: grey text, flat background and not clickable.
            case LOAD_MORE_STATUS_NOMORE:
                loadMoreView.setText("暂无更多内容");
                loadMoreView.setTextColor(Color.rgb(0x99, 0x99, 0x99));
                loadMoreView.setClickable(false);
                loadMoreView.setBackgroundColor(Color.rgb(0xf5, 0xf5, 0xf9));
                break;
            // While loading the row is not clickable, so repeated taps cannot start another
            // request.
            case LOAD_MORE_STATUS_LOADING:
                loadMoreView.setText("加载中...");
                loadMoreView.setTextColor(Color.rgb(0x6a, 0x6a, 0x6a));
                loadMoreView.setClickable(false);
                loadMoreView.setBackgroundResource(R.drawable.wallpaperdd_livewallpaper_more_bg_selector);
                break;
            // A failed load stays clickable so the user can retry through the load-more click
            // listener.
            case LOAD_MORE_STATUS_FAILED:
                loadMoreView.setText("加载数据失败");
                loadMoreView.setTextColor(Color.rgb(0x6a, 0x6a, 0x6a));
                loadMoreView.setClickable(true);
                loadMoreView.setBackgroundResource(R.drawable.wallpaperdd_livewallpaper_more_bg_selector);
                break;
            // Success returns the row to its default clickable state.
            case LOAD_MORE_STATUS_SUCCESS:
                loadMoreView.setText("查看更多");
                loadMoreView.setTextColor(Color.rgb(0x6a, 0x6a, 0x6a));
                loadMoreView.setClickable(true);
                loadMoreView.setBackgroundResource(R.drawable.wallpaperdd_livewallpaper_more_bg_selector);
                break;

        }
    }

    public void setOnImageItemClickListener(AdapterView.OnItemClickListener listener) {
        imageItemClickListener = listener;
    }

    public void setOnImageItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        imageItemLongClickListener = listener;
    }

    public void setOnLiveWallpaperItemClickListener(AdapterView.OnItemClickListener listener) {
        liveWallpaperItemClickListener = listener;
    }

    public void setOnLiveWallpaperLoadMoreClickListener(View.OnClickListener listener) {
        liveWallpaperLoadMoreClickListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setOnResourceAuditFinishClickListener(OnResourceAuditFinishListener listener) {
        resourceAuditFinishListener = listener;
    }

    /**
     * Like the size setters, changing this alters getItemCount, so the owner must refresh the
     * adapter afterwards.
     */
    public void setShowBaiduSearch(boolean showBaiduSearch) {
        this.showBaiduSearch = showBaiduSearch;
    }

    /**
     * Runs only when the bdimg_search_url config value is non-empty; that value is used as a
     * String.format pattern with the URL-encoded keyword as its argument.
     */
    private void openBaiduSearch(View v) {
        String searchURLCfg = StatisticsHelper.getConfigParams(activity, "bdimg_search_url");
        if (searchURLCfg != null && searchURLCfg.length() > 0) {
            String searchKeyword = wallpaperList.getKeyword();
            // A keyword that lacks the word 壁纸 gets " 壁纸" appended, so "猫" becomes "猫 壁纸" before
            // encoding; the unmodified keyword is what gets logged and passed to the activity.
            if (!wallpaperList.getKeyword().contains("壁纸")) {
                searchKeyword += " 壁纸"; // 对搜索关键字中没包含壁纸的，自动加上
            }
            String searchURL = String.format(searchURLCfg, URLEncoder.encode(searchKeyword));
            DDLog.d(LOG_TAG, "searchURL = " + searchURL);

            // The search is reported to the data manager without a callback, then BdImgActivity
            // opens with the built URL and the original keyword.
            AppDepend.Ins.provideDataManager().logBdsearch(wallpaperList.getKeyword()).enqueue(null);
            Intent intent = new Intent(activity, BdImgActivity.class);
            intent.putExtra("url", searchURL);
            intent.putExtra("keyword", wallpaperList.getKeyword());
            activity.startActivity(intent);
            return;
        }

    }

    /**
     * Fast repeated clicks are dropped, and the click is reported through UmengEvent before any
     * install is attempted.
     */
    private void onRecommendAppClick(View v) {
        if(CommonUtils.isFastClick()) return;
        if (recommendApp == null) return;
        UmengEvent.logSearchResultRecommendAppClick(recommendApp.getId(), recommendApp.getName());
        // If marketDownAndInstall returns true nothing else is done; otherwise the app is
        // downloaded directly from its url, and a later install is caught by onPackageAdded.
        if(MarketInstallUtils.marketDownAndInstall(recommendApp.getPkg(), recommendApp.getMarket())) {
            // 已通过应用市场下载安装
        } else { // 没有market，则下载app，下载安装后的结果由 InstallPackageManager 监听
            // Without a download url there is no way to install, so a short "下载失败" toast is shown
            // instead.
            if(recommendApp.getUrl() == null || recommendApp.getUrl().isEmpty()) {
                ToastUtils.showShort("下载失败");
                return;
            }
            MarketInstallUtils.selfDownAndInstall(activity, recommendApp.getUrl(), recommendApp.getPkg(), recommendApp.getName());
        }
    }

    /**
     * Called from the audit-finish button; nothing happens if the owner has not set a listener.
     */
    private void onResourceAuditFinishClick(View v) {
        if (resourceAuditFinishListener != null) {
            resourceAuditFinishListener.onFinish();
        }
    }

    /**
     * Reacts to any package install but checks only the cached recommended app; once it is
     * installed the block is hidden and the listener removed, so a new app is drawn on the next
     * bind of the first title.
     */
    @Override
    public void onPackageAdded(@NonNull String packageName) {
        if(recommendButton != null && recommendApp != null){
            if(CommonUtils.isAppInstalled(recommendApp.getPkg())) {
                recommendButton.setVisibility(View.GONE);
                InstallPackageManager.getInstance().removePackageAddedListener(this);
            }
        }
    }

    /**
     * Called by the scroll listener set in onAttachedToRecyclerView when the grid nears its end.
     */
    interface OnLoadMoreListener {
        void loadMore();
    }

    /**
     * Called when the audit-finish button in the last row is tapped.
     */
    interface OnResourceAuditFinishListener {
        void onFinish();
    }

}
