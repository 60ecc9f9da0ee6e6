/*
 * Shows search results for one keyword as a grid that combines two paged lists, video wallpapers
 * and still pictures, in one adapter. onCreate builds both lists from the fragment arguments,
 * onCreateView wires the views, adapter and list listeners, and onActivityCreated starts the first
 * retrieval; the lists then report back through the listener classes. The two listeners share the
 * firstLoad flag, so the adapter is attached to the RecyclerView only once neither list is still
 * retrieving, and they also share the loading, failure and empty views. Listeners are removed when
 * the view is destroyed and the lists are dropped in onDestroy, so the callbacks first check for
 * null fields.
 */
package com.soldaren.wallpaper.ui.search;

import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.IMelnodexListListener;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.ui.view.recycler.FixGridLayoutManager;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.SearchWallpaperList;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.test.AdminUtil;
import com.soldaren.wallpaper.ui.detail.WpDetailActivity;
import com.soldaren.wallpaper.user.UserLoginActivity;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.HashMap;

@StatisticsPage("搜索结果页面")
public class SearchResultImageFragment extends BaseFragment {
    private static final String TAG = "SearchResultImageFragment";
    private static final String KEY_KEYWORD = "keyword";
    private static final String KEY_OPERATE = "operate";
    /**
     * The grid layout manager gets SPAN_COUNT * 2 = 6 spans, see onCreateView.
     */
    private static final int SPAN_COUNT = 3;
    /**
     * Set only on the video list; the picture list keeps whatever page size SearchWallpaperList
     * uses by default.
     */
    private static final int PAGE_SIZE = 30;

    private RecyclerView mIamgeRv;

    private SearchImageAdapter mImageAdapter;
    private SearchWallpaperList mPicList;
    private SearchWallpaperList mVideoList;

    private LiveWallpaperListUpdateListener mLiveWallpaperListListener;
    private ImageListUpdateListener mImageListListener;

    private ProgressBar mLoadingPb;
    private View mFailedView;
    private TextView mTextTv;
    private View mEmptyView;

    /**
     * Shared by both list listeners: stays true until a successful update finds the other list
     * idle and attaches the adapter, and is reset to true for each rebuilt view.
     */
    private boolean firstLoad = true;
    private String mKeyword;

    /**
     * True when the keyword matches one fixed audit keyword; it is passed to both lists and the
     * adapter, and together with the search-option flag it adds one extra adapter item that the
     * failure and insert calculations subtract.
     */
    private boolean mIsAuditMode = false;
    private View mRootView;

    /**
     * Keyword and source go into the arguments bundle, which the framework keeps across
     * recreation; onCreate calls getArguments() without a null check, so the fragment has to be
     * created through this method.
     */
    public static SearchResultImageFragment newInstance(String keyword, String from) {
        Bundle args = new Bundle();
        args.putString(KEY_KEYWORD, keyword);
        args.putString(KEY_OPERATE, from);
        SearchResultImageFragment fragment = new SearchResultImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.wallpaperdd_fragment_search_result_image, container, false);
        mIamgeRv = mRootView.findViewById(R.id.image_rv);
        mLoadingPb = mRootView.findViewById(R.id.list_loading_pb);
        mFailedView = mRootView.findViewById(R.id.list_failed_view);
        mTextTv = mRootView.findViewById(R.id.text_tv);
        mEmptyView = mRootView.findViewById(R.id.list_empty_view);

        // Starts in the loading state; the failed and empty views appear only after a list
        // callback decides so.
        mLoadingPb.setVisibility(View.VISIBLE);
        mFailedView.setVisibility(View.GONE);
        mFailedView.setOnClickListener(new RetryClickListener());
        mEmptyView.setVisibility(View.GONE);

