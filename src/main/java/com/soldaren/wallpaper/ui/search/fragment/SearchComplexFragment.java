/*
 * Shows the combined search results for one keyword in a single RecyclerView built from stacked
 * vlayout sub-adapters: one titled section for each non-empty kind of result, then a load-more
 * footer. loadData asks SearchComplexList for the first result set, and its success callback
 * stores that set in searchData and rebuilds the whole adapter chain through initAllTypeView.
 * Pull-to-refresh sends the same request again, at most once every 5 seconds. Reaching the footer
 * pages in more posts through a SearchPostList created on first use, and those posts are appended
 * to the post list held in searchData. Event-bus updates for praise, diss, comments, shares and
 * follow state patch matching posts in that same list and refresh single rows, so searchData, the
 * adapters and the event registrations made in initView are all torn down together in
 * onDestroyView.
 */
package com.soldaren.wallpaper.ui.search.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.BaseLayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.IMelnodexListListener;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.ui.base.BaseStateFragment;
import com.soldaren.common.ui.vlayout.VLayoutLoadMoreAdapter;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.list.SearchComplexList;
import com.soldaren.wallpaper.list.SearchPostList;
import com.soldaren.wallpaper.listeners.CommonAttentionClickListener;
import com.soldaren.wallpaper.listeners.CommonFavorateClickListener;
import com.soldaren.wallpaper.listeners.CommonMediaClickListener;
import com.soldaren.wallpaper.listeners.CommonPostShareClickListener;
import com.soldaren.wallpaper.listeners.CommonPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.CommonUserHeadClickListener;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.SearchComplexData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.ui.community.PostDetailActivity;
import com.soldaren.wallpaper.ui.search.adapter.SearchComplexAuthorAdapter;
import com.soldaren.wallpaper.ui.search.adapter.SearchComplexCirclesAdapter;
import com.soldaren.wallpaper.ui.search.adapter.SearchComplexImageAdapter;
import com.soldaren.wallpaper.ui.search.adapter.SearchComplexPostAdapter;
import com.soldaren.wallpaper.ui.search.adapter.SearchComplexTitleAdapter;
import com.soldaren.wallpaper.ui.search.adapter.SearchComplexTopicAdapter;
import com.soldaren.wallpaper.ui.search.adapter.SearchComplexVideoAdapter;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 搜索综合Fragment
 */
public class SearchComplexFragment extends BaseStateFragment implements Observer {
    private static final String TAG = SearchComplexFragment.class.getSimpleName();
    /**
     * newInstance writes the arguments under these keys and parseBundleData reads them back, so
     * both must use the same constants.
     */
    private static final String KEY_KEYWORD = "key_keyword";//传入的搜索关键字
    private static final String KEY_OPERATE = "key_operate";//传入的operate参数
    //    vLayout布局左右边距 12dp
    public static final int LAYOUT_HELP_LEFT_RIGHT_PADDING = (int) DensityUtils.dp2px(12f);

    /**
     * Converted to pixels once, when the class is initialised; this value spaces the rows of the
     * topic section, and the 6 dp value below spaces the author rows.
     */
    public static final int TOPIC_LIST_DIVIDER_HEIGHT = (int) DensityUtils.dp2px(18f);
    public static final int USER_LIST_DIVIDER_HEIGHT = (int) DensityUtils.dp2px(6f);

    /**
     * Section codes passed to each title adapter and to the matching section adapter. They run
     * from 1 to 7 and none is negative, so the first code passed to addTitleView always replaces
     * the -1 sentinel in firstTitleType.
     */
    public interface viewType {
        int typeTitle = 0x00000001;
        int typeTopic = 0x00000002;
        int typeVideo = 0x00000003;
        int typeImage = 0x00000004;
        int typeAuthor = 0x00000005;
        int typePost = 0x00000006;
        int typeCircles = 0x00000007;
    }

    //整体Layout
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private VirtualLayoutManager layoutManager;
    private DelegateAdapter delegateAdapter;
    /**
     * Ordered sub-adapters handed to delegateAdapter; their order is the on-screen order of
     * sections, and initAllTypeView rebuilds the list on every successful load.
     */
    private List<DelegateAdapter.Adapter> adapters;

