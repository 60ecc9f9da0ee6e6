/*
 * Shows one topic's content in a single RecyclerView made of stacked sub-adapters, where each
 * present section (videos, pictures, goods) gets a title row and a grid, some get a "more" row,
 * and a bottom row links to the topic collection page. Loading starts in loadData, where TopicList
 * delivers a TopicData to the success callback; rebuildAdapters then decides which sections are
 * truncated and rebuilds the adapter list before it is handed to the DelegateAdapter. Tapping a
 * "more" row calls expandSection, which grows a grid by three rows at a time and collapses it back
 * to one row once everything is shown. The per-section page counters and
 * expandedStates/emptySections are shared by these steps and are reset on each rebuild.
 * Pull-to-refresh and reClick go through startRefreshing, which ignores refreshes within 5 s of
 * the last real fetch.
 */
package com.soldaren.wallpaper.ui.topic;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.soldaren.alibcsdk.DAlibcTradeCallback;
import com.soldaren.alibcsdk.DAlibcTradeInitCallback;
import com.soldaren.alibcsdk.DAlibcTradeSDK;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.adapter.VLayoutDelegateAdapter;
import com.soldaren.common.ui.base.BaseLoadedFragment;
import com.soldaren.common.ui.listener.BottomFragmentSwitchInter;
import com.soldaren.common.utils.ClickUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.data.global.AlibcConfig;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.Constant;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.TopicList;
import com.soldaren.wallpaper.listeners.CommonMediaClickListener;
import com.soldaren.wallpaper.model.GoodsData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.TopicData;
import com.soldaren.wallpaper.test.AdminUtil;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ImageLoaderUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.view.AlignMiddleImageSpan;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * @desc :首页专题
 */
public class TopicFragment extends BaseLoadedFragment implements BottomFragmentSwitchInter {

    private static final String TAG = TopicFragment.class.getSimpleName();
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private TopicList topicList;
    /**
     * Time of the last refresh that actually issued a fetch; it starts at 0, so the first pull
     * always passes the 5 s throttle in startRefreshing.
     */
    private long lastRefreshTime;


    /**
     * Item type ids handed to each VLayoutDelegateAdapter; typeVideo, typeImage and typeGoods also
     * serve as section keys in expandedStates, emptySections, addMoreSection, expandSection and
     * scrollToSection.
     */
    public interface viewType {
        // 标题
        int typeTitle = 1;
        // 视频
        int typeVideo = 2;
        // 图片
        int typeImage = 3;
        // 商品
        int typeGoods = 4;
        // 更多
        int typeMore = 5;
        // 底部
        int typeBottom = 6;
        int typeInfo = 7;
    }

    /**
     * Items per grid row for each section, so a page counter of n shows n times this many items,
     * e.g. 2 video rows show 6 videos.
     */
    public interface column {
        int videoColumn = 3;
        int imageColumn = 2;
        int goodsColumn = 2;
    }

    /**
     * Bundle keys written by newInstance and read back in parseBundleData.
     */
    private static final String LIST_ID_KEY = "KEY_LIST_ID";
    private static final String LABEL_KEY = "KEY_LABEL";
    private static final String PAGE_SRC_KEY = "KEY_PAGE_SRC";
    /**
     * Source-retention marker placed on the pageSrc parameter of newInstance; it is not kept in
     * the class file and has no effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface SourceOnly {
    }

    /**
     * 热门专题页
     */
    public static final int PAGE_SRC_HOME = 100;
    /**
     * 专题详情页
     */
    public static final int PAGE_SRC_DETAIL = 101;
    /**
     * 专题集页
     */
    public static final int PAGE_SRC_COLL = 102;

    /**
     * 用于设置布局的边距信息
     */
    public static final int LAYOUT_HELP_LEFT_RIGHT_PADDING = (int) DensityUtils.dp2px(12.0F);
    /**
     * Both spacing values are converted from dp once, when the class is initialised, and are
     * shared by all three grids.
     */
    public static final int LAYOUT_HELP_GAP = (int) DensityUtils.dp2px(6.0F);

    /**
     * 每次展开增加的行数
     */
    public static final int EXPEND_LINES = 3;
    /**
     * 默认显示几行
     */
    public static final int DEFAULT_SHOW_LINES = 1;

    /**
     * The DelegateAdapter stacks the sub-adapters held in adapters in list order; that order
     * decides the row positions scrollToSection computes.
     */
    private DelegateAdapter delegateAdapter;
    private VirtualLayoutManager layoutManager;
    private List<DelegateAdapter.Adapter> adapters;

    /**
     * Grid adapters for the three sections; each stays null when its section has no data, and the
     * null checks elsewhere rely on this.
     */
    private VLayoutDelegateAdapter videoAdapter;
    private VLayoutDelegateAdapter picAdapter;
    private VLayoutDelegateAdapter goodsAdapter;