        // mPicList and mVideoList already exist here because onCreate runs before onCreateView.
        mImageAdapter = new SearchImageAdapter(mActivity, mPicList, mVideoList, mIsAuditMode);
        // Listeners are attached per view, and a rebuilt view attaches its adapter on the first load again.
        mVideoList.addListener(mLiveWallpaperListListener);
        mPicList.addListener(mImageListListener);
        firstLoad = true;
        // Server config flag with false as the default passed to the converter; when on, the
        // adapter counts one extra item, which the listeners' itemCount checks account for.
        boolean showBaiduSearch = ConvertUtils.convertToBoolean(ServerConfig.getInstance().getConfig("show_baidu_search"),false);
        mImageAdapter.setShowBaiduSearch(showBaiduSearch);
        mImageAdapter.setOnImageItemClickListener(new ImageClickListener());
        mImageAdapter.setOnImageItemLongClickListener(new ImageLongClickListener());
        mImageAdapter.setOnLoadMoreListener(new LoadMoreListener());
        mImageAdapter.setOnLiveWallpaperItemClickListener(new VideoClickListener());
        mImageAdapter.setOnLiveWallpaperLoadMoreClickListener(new LiveWallpaperLoadMoreClickListener());
        mImageAdapter.setOnResourceAuditFinishClickListener(new AuditFinishListener());
        mIamgeRv.setLayoutManager(new FixGridLayoutManager(mActivity, SPAN_COUNT * 2));
        mIamgeRv.addItemDecoration(new SearchResultImageItemDecoration());
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Videos are fetched unless the server setting vwp_setting converts to 0, with 3 passed as
        // the default; pictures are fetched only in the wallpaper app.
        if (ConvertUtils.convertToInt(ServerConfig.getInstance().getConfig("vwp_setting"), 3) != 0) {
            mVideoList.retrieveData();
        }
        if (BaseApplication.isWallpaperApp()) {
            mPicList.retrieveData();
        }
        mLoadingPb.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mKeyword = getArguments().getString(KEY_KEYWORD, "");
        String from = getArguments().getString(KEY_OPERATE);

        // Exact match of the whole keyword; mKeyword falls back to an empty string when the
        // argument is missing, so equals is never called on null.
        mIsAuditMode = mKeyword.equals("*#06#审核");

        // Both lists share keyword, audit mode and search source; they differ in data type and in
        // the video list's explicit page size.
        mVideoList = new SearchWallpaperList(mKeyword, mIsAuditMode);
        mVideoList.setDataType(SearchWallpaperList.DataType.VIDEO);
        mVideoList.setPageSize(PAGE_SIZE);
        mVideoList.setSearchSource(from);
        mLiveWallpaperListListener = new LiveWallpaperListUpdateListener();