    //综合搜索各分类列表Adapter
    private SearchComplexTitleAdapter.SeeMoreListener seeMoreListener;
    private SearchComplexTopicAdapter topicAdapter;//话题列表
    private SearchComplexCirclesAdapter circlesAdapter;
    private SearchComplexVideoAdapter videoAdapter;//视频列表
    private SearchComplexImageAdapter imageAdapter;//图片列表
    private SearchComplexPostAdapter postAdapter;//帖子列表
    private SearchComplexAuthorAdapter authorAdapter;//作者列表
    /**
     * The footer is always the last adapter, and its loading state also blocks a new
     * pull-to-refresh in startRefreshing.
     */
    private VLayoutLoadMoreAdapter loadMoreAdapter;

    /**
     * Latest result set from searchList. Its post list grows as pages are appended and is edited
     * in place by update, so the post counts shown in rows are read from here.
     */
    private SearchComplexData searchData;
    /**
     * -1 means no section title has been added yet; it is reset before each rebuild so that
     * exactly one title is flagged as first.
     */
    private int firstTitleType = -1;

    private SearchComplexList searchList;//首次加载获取综合搜索列表
    /**
     * Created by the first load-more request. Each rebuild drops it and detaches its listener, so
     * paging starts over after every refresh.
     */
    private SearchPostList postList;//加载更多的帖子列表
    private ListUpdateListener listListener;
    /**
     * Time in milliseconds of the last refresh that actually sent a request. It starts at 0, so
     * the first pull always passes the 5 second check.
     */
    private long lastRefreshTime;
    private String keyword = "";
    private String operate = "";


    /**
     * @param keyword 搜索关键字
     * @param operate operate参数
     */
    public static SearchComplexFragment newInstance(String keyword, String operate) {
        // A null keyword or operate is stored as given and replaces the empty-string defaults of
        // the fields when parseBundleData reads the arguments.
        Bundle args = new Bundle();
        args.putString(KEY_KEYWORD, keyword);
        args.putString(KEY_OPERATE, operate);

        SearchComplexFragment fragment = new SearchComplexFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean isLazyLoadData() {
        return false;
    }

    @Override
    protected View getEmptyView() {
        View empty = View.inflate(mActivity, R.layout.wallpaperdd_search_empty_page, null);
        return empty;
    }

    @Override
    protected String getFailedText() {
        return getString(R.string.wallpaperdd_search_error_text);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_fragment_search_complex;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.list_srl);
        // Pull-to-refresh goes through startRefreshing, so the 5 second throttle and the checks
        // for a load already in progress apply.
        refreshLayout.setOnRefreshListener(this::startRefreshing);

        recyclerView = (RecyclerView) findViewById(R.id.list_rv);
        layoutManager = new VirtualLayoutManager(mActivity);
        adapters = new LinkedList<DelegateAdapter.Adapter>();

        recyclerView.setLayoutManager(layoutManager);
        // A dedicated pool whose cap is raised to 20 only for view type 0; every other view type
        // keeps the pool's default limit.
        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();// 默认只有5个缓存
        recyclerView.setRecycledViewPool(viewPool);
        viewPool.setMaxRecycledViews(0, 20);
        // Passing true tells vlayout's DelegateAdapter that the sub-adapters use consistent item
        // view types, so their types are shared and not remapped per adapter.
        delegateAdapter = new DelegateAdapter(layoutManager, true);
        recyclerView.setAdapter(delegateAdapter);
        // The list captures keyword and operate at this point, so parseBundleData must have filled
        // them before initView runs; this list uses the scope string "all", where loadMoreData
        // uses "post".
        searchList = new SearchComplexList(keyword, "all", operate);

        // onDestroyView must unregister these same six names, or the fragment would keep receiving
        // events after its views are gone.
        EventManager.getInstance().registerEvent("event_post_addpraisenum", this);
        EventManager.getInstance().registerEvent("event_post_adddissnum", this);
        EventManager.getInstance().registerEvent("event_comment_add", this);
        EventManager.getInstance().registerEvent("event_share_success", this);
        EventManager.getInstance().registerEvent("event_update_res_detail", this);
        EventManager.getInstance().registerEvent("event_user_follow_state_change", this);
    }