    /**
     * Filled from the arguments bundle in parseBundleData; listId also keys the collection-click
     * report and the analytics labels.
     */
    private int listId;
    private String mLabel;
    private int pageSrc = PAGE_SRC_HOME; // 页面来源
    /**
     * Number of grid rows currently shown per section, starting at one row; expandSection advances
     * these and rebuildAdapters and onDestroyView reset them to 1.
     */
    private int videoPage = 1;
    private int picPage = 1;
    private int goodsPage = 1;

    /**
     * Result of a goods detail page opened through the trade SDK; success logs a goods event with
     * a success marker, failure logs the code and message together.
     */
    private DAlibcTradeCallback tradeCallback = new DAlibcTradeCallback() {
        @Override
        public void onTradeSuccess() {
            //交易成功
            HashMap<String, String> data = new HashMap<>();
            data.put("success", "success");
            UmengEvent.logTaokeGoods(data);
        }

        @Override
        public void onFailure(int code, String msg) {
            //交易失败
            UmengEvent.logTaokeGoodsFailed("code == " + code + " msg == " + msg);
        }
    };

    /**
     * Only reports the trade SDK init outcome to analytics; a failure logs a generic failure event
     * plus one carrying the code and message.
     */
    DAlibcTradeInitCallback tradeInitCallback = new DAlibcTradeInitCallback() {
        @Override
        public void onSuccess() {
            UmengEvent.logAlibcSDKInit("success");
        }

        @Override
        public void onFailure(int code, String msg) {
            UmengEvent.logAlibcSDKInit("failed");
            UmengEvent.logAlibcSDKInitFailed("code == " + code + " msg == " + msg);
        }
    };

    /**
     * The three values travel through the arguments bundle so they survive fragment recreation;
     * parseBundleData falls back to PAGE_SRC_HOME when no source is stored.
     */
    public static TopicFragment newInstance(int listId, String label, @SourceOnly int pageSrc) {
        TopicFragment topicFragment = new TopicFragment();
        Bundle args = new Bundle();
        args.putInt(LIST_ID_KEY, listId);
        args.putString(LABEL_KEY, label);
        args.putInt(PAGE_SRC_KEY, pageSrc);
        topicFragment.setArguments(args);
        return topicFragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_fragment_topic;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.list_srl);
        refreshLayout.setOnRefreshListener(this::startRefreshing);

        // These two collections are created here, before the first load, because addMoreSection
        // and the more-row binding read them without null checks.
        expandedStates = new SparseBooleanArray();
        emptySections = new HashSet<>();

        recyclerView = (RecyclerView) findViewById(R.id.list_rv);
        layoutManager = new VirtualLayoutManager(mActivity);
        adapters = new LinkedList<>();
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        recyclerView.setRecycledViewPool(viewPool);
        // Allows up to 20 recycled holders for view type 0 in this pool instead of the default
        // cap.
        viewPool.setMaxRecycledViews(0, 20);
        delegateAdapter = new DelegateAdapter(layoutManager, true);
        recyclerView.setAdapter(delegateAdapter);