        mPicList = new SearchWallpaperList(mKeyword, mIsAuditMode);
        mPicList.setDataType(SearchWallpaperList.DataType.PIC);
        mPicList.setSearchSource(from);
        mImageListListener = new ImageListUpdateListener();
    }

    @Override
    public void onResume() {
        super.onResume();

        // mImageAdapter is null before the first onCreateView and after onDestroyView, so the call
        // is guarded.
        if(mImageAdapter != null) {
            mImageAdapter.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The adapter is released and nulled first; listener callbacks that still arrive see the
        // null and return early.
        if(mImageAdapter != null) {
            mImageAdapter.onDestroy();
            mImageAdapter = null;
        }

        // Listeners are detached so the lists stop calling back into a destroyed view; the lists
        // are kept for a rebuilt view.
        if (mVideoList != null && mLiveWallpaperListListener != null) {
            mVideoList.removeListener(mLiveWallpaperListListener);
        }

        if (mPicList != null && mImageListListener != null) {
            mPicList.removeListener(mImageListListener);
        }

        mRootView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the lists gone, any later click or callback stops at its null check.
        mVideoList = null;
        mPicList = null;
    }

    /**
     * Reveals more of the already fetched video list inside the adapter rather than fetching: the
     * wallpaper app shows 3 at first and the other build 9, each later call adds 9, and the result
     * is capped by the list size. Example in the wallpaper app with 30 fetched: 0 becomes 3, then
     * 12, 21 and 30; with 5 fetched in the other build, min(9, 5) = 5.
     */
    private void updateLiveWallpaperList() {
        if (mIamgeRv == null || mImageAdapter == null || mVideoList == null) {
            return;
        }
        // This starting value is overwritten on every branch below.
        int updateNum = 9;
        if (BaseApplication.isWallpaperApp()) {
            if (mImageAdapter.getCurLiveWallpaperSize() == 0) {
                // 先更新3张
                updateNum = 3;
            } else {
                updateNum = (mImageAdapter.getCurLiveWallpaperSize() + 9);
            }
        } else {
            if (mImageAdapter.getCurLiveWallpaperSize() == 0) {
                updateNum = 9;
            } else {
                updateNum = (mImageAdapter.getCurLiveWallpaperSize() + 9);
            }
        }
        // Size before this call, kept to size the inserted range.
        int lastSize = mImageAdapter.getCurLiveWallpaperSize();
        mImageAdapter.setCurLiveWallpaperSize((updateNum > mVideoList.getListSize()) ?
                mVideoList.getListSize() : updateNum);
        // Load-more status 4 when the server has no more and every fetched item is shown, for
        // example 30 of 30 with hasMoreData false; otherwise 3.
        if (!mVideoList.hasMoreData() && mImageAdapter.getCurLiveWallpaperSize() >= mVideoList.getListSize()) {
            mImageAdapter.setLoadMoreStatus(4);
        } else {
            mImageAdapter.setLoadMoreStatus(3);
        }
        // While the picture list is still retrieving the adapter is not attached yet; the picture
        // listener attaches it on its own success.
        if (firstLoad && mPicList.isRetrieving()) {
            DDLog.d(TAG, "LiveWallpaperListUpdateListener$onListUpdate：first load data livewallpaper isRetrieving");
        } else if (firstLoad) {
            DDLog.d(TAG, "LiveWallpaperListUpdateListener$onListUpdate：first load data finish");
            firstLoad = false;
            mIamgeRv.setAdapter(mImageAdapter);
            // The empty view is used only outside the wallpaper app, where pictures are never
            // fetched, so zero videos means nothing to show.
            if (!BaseApplication.isWallpaperApp() && mImageAdapter.getCurLiveWallpaperSize() == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            DDLog.d(TAG, "LiveWallpaperListUpdateListener$onListUpdate：success");
            // The count inserted is the growth in shown videos, e.g. going from 3 to 12 inserts 9
            // items.
            mImageAdapter.notifyItemRangeInserted(lastSize == 0 ? 0 : lastSize + 1,
                    mImageAdapter.getCurLiveWallpaperSize() - lastSize);
            if (!BaseApplication.isWallpaperApp() && mImageAdapter.getCurLiveWallpaperSize() == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Handles picture list updates; it mirrors the video listener but leaves the load-more status
     * alone, and on success it records the new picture count before deciding whether to attach the
     * adapter or notify an insertion.
     */
    private class ImageListUpdateListener implements IMelnodexListListener {

        @Override
        public void onListUpdate(MelnodexList list, int retStatus) {
            // Any null field means the view or the lists are gone, so the update is dropped.
            if (mIamgeRv == null || mImageAdapter == null || mPicList == null || mVideoList == null
                    || mFailedView == null || mTextTv == null || mLoadingPb == null) {
                DDLog.d(TAG, "ImageListUpdateListener$onListUpdate：cancel");
                return;
            }

            // 开始加载列表
            if (retStatus == 31) {
                DDLog.d(TAG, "ImageListUpdateListener$onListUpdate：begin load list");
            }
            // 列表加载失败
            else if (retStatus == 1) {
                DDLog.d(TAG, "ImageListUpdateListener$onListUpdate：fail retrieve data");
                // The adapter holds one fixed item when audit mode or the search option is on, so
                // an adapter holding only that many items shows no results yet.
                int itemCount = (mIsAuditMode || mImageAdapter.isShowBaiduSearch()) ? 1 : 0;
                // Failure UI appears only when the video list is idle too and nothing is shown; a
                // failure while videos are still loading or already displayed stays silent.
                if (!mVideoList.isRetrieving() && mImageAdapter.getItemCount() == itemCount) {
                    // The forbidden check reads the picture list in this listener.
                    if (mPicList.isForbidden()) {
                        // The forbidden and non-admin messages are bold, and the generic message
                        // resets bold to false because the same TextView is reused across
                        // failures.
                        mTextTv.setText("您搜索的关键字涉嫌违规，请换词再搜索");
                        final TextPaint tp = mTextTv.getPaint();
                        if (tp != null) {
                            tp.setFakeBoldText(true);
                        }
                    } else if (mPicList.isNoAdministrator()) {
                        mTextTv.setText("您不是管理员，不支持搜索该资源");
                        final TextPaint tp = mTextTv.getPaint();
                        if (tp != null) {
                            tp.setFakeBoldText(true);
                        }
                    } else {
                        mTextTv.setText(getResources().getString(R.string.common_load_list_failed));
                        final TextPaint tp = mTextTv.getPaint();
                        if (tp != null) {
                            tp.setFakeBoldText(false);
                        }
                    }
                    mFailedView.setVisibility(View.VISIBLE);
                    mLoadingPb.setVisibility(View.GONE);
                }
            }
            // 加载更多数据失败
            else if (retStatus == 2) {
                DDLog.d(TAG, "ImageListUpdateListener$onListUpdate：fail retrieve more data");
            }
            // 刷新或加载更多成功
            else {
                // The loading bar is hidden only when the video list is idle as well, so it stays
                // visible while either list is working.
                if (!mVideoList.isRetrieving()) {
                    mLoadingPb.setVisibility(View.GONE);
                    mFailedView.setVisibility(View.GONE);
                }
                int curPicSize;
                curPicSize = mImageAdapter.getCurImageSize();
                int itemCount = (mIsAuditMode || mImageAdapter.isShowBaiduSearch()) ? 1 : 0;
                // Computed before setCurImageSize changes the count, so it marks the old end: with
                // one extra item and an item count of 31, inserts start at 30.
                int startPosition = mImageAdapter.getItemCount() - itemCount;

                // 更新当前的列表数量
                mImageAdapter.setCurImageSize(mPicList.getListSize());
                // 如果是第一次加载数据，则手动添加 adapter
                if (firstLoad && mVideoList.isRetrieving()) {
                    DDLog.d(TAG, "ImageListUpdateListener$onListUpdate：first load data livewallpaper isRetrieving");
                } else if (firstLoad) {
                    DDLog.d(TAG, "ImageListUpdateListener$onListUpdate：first load data finish");
                    firstLoad = false;
                    mIamgeRv.setAdapter(mImageAdapter);
                } else {
                    DDLog.d(TAG, "ImageListUpdateListener$onListUpdate：success");
                    mImageAdapter.notifyItemRangeInserted(startPosition,
                            mImageAdapter.getCurImageSize() - curPicSize);
                }
            }
        }
    }

    /**
     * Handles video list updates and also drives the adapter's load-more status: 1 when a load
     * begins, 2 when loading more fails, and 3 or 4 from updateLiveWallpaperList on success.
     */
    private class LiveWallpaperListUpdateListener implements IMelnodexListListener {

        @Override
        public void onListUpdate(MelnodexList list, int retStatus) {
            if (mIamgeRv == null || mImageAdapter == null || mVideoList == null || mPicList == null
                    || mFailedView == null || mTextTv == null || mLoadingPb == null) {
                DDLog.d(TAG, "LiveWallpaperListUpdateListener$onListUpdate：cancel");
                return;
            }

            // 开始加载列表
            if (retStatus == 31) {
                DDLog.d(TAG, "LiveWallpaperListUpdateListener$onListUpdate：begin load list");
                mImageAdapter.setLoadMoreStatus(1);
            }
            // 列表加载失败
            else if (retStatus == 1) {
                DDLog.d(TAG, "LiveWallpaperListUpdateListener$onListUpdate：fail retrieve data");
                int itemCount = (mIsAuditMode || mImageAdapter.isShowBaiduSearch()) ? 1 : 0;
                // Same rule as the picture listener with the roles swapped; the error text here
                // reads the video list's forbidden and admin flags.
                if (!mPicList.isRetrieving() && mImageAdapter.getItemCount() == itemCount) {
                    if (mVideoList.isForbidden()) {
                        mTextTv.setText("您搜索的关键字涉嫌违规，请换词再搜索");
                        final TextPaint tp = mTextTv.getPaint();
                        if (tp != null) {
                            tp.setFakeBoldText(true);
                        }
                    } else if (mVideoList.isNoAdministrator()) {
                        mTextTv.setText("您不是管理员，不支持搜索该资源");
                        final TextPaint tp = mTextTv.getPaint();
                        if (tp != null) {
                            tp.setFakeBoldText(true);
                        }
                    } else {
                        mTextTv.setText(getResources().getString(R.string.common_load_list_failed));
                        final TextPaint tp = mTextTv.getPaint();
                        if (tp != null) {
                            tp.setFakeBoldText(false);
                        }
                    }
                    mFailedView.setVisibility(View.VISIBLE);
                    mLoadingPb.setVisibility(View.GONE);
                }
            }
            // 加载更多数据失败
            else if (retStatus == 2) {
                DDLog.d(TAG, "LiveWallpaperListUpdateListener$onListUpdate：fail retrieve more data");
                mImageAdapter.setLoadMoreStatus(2);
            }
            // 刷新或加载更多成功
            else {
                if (!mPicList.isRetrieving()) {
                    mFailedView.setVisibility(View.GONE);
                    mLoadingPb.setVisibility(View.GONE);
                }
                // Success hands off to updateLiveWallpaperList, which reveals the next batch and
                // either attaches the adapter or notifies the insertion.
                updateLiveWallpaperList();
            }
        }
    }

    /**
     * Retrying from the failure view repeats the same conditional fetches as onActivityCreated and
     * shows the loading bar again.
     */
    private class RetryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (mVideoList == null || mPicList == null || mLoadingPb == null) {
                return;
            }
            if (ConvertUtils.convertToInt(ServerConfig.getInstance().getConfig("vwp_setting"), 3) != 0) {
                mVideoList.retrieveData();
            }
            if (BaseApplication.isWallpaperApp()) {
                mPicList.retrieveData();
            }
            mLoadingPb.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reports a result click with its type, keyword and data id to the statistics helper and two
     * event helpers, then sends a server request queued with a null callback, so its outcome is
     * not handled here.
     */
    protected void logClick(boolean isLiveWallpaper, int dataId) {
        HashMap<String, String> attr = new HashMap<String, String>();
        if (isLiveWallpaper) {
            attr.put("type", "视频桌面");
        } else {
            attr.put("type", "静态壁纸");
        }
        attr.put("keyword", mKeyword);
        attr.put("dataid", String.valueOf(dataId));
        StatisticsHelper.onEvent(mActivity, "CLICKPIC_IN_LIST_SEARCH", attr);

        UmengEvent.logSearchResultItemClick(mKeyword, dataId);
        BaseUmengEvent.logClickListItem("搜索");

        AppDepend.Ins.provideDataManager().logClickListItem("搜索", dataId, mKeyword).enqueue(null);
    }

    /**
     * Audit completion is routed by login state: a user who is not logged in is sent to login, a
     * non-admin gets a toast, and only an admin reaches AdminUtil with the picture list.
     */
    private class AuditFinishListener implements SearchImageAdapter.OnResourceAuditFinishListener {

        @Override
        public void onFinish() {
            if (mActivity == null || mPicList == null) {
                return;
            }
            if (!WallpaperLoginUtils.getInstance().isLogin()) {
                UserLoginActivity.start(mActivity);
            } else if (!WallpaperLoginUtils.getInstance().isAdmin()) {
                ToastUtils.showLong("您没有权限执行该操作！");
            } else {
                AdminUtil.resourceAuditFinish(mActivity, mPicList);
            }
        }
    }

    /**
     * Chooses between fetching and revealing. It fetches when fewer than 9 fetched videos remain
     * hidden and the server has more, e.g. 21 shown of 30; it returns when everything fetched is
     * shown; otherwise it reveals locally, e.g. 9 of 30 becomes 18, or 25 of 30 with no more data
     * becomes 30.
     */
    private class LiveWallpaperLoadMoreClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (mImageAdapter == null || mVideoList == null) {
                return;
            }
            if ((mImageAdapter.getCurLiveWallpaperSize() + 9) >= mVideoList.getListSize()
                    && mVideoList.hasMoreData()) {
                // A vwp_setting of 0 blocks this fetch too; a fetched page then reaches
                // updateLiveWallpaperList through the video listener's success branch.
                if (ConvertUtils.convertToInt(ServerConfig.getInstance().getConfig("vwp_setting"), 3) != 0) {
                    mVideoList.retrieveData();
                }
            } else if (mImageAdapter.getCurLiveWallpaperSize() == mVideoList.getListSize()) {
                return;
            } else {
                updateLiveWallpaperList();
            }
        }
    }

    /**
     * Picture paging requests are dropped while a fetch is in flight, so requests for the same
     * page are not repeated, and when the server has no more; fetching happens only in the
     * wallpaper app.
     */
    private class LoadMoreListener implements SearchImageAdapter.OnLoadMoreListener {

        @Override
        public void loadMore() {
            if (mPicList == null || mLoadingPb == null) {
                return;
            }
            // 如果正在加载数据，则先返回
            if (mPicList.isRetrieving()) {
                return;
            }
            // 如果没有更多数据，则先返回
            if (!mPicList.hasMoreData()) {
                return;
            }
            if (BaseApplication.isWallpaperApp()) {
                mPicList.retrieveData();
                mLoadingPb.setVisibility(View.VISIBLE);
            }
        }
    }

    private class ImageClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // The position is checked against the fetched picture count before it indexes the
            // list.
            if (mActivity == null || mPicList == null || mPicList.getListSize() <= position) {
                return;
            }

            // The detail screen gets the whole picture list and the clicked position.
            WpDetailActivity.start(mActivity, mPicList, position);
            logClick(false, ((BaseData) mPicList.getListData(position)).getDataid());
        }
    }

    private class VideoClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // The instanceof test also fails for null, so only video entries open the detail
            // screen and are logged.
            if (mVideoList == null || (!(mVideoList.getListData(position) instanceof VideoData))) {
                return;
            }
            WpDetailActivity.start(mActivity, mVideoList, position);
            logClick(true, ((BaseData) mVideoList.getListData(position)).getDataid());
        }
    }

    private class ImageLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
            if (mActivity == null || mPicList == null || mPicList.getListSize() <= position) {
                return false;
            }
            // Long press is for admins only; returning false for everyone else leaves the event
            // unconsumed.
            if (!WallpaperLoginUtils.getInstance().isLogin() || !WallpaperLoginUtils.getInstance().isAdmin()) {
                return false;
            }

            BaseData baseData = (BaseData) mPicList.getListData(position);
            // Only WallpaperData entries can be audited; returning true consumes the long press.
            if (!(baseData instanceof WallpaperData)) {
                return false;
            }
            AdminUtil.resourceAudit(mActivity, (WallpaperData) baseData);
            return true;
        }
    }
}