    @Override
    protected void loadData() {
        // searchList is null only before initView and after onDestroyView, so a call at those
        // times does nothing.
        if (searchList == null)
            return;

        // The page state is set before the request is sent; the callbacks later change it, either
        // through initAllTypeView or to 1004 on error.
        setPageState(1002);

        searchList.setServiceDataCallback(new SearchComplexList.OnServiceDataCallback() {
            @Override
            public void success(SearchComplexData data) {
                // The response can arrive after the fragment has left its activity; returning
                // early then keeps the callback away from views and mActivity.
                if (SearchComplexFragment.this.isDetached() || !SearchComplexFragment.this.isAdded()) {
                    return;
                }
                searchData = data;
                // Rebuilds the adapters list from scratch. setAdapters then swaps the whole chain
                // into delegateAdapter, and the notify calls tell each newly created section
                // adapter to bind its data.
                initAllTypeView();

                if (delegateAdapter != null) {
                    delegateAdapter.setAdapters(adapters);
                }
                if (topicAdapter != null)
                    topicAdapter.notifyDataSetChanged();
                if (circlesAdapter != null)
                    circlesAdapter.notifyDataSetChanged();
                if (videoAdapter != null)
                    videoAdapter.notifyDataSetChanged();
                if (imageAdapter != null)
                    imageAdapter.notifyDataSetChanged();
                if (authorAdapter != null)
                    authorAdapter.notifyDataSetChanged();
                if (postAdapter != null)
                    postAdapter.notifyDataSetChanged();

                // Clears the spinner whether the load came from the first request or from a
                // pull-to-refresh.
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void error() {
                if (SearchComplexFragment.this.isDetached() || !SearchComplexFragment.this.isAdded()) {
                    return;
                }
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                setPageState(1004);
            }
        });

        searchList.getServiceData(false);
    }

    /**
     * 构造动态为多type的界面
     */
    private void initAllTypeView() {
        // A null result gets the same 1004 state as a failed request, and a result whose six lists
        // are all empty gets 1005. In both cases the method returns before clearing, so the
        // previous adapters stay in place.
        if (searchData == null) {
            setPageState(1004);
            return;
        } else if (ListUtils.isEmpty(searchData.getTopics())
                && ListUtils.isEmpty(searchData.getCircles())
                && ListUtils.isEmpty(searchData.getVideos())
                && ListUtils.isEmpty(searchData.getPics())
                && ListUtils.isEmpty(searchData.getAuthors())
                && ListUtils.isEmpty(searchData.getPosts())) {
            setPageState(1005);
            return;
        }
        setPageState(1003);

        // Everything from the previous result is discarded: the sections, the first-title marker
        // and the paged post list. That list's listener is detached so a late page cannot be
        // appended to the new data.
        if (adapters != null) {
            adapters.clear();
        }
        firstTitleType = -1;

        topicAdapter = null;
        circlesAdapter = null;
        videoAdapter = null;
        imageAdapter = null;
        authorAdapter = null;
        postAdapter = null;
        loadMoreAdapter = null;

        if (postList != null) {
            postList.removeListener(listListener);
            postList = null;
        }

        // The call order fixes the order of sections on screen: topics, circles, videos, images,
        // authors, posts, then the footer. Each add method skips itself when its list is empty, so
        // only kinds that are present get a title, while the footer is always added.
        addTopicView();
        addCirclesView();
        addVideoView();
        addImageView();
        addAuthorView();
        addPostView();
        addLoadMoreView();
    }

    /**
     * 添加头部布局
     *
     * @param type 标题对应的列表类型
     */
    private void addTitleView(int type) {
        // Only the first title added after a reset is flagged. For example, if topics are empty
        // and circles are not, the circles title gets hasFirstTitle true and every later title
        // gets false.
        boolean hasFirstTitle = false;
        if (firstTitleType < 0) {
            firstTitleType = type;
            hasFirstTitle = true;
        }
        //每个列表前添加一个标题adapter
        SearchComplexTitleAdapter titleAdapter = new SearchComplexTitleAdapter(mActivity, new LinearLayoutHelper(), 1, type, hasFirstTitle);
        titleAdapter.setSeeMoreListener(seeMoreListener);
        adapters.add(titleAdapter);
    }

    /**
     * VLayout添加话题列表
     */
    private void addTopicView() {
        if (searchData == null || searchData.getTopics() == null || searchData.getTopics().size() == 0) {
            return;
        }
        int type = viewType.typeTopic;
        // The title goes in first and then the section, so each section sits directly under its
        // own header in adapters.
        addTitleView(viewType.typeTopic);
        // Topic rows are spaced by 18 dp, while the circles, video and image sections use no
        // spacing.
        LinearLayoutHelper topicListHelper = new LinearLayoutHelper(TOPIC_LIST_DIVIDER_HEIGHT);
        topicListHelper.setBgColor(0xFFFFFFFF);
        topicAdapter = new SearchComplexTopicAdapter(mActivity, topicListHelper, type, searchData);
        adapters.add(topicAdapter);
    }

    /**
     * VLayout添加圈子列表
     */
    private void addCirclesView() {
        if (searchData == null || searchData.getCircles() == null || searchData.getCircles().size() == 0) {
            return;
        }
        int type = viewType.typeCircles;
        addTitleView(type);
        LinearLayoutHelper circlesHelper = new LinearLayoutHelper(0);
        circlesHelper.setBgColor(0xFFFFFFFF);
        circlesAdapter = new SearchComplexCirclesAdapter(mActivity, circlesHelper, type, searchData);
        adapters.add(circlesAdapter);
    }

    /**
     * VLayout添加视频列表
     */
    private void addVideoView() {
        if (searchData == null || searchData.getVideos() == null || searchData.getVideos().size() == 0) {
            return;
        }
        int type = viewType.typeVideo;
        addTitleView(type);
        LinearLayoutHelper videoHelper = new LinearLayoutHelper(0);
        videoHelper.setBgColor(0xFFFFFFFF);
        videoAdapter = new SearchComplexVideoAdapter(mActivity, videoHelper, type, searchData);
        adapters.add(videoAdapter);
    }

    /**
     * VLayout添加图片列表
     */
    private void addImageView() {
        if (searchData == null || searchData.getPics() == null || searchData.getPics().size() == 0) {
            return;
        }
        int type = viewType.typeImage;
        addTitleView(type);
        LinearLayoutHelper imageHelper = new LinearLayoutHelper(0);
        imageHelper.setBgColor(0xFFFFFFFF);
        imageAdapter = new SearchComplexImageAdapter(mActivity, imageHelper, type, searchData);
        adapters.add(imageAdapter);
    }

    /**
     * VLayout添加作者列表
     */
    private void addAuthorView() {
        if (searchData == null || searchData.getAuthors() == null || searchData.getAuthors().size() == 0) {
            return;
        }
        int type = viewType.typeAuthor;
        addTitleView(type);
        LinearLayoutHelper authorHelper = new LinearLayoutHelper(USER_LIST_DIVIDER_HEIGHT);
        authorHelper.setBgColor(0xFFFFFFFF);
        authorAdapter = new SearchComplexAuthorAdapter(mActivity, authorHelper, type, searchData);
        adapters.add(authorAdapter);
    }

    /**
     * VLayout添加帖子列表
     */
    private void addPostView() {
        if (searchData == null
                || searchData.getPosts() == null
                || searchData.getPosts().size() == 0) {
            return;
        }
        int type = viewType.typePost;
        addTitleView(type);
        // Post rows take their spacing from a dimension resource and use the list divider colour
        // as background, unlike the white backgrounds of the other sections.
        LinearLayoutHelper linearLayoutHelper = new LinearLayoutHelper((int) this.getResources()
                .getDimension(R.dimen.wallpaperdd_list_divider_height));
        linearLayoutHelper.setBgColor(ContextCompat.getColor(BaseApplication.getContext(),
                R.color.wallpaperdd_list_divider_color));
        // postAdapter receives searchData's post list. ListUpdateListener and update later change
        // that list and notify postAdapter by index, which relies on positions in the list
        // matching positions in the adapter.
        postAdapter = new SearchComplexPostAdapter(mActivity, linearLayoutHelper, searchData.getPosts());
        // These anonymous subclasses keep the common behaviour by calling super and add one extra
        // search-result click statistic.
        CommonUserHeadClickListener headClickListener = new CommonUserHeadClickListener() {
            @Override
            public void onUserHeadClick(Activity activity, UserData userData) {
                super.onUserHeadClick(activity, userData);
                UmengEvent.logSearchResultListClick("综合");
            }
        };
        headClickListener.setLogPage("搜索综合帖子列表");
        postAdapter.setOnUserHeadClickListener(headClickListener);

        CommonMediaClickListener mediaClickListener = new CommonMediaClickListener() {
            @Override
            public void onMediaClick(Activity activity, int index, ArrayList mediaLists) {
                super.onMediaClick(activity, index, mediaLists);
                UmengEvent.logSearchResultListClick("综合");
            }
        };
        mediaClickListener.setLogName("搜索综合帖子列表");
        postAdapter.setOnItemMediaClickListener(mediaClickListener);
        postAdapter.setOnItemShareClickListener(new CommonPostShareClickListener());
        // Comment clicks use the inner CommentClickListener, which logs statistics and opens the
        // post detail; the other actions use the shared common listeners as they are.
        postAdapter.setOnItemCommentClickListener(new CommentClickListener());
        postAdapter.setOnItemPraiseAndDissClickListener(new CommonPraiseAndDissClickListener());
        postAdapter.setOnItemAttentionClickListener(new CommonAttentionClickListener());
        postAdapter.setOnItemFavorateClickListener(new CommonFavorateClickListener());
        adapters.add(postAdapter);
    }

    /**
     * vlayout添加加载更多的view
     */
    private void addLoadMoreView() {
        // A new footer is made for each rebuild, and its starting state comes from the first
        // page's hasMore flag.
        loadMoreAdapter = new VLayoutLoadMoreAdapter();
        loadMoreAdapter.setOnLoadMoreListener(new VLayoutLoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public boolean isRefreshing() {
                // Reports refreshing while searchList is reloading the whole result, so the footer
                // can see that a full reload is in progress.
                return searchList != null && searchList.isForceRetrieving();
            }

            @Override
            public void release() {

            }

            @Override
            public void onLoadMoreRequested() {
                loadMoreData();
            }
        });
        // A null post list or a result with no posts counts as no more data, so the footer is told
        // there is nothing more to load.
        boolean hasMore = searchData != null && searchData.getPosts() != null &&
                searchData.getPosts().hasMore;
        loadMoreAdapter.loadMoreComplete(hasMore);
        adapters.add(loadMoreAdapter);
    }