        // TopicList is created only here, after parseBundleData has set listId; loadData returns
        // early while it is null.
        topicList = new TopicList(listId);
    }

    @Override
    protected void loadData() {
        if (topicList == null) {
            return;
        }
        // State 1 is set before the request; the callbacks later move it to 3 on error, and
        // rebuildAdapters sets 2 or 4.
        setPageState(1);

        // The callback is registered again on every loadData call before the non-forced fetch;
        // forced fetches from startRefreshing report through this same callback.
        topicList.setServiceDataCallback(new TopicList.OnServiceDataCallback() {
            @Override
            public void error() {
                // The response can arrive after the fragment has left its activity, so both guards
                // return before any view is touched.
                if (isDetached() || !isAdded()) {
                    return;
                }

                setPageState(3);
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }


            @Override
            public void success(TopicData topicData) {
                // adapters is null after onDestroyView, so a late response is dropped instead of
                // rebuilding views that no longer exist.
                if (isDetached() || !isAdded() || adapters == null) {
                    return;
                }
                // Stored before rebuilding because every section builder and bind method reads
                // topicData from the field.
                TopicFragment.this.topicData = topicData;

                rebuildAdapters();

                // rebuildAdapters has already cleared and refilled the same list, so passing it
                // again makes the DelegateAdapter lay out the new sections.
                if (delegateAdapter != null) {
                    delegateAdapter.setAdapters(adapters);
                }

                if (videoAdapter != null) {
                    videoAdapter.notifyDataSetChanged();
                }

                if (picAdapter != null) {
                    picAdapter.notifyDataSetChanged();
                }

                if (goodsAdapter != null) {
                    goodsAdapter.notifyDataSetChanged();
                }

                // On the detail page the list jumps once to the goods section (4 equals
                // viewType.typeGoods); hasAutoExpanded stays true for the life of this instance,
                // so later refreshes keep the scroll position.
                if (pageSrc == PAGE_SRC_DETAIL && !hasAutoExpanded) {
                    scrollToSection(4);
                    hasAutoExpanded = true;
                }

                // Stops the pull-to-refresh spinner started by startRefreshing, whether it came
                // from a pull or from reClick.
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }

        });
        // The first load is non-forced; pull-to-refresh passes true instead.
        topicList.getServiceData(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The trade SDK is initialised with the configured ids each time a TopicFragment is
        // created, before any goods row can be tapped.
        DAlibcTradeSDK.Ins.initSDK(BaseApplicatoin.getApplication(), AlibcConfig.PID, AlibcConfig.ADZONEID, AlibcConfig.APPKEY, tradeInitCallback);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Page counters go back to one row so a recreated view starts with collapsed grids.
        videoPage = 1;
        picPage = 1;
        goodsPage = 1;
        videoAdapter = null;
        picAdapter = null;
        goodsAdapter = null;

        refreshLayout = null;
        recyclerView = null;

        // The collections are cleared and nulled; loadData's success callback checks adapters for
        // null and returns, and loadData itself returns while topicList is null.
        if (adapters != null) {
            adapters.clear();
            adapters = null;
        }

        if (expandedStates != null) {
            expandedStates.clear();
            expandedStates = null;
        }

        if (emptySections != null) {
            emptySections.clear();
            emptySections = null;
        }

        topicData = null;
        topicList = null;
    }

    @Override
    protected boolean isLazyLoadData() {
        return false;
    }

    @Override
    protected void parseBundleData(Bundle bundle) {
        super.parseBundleData(bundle);
        // pageSrc defaults to PAGE_SRC_HOME when the bundle has no source; listId defaults to 0 by
        // Bundle.getInt.
        listId = bundle.getInt(LIST_ID_KEY);
        mLabel = bundle.getString(LABEL_KEY);
        pageSrc = bundle.getInt(PAGE_SRC_KEY, PAGE_SRC_HOME);
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    /**
     * A second tap on the already selected bottom tab scrolls back to the top if the list is
     * scrolled down, and only refreshes when it is already at the top.
     */
    @Override
    public void reClick() {
        // 判断是否滚动到初始位置
        if (recyclerView != null && recyclerView.canScrollVertically(-1)) {
            if (layoutManager != null) {
                layoutManager.scrollToPosition(0);
            }
        } else {
            startRefreshing();
        }
    }

    /**
     * Refreshes requested within 5000 ms of the last real fetch only show the spinner for one
     * second and fetch nothing; for example a pull 3 s after a refresh is ignored, and one 6 s
     * after goes through.
     */
    protected final void startRefreshing() {
        if (refreshLayout == null) {
            return;
        }

        // 这里限制 5s 内下拉刷新无效
        if (System.currentTimeMillis() - lastRefreshTime < 5000) {
            DDLog.d(TAG, "startRefreshing: Time less than 5s");
            // 模拟 1s 刷新效果
            if (!refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(true);
            }
            // The runnable runs on the main thread one second later; refreshLayout may have been
            // nulled by onDestroyView in that time, hence the check.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }, 1000);
            return;
        }

        // 防止重复拉取
        if (topicList != null && topicList.isForceRetrieving()) {
            // A forced fetch is already running, so a second one is not started and its callback
            // will stop the spinner.
            return;
        }

        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }

        // lastRefreshTime is stamped only when a fetch is actually issued, so throttled and
        // skipped pulls do not extend the 5 s window.
        if (topicList != null) {
            topicList.getServiceData(true);
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    /**
     * Decide per section whether its grid starts truncated with a more row; being static, they are
     * shared by all TopicFragment instances and are overwritten on each rebuild.
     */
    public static class showLoadMore {
        static boolean hasVideoMore = true;
        static boolean hasPicMore = true;
        static boolean hasGoodsMore = false;
    }

    /**
     * The last present section, in the order videos, pictures, goods, is shown in full, and the
     * earlier ones start at one row with a more row; e.g. videos and pictures without goods give
     * hasVideoMore true and hasPicMore false. With all three lists empty the page state becomes 4
     * and the old adapters are kept. A null topicData skips these checks, and only the bottom row
     * is added.
     */
    private void rebuildAdapters() {
        if (topicData != null) {
            ArrayList<MediaData> videose = topicData.getVideos();
            ArrayList<MediaData> pictures = topicData.getPics();
            ArrayList<GoodsData> goods = topicData.getShopitems();
            // Sections are checked from last to first so the first non-empty one found, counting
            // from goods back, is the one left untruncated.
            if (goods != null && goods.size() > 0) {
                showLoadMore.hasVideoMore = true;
                showLoadMore.hasPicMore = true;
                showLoadMore.hasGoodsMore = false;
            } else {
                if (pictures != null && pictures.size() > 0) {
                    showLoadMore.hasVideoMore = true;
                    showLoadMore.hasPicMore = false;
                    showLoadMore.hasGoodsMore = false;
                } else {
                    if (videose != null && videose.size() > 0) {
                        showLoadMore.hasVideoMore = false;
                        showLoadMore.hasPicMore = false;
                        showLoadMore.hasGoodsMore = false;
                    } else {
                        //数据不存在
                        setPageState(4);
                        // Returning here leaves adapters, page counters and emptySections as they
                        // were.
                        return;
                    }

                }

            }
        }
        // Page counters are reset before the sections are built because each builder sizes its
        // grid as page times columns.
        setPageState(2);
        videoPage = 1;
        picPage = 1;
        goodsPage = 1;

        // adapters is cleared and refilled in place rather than replaced, since the success
        // callback hands this same list to the DelegateAdapter.
        if (adapters != null) {
            adapters.clear();
        }

        if (emptySections != null) {
            emptySections.clear();
        }

        // Cleared first so a section that is now empty leaves its adapter null, which
        // scrollToSection and the more-row handlers check.
        videoAdapter = null;
        picAdapter = null;
        goodsAdapter = null;
        // Call order fixes row order: video, picture and goods sections, then the bottom row;
        // scrollToSection assumes this order.
        addVideoSection();
        addPicSection();
        addGoodsSection();
        addBottomAdapter();
    }

    /**
     * Latest data from the success callback; all binders index into its lists directly by adapter
     * position.
     */
    private TopicData topicData;
    private boolean hasAutoExpanded = false;

    private void addInfoAdapter() {
    }

    /**
     * Single-row footer appended last; tapping it opens the topic collection screen and logs an
     * analytics event only when a label was supplied.
     */
    private void addBottomAdapter() {
        VLayoutDelegateAdapter topicDelegateAdapter = new VLayoutDelegateAdapter(mActivity, new LinearLayoutHelper(), R.layout.wallpaperdd_view_topic_type_bottom, 1, viewType.typeBottom) {
            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                holder.setOnClickListener(R.id.more_topic_tv, view -> {
                    TopicCollActivity.start(mActivity);
                    if (!StringUtils.isEmpty(mLabel)) {
                        //友盟统计
                        UmengEvent.logTopicMoreTopicClick(mLabel);
                    }
                });
            }

        };
        adapters.add(topicDelegateAdapter);
    }

    /**
     * Builds the goods title row, a two-column grid and, when hasGoodsMore is set, a more row;
     * nothing is added when there are no goods.
     */
    private void addGoodsSection() {
        if (topicData == null || topicData.getShopitems() == null || topicData.getShopitems().size() == 0) {
            return;
        }
        addTitleSection(viewType.typeGoods);
        GridLayoutHelper gridLayoutHelper = new GridLayoutHelper(column.goodsColumn);
        gridLayoutHelper.setPadding(LAYOUT_HELP_LEFT_RIGHT_PADDING, 0, LAYOUT_HELP_LEFT_RIGHT_PADDING, 0);
        gridLayoutHelper.setVGap(LAYOUT_HELP_GAP);
        gridLayoutHelper.setHGap(LAYOUT_HELP_GAP);
        gridLayoutHelper.setAutoExpand(false);
        gridLayoutHelper.setBgColor(Color.WHITE);

        // Initial item count: with truncation on, at most goodsPage rows are shown, e.g. 5 goods
        // at page 1 show 2; otherwise all 5 are shown.
        int goodsSize = goodsPage * column.goodsColumn;
        int temptGoodsSize = topicData.getShopitems().size();
        if (showLoadMore.hasGoodsMore) {
            if (temptGoodsSize >= goodsSize) {
                temptGoodsSize = goodsSize;
            }
        }
        // The adapter's item count, not the list size, limits which positions are bound, so
        // position is always below the visible count.
        goodsAdapter = new VLayoutDelegateAdapter(mActivity, gridLayoutHelper, R.layout.wallpaperdd_view_topic_type_goods, temptGoodsSize, viewType.typeGoods) {
            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                ImageView goodsIm = (ImageView) holder.getView(R.id.goods_iv);
                GoodsData goodsData = topicData.getShopitems().get(position);
                if (goodsData != null) {
                    holder.setText(R.id.goods_price_tv, "¥" + goodsData.getPrice());
                    TextView goodsDesc = (TextView) holder.getView(R.id.goods_name_tv);
                    if (goodsData.isIsnew()) {
                        // Two leading spaces give room for the badge: the image span replaces the
                        // first character and the second keeps a gap before the name.
                        SpannableString spanStr = new SpannableString("  " + goodsData.getName());
                        Drawable d = mActivity.getResources().getDrawable(R.drawable.wallpaperdd_icon_goods_new);
                        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                        AlignMiddleImageSpan span = new AlignMiddleImageSpan(d, -100);
                        spanStr.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        goodsDesc.setText(spanStr);
                    } else {
                        goodsDesc.setText(goodsData.getName());
                    }
                    // The click always logs analytics and reports the click, but only opens the
                    // detail page when the goods item has a non-empty request URL.
                    holder.getView(R.id.goods_content).setOnClickListener(view -> {
                        String url = goodsData.getRequestUrl();
                        if (!StringUtils.isEmpty(url)) {
                            DAlibcTradeSDK.Ins.openDetailPageFromUrl(mActivity, url, tradeCallback);
                        }
                        // The event carries the item id and name, the page source from
                        // getFromSource, and click keys at the label and listId levels.
                        HashMap<String, String> data = new HashMap<>();
                        data.put("id", String.valueOf(goodsData.getId()));
                        data.put("name", goodsData.getName());
                        data.put("from", getFromSource());
                        data.put("all_click", "click");//所有商品点击数
                        data.put("click", mLabel + "_click");//一级点击
                        data.put("listid_click", listId + "_click");//二级点击
                        // Records whether a specific shopping app package is installed on the
                        // device.
                        boolean hasTaoBao = CommonUtils.isAppInstalled("com.taobao.taobao");
                        data.put("has_taobao", hasTaoBao ? "true" : "false");
                        UmengEvent.logTaokeGoods(data);
                        if (!StringUtils.isEmpty(mLabel)) {
                            //友盟统计
                            BaseUmengEvent.logClickListItem("专题_" + mLabel + "_商品");
                        }
                        //上报商品点击
                        AppDepend.Ins.provideDataManager().logGoodsClick(goodsData.getId()).enqueue(null);
                        logTopicCollClick2();
                    });
                    // The thumb URL is stored as the view tag, so rebinding the same item skips a
                    // reload and a recycled view showing another item loads the new image.
                    if (goodsIm.getTag() == null || !goodsIm.getTag().equals(goodsData.getThumb())) {
                        goodsIm.setTag(goodsData.getThumb());
                        ImageLoaderUtils.displayListImage(goodsData.getThumb(), goodsIm, ImageLoaderUtils.getListRoundOptions());
                    }
                }
            }
        };
        // The goods grid is added before its more row so the more row renders below it.
        adapters.add(goodsAdapter);
        if (showLoadMore.hasGoodsMore) {
            addMoreSection(viewType.typeGoods);
        }
    }


    /**
     * Same layout as the goods section but with a two-column image grid and the hasPicMore flag.
     */
    private void addPicSection() {
        if (topicData == null || topicData.getPics() == null || topicData.getPics().size() == 0) {
            return;
        }
        addTitleSection(viewType.typeImage);
        GridLayoutHelper gridLayoutHelper = new GridLayoutHelper(column.imageColumn);
        gridLayoutHelper.setPadding(LAYOUT_HELP_LEFT_RIGHT_PADDING, 0, LAYOUT_HELP_LEFT_RIGHT_PADDING, 0);
        gridLayoutHelper.setVGap(LAYOUT_HELP_GAP);
        gridLayoutHelper.setHGap(LAYOUT_HELP_GAP);
        gridLayoutHelper.setAutoExpand(false);
        gridLayoutHelper.setBgColor(Color.WHITE);

        // E.g. 7 pictures at picPage 1 with truncation on show 2 items, and without it all 7.
        int imageSize = picPage * column.imageColumn;
        int temptImageSize = topicData.getPics().size();
        if (showLoadMore.hasPicMore) {
            if (temptImageSize >= imageSize) {
                temptImageSize = imageSize;
            }
        }
        // Binding shows the new badge, opens the media viewer at the tapped position, and lets a
        // logged-in admin add the item to a list by long press.
        picAdapter = new VLayoutDelegateAdapter(mActivity, gridLayoutHelper, R.layout.wallpaperdd_view_topic_type_image, temptImageSize, viewType.typeImage) {
            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                ImageView imageIv = (ImageView) holder.getView(R.id.image_iv);
                ImageView newIm = (ImageView) holder.getView(R.id.new_iv);
                MediaData imageData = topicData.getPics().get(position);
                if (imageData != null) {
                    if (imageData.isIsnew()) {
                        newIm.setVisibility(View.VISIBLE);
                    } else {
                        newIm.setVisibility(View.GONE);
                    }
                    imageIv.setOnClickListener(view -> {
                        if (!StringUtils.isEmpty(mLabel)) {
                            //友盟统计
                            BaseUmengEvent.logClickListItem("专题_" + mLabel + "_图片");
                        }
                        // The full picture list is passed with the tapped position, so the viewer
                        // can reach items beyond those currently shown in the grid.
                        new CommonMediaClickListener().onMediaClick(mActivity, position, topicData.getPics());
                        logTopicCollClick2();
                    });
                    imageIv.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            if (WallpaperLoginUtils.getInstance().isLogin() && WallpaperLoginUtils.getInstance().isAdmin() && imageData != null) {
                                AdminUtil.dataAddToList(mActivity, imageData.convertToBaseData());
                            }
                            // Returning false leaves the long press unconsumed.
                            return false;
                        }
                    });
                    // Same tag check as the goods image: the load runs only when this view does
                    // not already show this thumb.
                    if (imageIv.getTag() == null || !imageIv.getTag().equals(imageData.getThumb())) {
                        imageIv.setTag(imageData.getThumb());
                        ImageLoaderUtils.displayListImage(imageData.getThumb(), imageIv);
                    }
                }
            }
        };
        adapters.add(picAdapter);
        if (showLoadMore.hasPicMore)
            addMoreSection(viewType.typeImage);
    }


    /**
     * Mirrors addPicSection for videos, using a three-column grid and the hasVideoMore flag.
     */
    private void addVideoSection() {
        if (topicData == null || topicData.getVideos() == null || topicData.getVideos().size() == 0) {
            return;
        }
        addTitleSection(viewType.typeVideo);
        GridLayoutHelper gridLayoutHelper = new GridLayoutHelper(column.videoColumn);
        gridLayoutHelper.setPadding(LAYOUT_HELP_LEFT_RIGHT_PADDING, 0, LAYOUT_HELP_LEFT_RIGHT_PADDING, 0);
        gridLayoutHelper.setVGap(LAYOUT_HELP_GAP);
        gridLayoutHelper.setHGap(LAYOUT_HELP_GAP);
        gridLayoutHelper.setAutoExpand(false);
        gridLayoutHelper.setBgColor(Color.WHITE);

        // E.g. 8 videos at videoPage 1 with truncation on show 3 items; when videos are the last
        // present section all 8 show.
        int videoSize = videoPage * column.videoColumn;
        int temptVideoSize = topicData.getVideos().size();
        if (showLoadMore.hasVideoMore) {
            if (temptVideoSize >= videoSize) {
                temptVideoSize = videoSize;
            }
        }
        // Binding matches the picture section, except that it reads from getVideos and logs a
        // video-specific analytics label.
        videoAdapter = new VLayoutDelegateAdapter(mActivity, gridLayoutHelper, R.layout.wallpaperdd_view_topic_type_video, temptVideoSize, viewType.typeVideo) {

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                ImageView imageIv = (ImageView) holder.getView(R.id.image_iv);
                ImageView newIm = (ImageView) holder.getView(R.id.new_iv);
                MediaData imageData = topicData.getVideos().get(position);
                if (imageData != null) {
                    if (imageData.isIsnew()) {
                        newIm.setVisibility(View.VISIBLE);
                    } else {
                        newIm.setVisibility(View.GONE);
                    }
                    imageIv.setOnClickListener(view -> {
                        if (!StringUtils.isEmpty(mLabel)) {
                            //友盟统计
                            BaseUmengEvent.logClickListItem("专题_" + mLabel + "_视频");
                        }
                        new CommonMediaClickListener().onMediaClick(mActivity, position, topicData.getVideos());
                        logTopicCollClick2();
                    });
                    imageIv.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            if (WallpaperLoginUtils.getInstance().isLogin() && WallpaperLoginUtils.getInstance().isAdmin() && imageData != null) {
                                AdminUtil.dataAddToList(mActivity, imageData.convertToBaseData());
                            }
                            return false;
                        }
                    });
                    if (imageIv.getTag() == null || !imageIv.getTag().equals(imageData.getThumb())) {
                        imageIv.setTag(imageData.getThumb());
                        ImageLoaderUtils.displayListImage(imageData.getThumb(), imageIv);
                    }
                }

            }
        };
        adapters.add(videoAdapter);
        // Only a truncated grid gets a more row; a fully shown section goes straight to the next
        // section.
        if (showLoadMore.hasVideoMore)
            addMoreSection(viewType.typeVideo);
    }


    /**
     * Reports a topic click for this listId, and at most once while listId is held in
     * Constant.TOPIC_LOG, since the id is recorded right after the request is enqueued.
     */
    private void logTopicCollClick2() {
        try {
            // Exceptions from the report are caught so the tap itself still completes.
            if (!Constant.TOPIC_LOG.contains(listId)) {
                AppDepend.Ins.provideDataManager().logTopicCollClick(listId)
                        .enqueue(null);
                Constant.TOPIC_LOG.add(listId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One-row header placed above a section; the captured viewType parameter picks the label, and
     * other values keep the layout's default text.
     */
    private void addTitleSection(int viewType) {
        VLayoutDelegateAdapter topicDelegateAdapter = new VLayoutDelegateAdapter(mActivity, new LinearLayoutHelper(), R.layout.wallpaperdd_view_topic_type_title, 1, TopicFragment.viewType.typeTitle) {
            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                TextView title = (TextView) holder.getView(R.id.title_tv);
                // The parameter shadows the viewType interface name, so the constants are reached
                // through TopicFragment.viewType.
                if (viewType == TopicFragment.viewType.typeVideo) {
                    title.setText("视频");
                } else if (viewType == TopicFragment.viewType.typeImage) {
                    title.setText("图片");
                } else if (viewType == TopicFragment.viewType.typeGoods) {
                    title.setText("周边商品");
                }
            }
        };
        adapters.add(topicDelegateAdapter);
    }

    /**
     * Maps pageSrc to the analytics source string; PAGE_SRC_HOME and any unrecognised value both
     * give "home".
     */
    private String getFromSource() {
        if (pageSrc == PAGE_SRC_COLL) {
            return "topic_coll";
        } else if (pageSrc == PAGE_SRC_DETAIL) {
            return "detail";
        } else {
            return "home";
        }
    }

    // 记录每个模块的展开状态
    private SparseBooleanArray expandedStates;
    // 记录没有更多内容可展开的模块
    private Set<Integer> emptySections;


    /**
     * Adds the row that expands or collapses a section's grid; a section whose total fits in one
     * row (e.g. 3 or fewer videos) is marked in emptySections, so the row shows "暂无更多" and a tap
     * only shows a toast.
     */
    private void addMoreSection(int viewType) {

        // expandedStates true means the button currently offers to show more; updateMoreButton
        // flips it to false once everything is shown.
        expandedStates.put(viewType, true);

        // The matching adapter must already exist, which holds because each section adds its grid
        // before calling this method.
        if (viewType == TopicFragment.viewType.typeVideo) {
            if (videoAdapter != null && topicData != null && topicData.getVideos() != null && topicData.getVideos().size() <= TopicFragment.column.videoColumn) {
                emptySections.add(viewType);
            }
        } else if (viewType == TopicFragment.viewType.typeImage) {
            if (picAdapter != null && topicData != null && topicData.getPics() != null && topicData.getPics().size() <= TopicFragment.column.imageColumn) {
                emptySections.add(viewType);
            }
        } else if (viewType == TopicFragment.viewType.typeGoods) {
            if (goodsAdapter != null && topicData != null && topicData.getShopitems() != null && topicData.getShopitems().size() <= TopicFragment.column.goodsColumn) {
                emptySections.add(viewType);
            }
        }

        // The label and icon are chosen on every bind from emptySections and expandedStates, so a
        // recycled or rebound row shows the section's current state.
        VLayoutDelegateAdapter topicDelegateAdapter = new VLayoutDelegateAdapter(mActivity, new LinearLayoutHelper(), R.layout.wallpaperdd_view_topic_type_more, 1, TopicFragment.viewType.typeMore) {
            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                TextView moreTv = (TextView) holder.getView(R.id.more_tv);
                ImageView moreIm = (ImageView) holder.getView(R.id.more_iv);

                if (emptySections.contains(viewType)) {
                    // 没有更多内容时显示"暂无更多"
                    moreTv.setText("暂无更多");
                    moreTv.setTextColor(ContextCompat.getColor(BaseApplicatoin.getContext(), R.color.wallpaperdd_text_black_3_color));
                    moreIm.setImageResource(R.drawable.wallpaperdd_icon_topic_more_unexpend);
                } else if (expandedStates.get(viewType)) {
                    moreTv.setText("查看更多");
                    moreTv.setTextColor(ContextCompat.getColor(BaseApplicatoin.getContext(), R.color.wallpaperdd_theme_color));
                    moreIm.setImageResource(R.drawable.wallpaperdd_icon_topic_more_expend);
                } else {
                    moreTv.setText("收起列表");
                    moreTv.setTextColor(ContextCompat.getColor(BaseApplicatoin.getContext(), R.color.wallpaperdd_text_black_3_color));
                    moreIm.setImageResource(R.drawable.wallpaperdd_icon_topic_more_unexpend);
                }

                holder.getView(R.id.more_content).setOnClickListener(v -> {
                    // Rapid repeated taps are dropped before any expand or collapse runs.
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    // 处理展开视频
                    if (viewType == TopicFragment.viewType.typeVideo) {
                        if (videoAdapter != null && topicData != null && topicData.getVideos() != null) {
                            int videoSize = topicData.getVideos().size();
                            //小于初始展示
                            if (videoSize <= TopicFragment.column.videoColumn) {
                                // Repeats the emptySections rule at tap time: a total not above
                                // one row means nothing further to expand.
                                ToastUtils.showShort("没有更多视频了哦");
                                return;
                            }
                            // The current page counter is passed in by value; expandSection writes
                            // the new value back into the field that matches viewType.
                            expandSection(moreTv, moreIm, viewType, videoAdapter, videoSize,
                                    TopicFragment.column.videoColumn, videoPage);
                        }
                    }
                    // 处理展开图片
                    else if (viewType == TopicFragment.viewType.typeImage) {
                        if (picAdapter != null && topicData != null && topicData.getPics() != null) {
                            int imageSize = topicData.getPics().size();
                            if (imageSize <= TopicFragment.column.imageColumn) {
                                ToastUtils.showShort("没有更多图片了哦");
                                return;
                            }
                            expandSection(moreTv, moreIm, viewType, picAdapter, imageSize,
                                    TopicFragment.column.imageColumn, picPage);
                        }
                    }
                    // 处理展开商品
                    else if (viewType == TopicFragment.viewType.typeGoods) {
                        if (goodsAdapter != null && topicData != null && topicData.getShopitems() != null) {
                            int goodsSize = topicData.getShopitems().size();
                            if (goodsSize <= TopicFragment.column.goodsColumn) {
                                ToastUtils.showShort("没有更多商品了哦");
                                return;
                            }
                            expandSection(moreTv, moreIm, viewType, goodsAdapter, goodsSize,
                                    TopicFragment.column.goodsColumn, goodsPage);
                        }
                    }
                });
            }
        };
        adapters.add(topicDelegateAdapter);
    }

    // 展开更多行，全部展开后再次点击收起
    private void expandSection(TextView moreTv, ImageView moreIm, int viewType, VLayoutDelegateAdapter adapter,
                               int totalSize, int columnCount, int currentPage) {
        // startPosition is the count currently shown; for example with 3 columns at page 1 it is
        // 3.
        int startPosition = currentPage * columnCount;
        int nextPage = currentPage;

        // Expands while more items remain, otherwise collapses; with 10 videos at page 1, page
        // becomes 4, the end 12 is clamped to 10, items 3 to 9 are inserted, and a second tap then
        // collapses back to 3.
        if (totalSize > startPosition) {
            nextPage += EXPEND_LINES;

            // Each expansion adds EXPEND_LINES rows; the end is clamped to the total so the item
            // count never exceeds the list size.
            int endPosition = nextPage * columnCount;
            if (endPosition >= totalSize) {
                endPosition = totalSize;
            }
            // The item count is raised before notifying, so the insertion notice matches the
            // adapter's new size.
            adapter.setItemCount(endPosition);
            if (startPosition < endPosition) {
                adapter.notifyItemRangeInserted(startPosition, endPosition - startPosition);
            }
            // Passes true while items remain hidden, keeping the view-more label; false switches
            // it to the collapse label, so the next tap collapses.
            updateMoreButton(moreTv, moreIm, viewType, totalSize > endPosition);
        } else {
            // Collapse returns to DEFAULT_SHOW_LINES rows, e.g. 1 × 3 = 3 videos, and scrolls to
            // the section so its header stays in view after the grid shrinks.
            nextPage = DEFAULT_SHOW_LINES;
            adapter.setItemCount(columnCount * nextPage);
            adapter.notifyDataSetChanged();
            scrollToSection(viewType);
            updateMoreButton(moreTv, moreIm, viewType, true);
        }

        // 更新页码
        if (viewType == TopicFragment.viewType.typeVideo) {
            // The new page counter is written back here because expandSection only received a copy
            // of it.
            videoPage = nextPage;
        } else if (viewType == TopicFragment.viewType.typeImage) {
            picPage = nextPage;
        } else if (viewType == TopicFragment.viewType.typeGoods) {
            goodsPage = nextPage;
        }
    }

    // 更新"更多"按钮的文字、颜色和图标
    private void updateMoreButton(TextView moreTv, ImageView moreIm, int viewType, boolean isExpanded) {
        // The views come from the tapped row's binding; the guard returns before any text or icon
        // change.
        if (moreTv == null || moreIm == null)
            return;

        // True shows the view-more label and marks the section as expandable in expandedStates,
        // which the more row reads when rebound.
        if (isExpanded) {
            moreTv.setText("查看更多");
            moreTv.setTextColor(ContextCompat.getColor(BaseApplicatoin.getContext(), R.color.wallpaperdd_theme_color));
            moreIm.setImageResource(R.drawable.wallpaperdd_icon_topic_more_expend);
            expandedStates.put(viewType, true);
        } else {
            moreTv.setText("收起列表");
            moreTv.setTextColor(ContextCompat.getColor(BaseApplicatoin.getContext(), R.color.common_text_black_3_color));
            moreIm.setImageResource(R.drawable.wallpaperdd_icon_topic_more_unexpend);
            expandedStates.put(viewType, false);
        }
    }

    /**
     * Finds the section's title row by summing earlier sections: each present grid adds its item
     * count plus two rows, for its title and its more row.
     */
    private void scrollToSection(int viewType) {
        if (recyclerView == null)
            return;
        int scrollPosition = 0;

        // The video section, when present, is always first, so its title sits at position 0.
        if (viewType == TopicFragment.viewType.typeVideo && videoAdapter != null) {
            recyclerView.scrollToPosition(scrollPosition);
            return;
        }
        // E.g. a 3-item video grid puts the picture title at 0 + 3 + 2 = 5.
        scrollPosition = videoAdapter != null ? scrollPosition + videoAdapter.getItemCount() + 2 : scrollPosition;
        if (viewType == TopicFragment.viewType.typeImage && picAdapter != null) {
            recyclerView.scrollToPosition(scrollPosition);
            return;
        }
        scrollPosition = picAdapter != null ? scrollPosition + picAdapter.getItemCount() + 2 : scrollPosition;
        // Goods come after videos and pictures, e.g. 3 videos and 2 pictures put the goods title
        // at 5 + 2 + 2 = 9.
        if (viewType == TopicFragment.viewType.typeGoods && goodsAdapter != null) {
            recyclerView.scrollToPosition(scrollPosition);
        }
    }
}