    protected final void startRefreshing() {
        if (refreshLayout == null) {
            return;
        }
        // Throttle example: if the last real refresh was at 100000 ms and the user pulls at 103000
        // ms, 3000 is less than 5000, so no request is sent; the spinner shows and stopRefreshing
        // clears it one second later.
        if (System.currentTimeMillis() - lastRefreshTime < 5 * 1000) {
            DDLog.d(TAG, "startRefreshing: Time less than 5s");
            if (!refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(true);
            }
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopRefreshing();
                }
            }, 1000);
        } else {
            // Outside the throttle window, a pull is ignored while a full reload or a page of
            // posts is still loading. lastRefreshTime is updated only when a request actually goes
            // out.
            if (searchList != null && searchList.isForceRetrieving()) {
                return;
            }
            if (loadMoreAdapter != null && loadMoreAdapter.isLoading()) {
                return;
            }
            if (!refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(true);
            }
            if (this.searchList != null) {
                this.searchList.getServiceData(true);
                lastRefreshTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Used by the throttled path in startRefreshing to clear the spinner after its one-second
     * delay.
     */
    private void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    protected void loadMoreData() {
        // SearchPostList is built once per result set, with scope "post", and later calls reuse
        // it; each call asks it to retrieve again, and the results come back through
        // ListUpdateListener.
        if (postList == null) {
            postList = new SearchPostList(keyword, "post", operate, true);
            listListener = new ListUpdateListener();
            postList.addListener(listListener);
        }
        postList.retrieveData();
    }

    @Override
    public void onDestroyView() {
        // Unregistering first stops update from running against the adapters that are set to null
        // below.
        super.onDestroyView();
        EventManager.getInstance().unregisterEvent("event_post_addpraisenum", this);
        EventManager.getInstance().unregisterEvent("event_post_adddissnum", this);
        EventManager.getInstance().unregisterEvent("event_comment_add", this);
        EventManager.getInstance().unregisterEvent("event_share_success", this);
        EventManager.getInstance().unregisterEvent("event_update_res_detail", this);
        EventManager.getInstance().unregisterEvent("event_user_follow_state_change", this);

        recyclerView = null;
        layoutManager = null;
        delegateAdapter = null;
        topicAdapter = null;
        circlesAdapter = null;
        videoAdapter = null;
        imageAdapter = null;
        authorAdapter = null;
        postAdapter = null;
        loadMoreAdapter = null;
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout = null;
        }
        if (adapters != null) {
            adapters.clear();
            adapters = null;
        }
        searchData = null;
        firstTitleType = -1;
        // Clearing the callback keeps a response still in flight from reaching this fragment after
        // its views are gone. A null searchList also makes later loadData calls return at once.
        if (searchList != null) {
            searchList.setServiceDataCallback(null);
            searchList = null;
        }
        if (postList != null) {
            postList.removeListener(listListener);
            postList = null;
        }
    }

    @Override
    protected void parseBundleData(Bundle bundle) {
        super.parseBundleData(bundle);
        // These values are captured by searchList and postList when those objects are created, so
        // changing them afterwards does not affect lists already built.
        keyword = bundle.getString(KEY_KEYWORD);
        operate = bundle.getString(KEY_OPERATE);

    }

    @Override
    public void update(Observable observable, EventInfo info) {
        // This branch only checks that a bundle is present. It refreshes the attention views of
        // both the author and post sections without looking at which user changed.
        if ("event_user_follow_state_change".equalsIgnoreCase(info.getEventName())) {
            if (searchData == null) {
                return;
            }
            if (info.getBundle() == null) {
                return;
            }
            if (authorAdapter != null) {
                authorAdapter.updateAttentionView();
            }
            if (postAdapter != null) {
                postAdapter.updateAttentionView();
            }
        } else if (info.getEventName().equalsIgnoreCase("event_post_addpraisenum")) {
            if (searchData == null || searchData.getPosts() == null) {
                return;
            }
            if (postAdapter == null) {
                return;
            }
            if (info.getBundle() == null) {
                return;
            }

            // A missing id reads as -1 and the event is ignored. Only the first post with a
            // matching id is updated, and its row is rebound with a partial-update payload.
            int resId = info.getBundle().getInt("key_praiseanddiss_id", -1);
            if (resId < 0) {
                return;
            }

            ArrayList<PostData> infoList = searchData.getPosts();
            for (int ii = 0; ii < infoList.size(); ++ii) {
                PostData tmpPostData = infoList.get(ii);
                if (tmpPostData == null)
                    continue;
                if (tmpPostData.getId() == resId) {
                    boolean bCancel = info.getBundle().getBoolean("key_praiseanddiss_cancel", false);
                    int numCnt = tmpPostData.getPraisenum();
                    // Cancel subtracts one and otherwise one is added, with a floor of 0; for
                    // example, a count of 0 with cancel gives -1, which is stored as 0.
                    numCnt = (bCancel ? numCnt - 1 : numCnt + 1);
                    if (numCnt < 0) {
                        numCnt = 0;
                    }
                    tmpPostData.setPraisenum(numCnt);
                    postAdapter.notifyItemChanged(ii, "payloads_addpraisenum");
                    break;
                }
            }
        } else if (info.getEventName().equalsIgnoreCase("event_post_adddissnum")) {
            if (searchData == null || searchData.getPosts() == null) {
                return;
            }
            if (postAdapter == null) {
                return;
            }
            if (info.getBundle() == null) {
                return;
            }

            // Same rules as the praise branch, applied to the diss count with its own payload.
            int resId = info.getBundle().getInt("key_praiseanddiss_id", -1);
            if (resId < 0) {
                return;
            }

            ArrayList<PostData> postList = searchData.getPosts();
            for (int ii = 0; ii < postList.size(); ++ii) {
                PostData tmpPostData = postList.get(ii);
                if (tmpPostData == null)
                    continue;
                if (tmpPostData.getId() == resId) {
                    boolean bCancel = info.getBundle().getBoolean("key_praiseanddiss_cancel", false);
                    int numCnt = tmpPostData.getDissnum();
                    numCnt = (bCancel ? numCnt - 1 : numCnt + 1);
                    if (numCnt < 0) {
                        numCnt = 0;
                    }
                    tmpPostData.setDissnum(numCnt);
                    postAdapter.notifyItemChanged(ii, "payloads_adddissnum");
                    break;
                }
            }
        } else if (info.getEventName().equalsIgnoreCase("event_comment_add")) {
            if (searchData == null || searchData.getPosts() == null) {
                return;
            }
            if (postAdapter == null) {
                return;
            }
            if (info.getBundle() == null) {
                return;
            }

            Bundle bundle = info.getBundle();
            // Unlike the praise branch, a missing comment id reads as 0 and is not rejected. The
            // count grows by one with no upper limit.
            int id = bundle.getInt("key_comment_id");
            String strType = bundle.getString("key_comment_type");
            if (strType == null) {
                return;
            }

            // strType must be the exact name of a COMMENT_TYPE constant; only POST comments change
            // a count here.
            if (CommentList.COMMENT_TYPE.valueOf(strType) == CommentList.COMMENT_TYPE.POST) {
                ArrayList<PostData> postList = searchData.getPosts();
                for (int ii = 0; ii < postList.size(); ++ii) {
                    PostData tmpPostData = postList.get(ii);
                    if (tmpPostData == null)
                        continue;
                    if (tmpPostData.getId() == id) {
                        tmpPostData.setCommentnum(tmpPostData.getCommentnum() + 1);
                        postAdapter.notifyItemChanged(ii, "payloads_addcommentnum");
                        break;
                    }
                }
            }
        } else if (info.getEventName().equalsIgnoreCase("event_share_success")) {
            if (searchData == null || searchData.getPosts() == null) {
                return;
            }
            if (postAdapter == null) {
                return;
            }
            if (info.getBundle() == null) {
                return;
            }

            Bundle bundle = info.getBundle();
            int id = bundle.getInt("key_share_id");
            String strType = bundle.getString("key_share_type");
            if (strType == null) {
                return;
            }

            // The share type is compared with the POST type string, ignoring case; any other share
            // type leaves the list unchanged.
            if (strType.equalsIgnoreCase(WallpaperShareUtils.EShareType.POST.typeStr())) {
                ArrayList<PostData> allPostList = searchData.getPosts();
                for (int ii = 0; ii < allPostList.size(); ++ii) {
                    PostData tmpPostData = allPostList.get(ii);
                    if (tmpPostData == null)
                        continue;
                    if (tmpPostData.getId() == id) {
                        tmpPostData.setSharenum(tmpPostData.getSharenum() + 1);
                        postAdapter.notifyItemChanged(ii, "payloads_addsharenum");
                        break;
                    }
                }
            }
        }
    }

    /**
     * Receives load-more results from postList and appends them to searchData's posts; message
     * codes other than 0, 1, 2 and 32 are ignored.
     */
    private class ListUpdateListener implements IMelnodexListListener {
        @Override
        public void onListUpdate(MelnodexList list, int msg) {
            // Returns early when the fragment has been torn down or has no post section, so a page
            // that arrives then is dropped.
            if (searchData == null || loadMoreAdapter == null || postAdapter == null || list == null) {
                return;
            }
            switch (msg) {
                // 加载失败
                case 1:
                case 2:
                    loadMoreAdapter.loadMoreFail();
                    break;
                // 加载成功，追加数据
                case 0:
                case 32:
                    ArrayList<PostData> postList = searchData.getPosts();
                    // orgSize is read before addAll so it marks where the insert starts. With 10
                    // posts shown and a page of 10, the new rows land at positions 10 to 19, and
                    // hasMoreData then tells the footer whether to offer another page.
                    int orgSize = postList == null ? 0 : postList.size();
                    if (postList != null) {
                        postList.addAll(list.getData());
                        postAdapter.notifyItemRangeInserted(orgSize, list.getListSize());
                    }
                    loadMoreAdapter.loadMoreComplete(list.hasMoreData());
                    break;
            }
        }
    }

    /**
     * Logs the click to two statistics helpers and to the data manager, then opens the post detail
     * with 0 and the POST comment type.
     */
    private class CommentClickListener implements SearchComplexPostAdapter.OnItemCommentClickListener {
        @Override
        public void onCommentClick(View itemView, int pos, PostData postData) {
            if (null != postData) {
                // 统计数据
                BaseUmengEvent.logClickListItem("搜索综合帖子列表");
                UmengEvent.logSearchResultListClick("综合");
                // The log request is sent with a null callback, so its result is not observed
                // here.
                AppDepend.Ins.provideDataManager().logClickListItem("搜索综合帖子列表").enqueue(null);

                PostDetailActivity.start(mActivity, postData, 0, CommentList.COMMENT_TYPE.POST);
            }
        }
    }


    /**
     * Only title adapters created after this call receive the listener; existing ones keep
     * whatever value was stored when they were built.
     */
    public void setSeeMoreListener(SearchComplexTitleAdapter.SeeMoreListener seeMoreListener) {
        this.seeMoreListener = seeMoreListener;
    }
}
