/*
 * Shows one community post feed as a scrolling list and keeps its rows current as posts change
 * elsewhere in the app. The fragment is created through newInstance, which stores a list id and
 * label in its arguments; getList reads them back and picks the backing post list by id. initViews
 * then wires the row listeners, adds an optional header chosen by the same id, and subscribes to
 * six event names. Row taps and comment taps both go through onItemClick to open the post detail
 * screen, while update finds the changed post by id and asks the adapter to rebind only that row
 * with a payload string. onRefresh chooses between a realtime and a normal reload for PostList
 * feeds and also reloads the circles header when one exists.
 */
package com.soldaren.wallpaper.ui.community;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.listener.BottomFragmentSwitchInter;
import com.soldaren.common.ui.view.recycler.LinearItemDecoration;
import com.soldaren.common.utils.SPUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.nativead.PostListNativeAd;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.list.BasePostList;
import com.soldaren.wallpaper.list.CirclesPostList;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.list.PostList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.listeners.CommonFavorateClickListener;
import com.soldaren.wallpaper.listeners.CommonMediaClickListener;
import com.soldaren.wallpaper.listeners.CommonPostShareClickListener;
import com.soldaren.wallpaper.listeners.CommonPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.CommonUserHeadClickListener;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.ui.circles.view.BaseCirclesView;
import com.soldaren.wallpaper.ui.circles.view.CirclesFollowView;
import com.soldaren.wallpaper.ui.circles.view.CirclesPostView;
import com.soldaren.wallpaper.ui.community.adapter.PostListAdapter;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;

/**
 * The page name embeds mLabel, which holds the label only after getList has read the arguments.
 */
@StatisticsPage(value = "社区_${mLabel}")
public class PostListFragment extends BaseListFragment<BasePostList, PostListAdapter>
        implements BottomFragmentSwitchInter, Observer {
    /**
     * Bundle keys shared by newInstance and getList; KEY_LIST_ID is also read from event bundles
     * in update, so senders of the detail-update event must use the same key string.
     */
    private static final String KEY_LIST_ID = "key_list_id";
    private static final String KEY_LABEL = "key_label";

    /**
     * listId is assigned only in getList; before that it is 0, which takes the default header case
     * and the second label in every label choice below.
     */
    private int listId;
    /**
     * Read only when getList builds a CirclesPostList, so setCirclesTagId must be called before
     * getList runs for the tag to take effect; otherwise the list is built with 0.
     */
    private int circlesTagId;
    String mLabel;
    /**
     * Kept only for the 40000/40001 header so onRefresh can reload it; the follow header added for
     * 999999971 is not stored and so is not reloaded there.
     */
    private BaseCirclesView circlesView = null;

    /**
     * Adds at most one header view, chosen by listId, so getList must already have set listId when
     * this runs.
     */
    private void addListHeader() {
        switch (listId) {
            case 40000:
            case 40001:
                circlesView = new CirclesPostView(mActivity);
                mAdapter.addHeaderView(circlesView);
                break;
            case 999999971:
                mAdapter.addHeaderView(new CirclesFollowView(mActivity));
                break;
            default:
                break;
        }
    }

    public static PostListFragment newInstance(int listId, String label) {
        PostListFragment fragment = new PostListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_LIST_ID, listId);
        bundle.putString(KEY_LABEL, label);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected IAdapterNativeAd getAdapterNativeAd() {
        // Only listId 40000 gets the first label; every other id, including the circles and
        // message lists, gets the second. The same choice is repeated for media clicks and click
        // logging.
        return new PostListNativeAd(listId == 40000 ? "最热帖子" : "最新帖子");
    }

    @Override
    protected void initViews() {
        // The divider height comes from a dimension resource, truncated to whole pixels by the int
        // cast.
        addItemDecoration(new LinearItemDecoration((int) getResources().getDimension(R.dimen.wallpaperdd_list_divider_height)));
        mAdapter.setOnUserHeadClickListener(new CommonUserHeadClickListener().setLogPage("帖子列表"));
        mAdapter.setOnItemMediaClickListener(new CommonMediaClickListener().setLogName(listId == 40000 ? "最热帖子" : "最新帖子"));
        mAdapter.setOnItemShareClickListener(new CommonPostShareClickListener());
        // Comment taps reuse the row-click path through CommentClickListener.
        mAdapter.setOnItemCommentClickListener(new CommentClickListener());
        mAdapter.setOnItemPraiseAndDissClickListener(new CommonPraiseAndDissClickListener());
        mAdapter.setOnItemFavorateClickListener(new CommonFavorateClickListener());
        addListHeader();
        // Each name registered here has a matching unregister in onDestroyView; adding an event to
        // update needs both, or the fragment either never receives it or stays registered after
        // its view is gone.
        EventManager.getInstance().registerEvent("event_post_addpraisenum", this);
        EventManager.getInstance().registerEvent("event_post_adddissnum", this);
        EventManager.getInstance().registerEvent("event_comment_add", this);
        EventManager.getInstance().registerEvent("event_share_success", this);
        EventManager.getInstance().registerEvent("event_update_res_detail", this);
        EventManager.getInstance().registerEvent("event_user_follow_state_change", this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventManager.getInstance().unregisterEvent("event_post_addpraisenum", this);
        EventManager.getInstance().unregisterEvent("event_post_adddissnum", this);
        EventManager.getInstance().unregisterEvent("event_comment_add", this);
        EventManager.getInstance().unregisterEvent("event_share_success", this);
        EventManager.getInstance().unregisterEvent("event_update_res_detail", this);
        EventManager.getInstance().unregisterEvent("event_user_follow_state_change", this);
    }

    @Override
    protected void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        super.onItemClick(view, holder, position);
        // The bound check ignores positions at or past the end of the loaded data, so such a tap
        // does nothing beyond the base handling.
        if (null != mList && mList.getListSize() > position) {
            String label = listId == 40000 ? "最热帖子" : "最新帖子";
            BaseUmengEvent.logClickListItem(label);
            // The click is logged both to the analytics helper and through the data manager; the
            // request is queued with a null callback, so its result is not handled here.
            AppDepend.Ins.provideDataManager()
                    .logClickListItem(label)
                    .enqueue(null);
            // update accepts detail-update events only when their KEY_LIST_ID equals this
            // fragment's listId, which is the value passed to the detail screen here.
            PostDetailActivity.start(mActivity, mList.getListData(position), listId, CommentList.COMMENT_TYPE.POST);
        }
    }

    @Override
    protected void onRefresh() {
        // Only PostList feeds get the custom refresh; circles and message lists fall through to
        // the base refresh.
        if (mList instanceof PostList) {
            // When the server config flag is on, every pull refresh of a PostList is realtime and
            // the upload time is not consulted.
            boolean is_realtime = ConvertUtils.convertToBoolean(ServerConfig.getInstance().getConfig("refresh_realtime_postlist"), false);
            if (is_realtime) {
                // Skips the refresh while a retrieval is already running, so a second pull does
                // nothing rather than starting an overlapping load.
                if (mList != null && !mList.isRetrieving()) {
                    ((PostList) mList).forceRealtime();
                }
            } else {
                // Falls back to 0 when nothing was stored, so with no recorded upload the gap
                // below is the whole current epoch time and the normal retrieve path is taken.
                // Example: an upload 5 minutes ago gives 300000, which is at most 600000, so
                // forceRealtime runs; one 11 minutes ago gives 660000 and uses forceRetrieveData.
                long lastTime = SPUtils.loadPrefLong(CommonUtils.getAppContext(), "pref_upload_last_time", 0L);
                if (mList != null && !mList.isRetrieving()) {
                    // within ten minutes of the last upload, refresh in realtime
                    if (System.currentTimeMillis() - lastTime <= 600000L) {
                        ((PostList) mList).forceRealtime();
                    } else {
                        mList.forceRetrieveData();
                    }
                }
            }
        } else {
            super.onRefresh();
        }

        // Runs after either list branch, including when the retrieval was skipped because one was
        // already running.
        if (circlesView != null) {
            circlesView.refreshData();
        }
    }

    @Override
    public void reClick() {
        // Tapping the already-selected bottom tab scrolls to the top and refreshes.
        scrollToTopRefresh();
    }

    public void setCirclesTagId(int tagId) {
        circlesTagId = tagId;
    }

    @Override
    public void update(Observable observable, EventInfo arg) {
        // Each branch filters the event by its bundle, then scans the loaded items for the first
        // one whose id matches and notifies only that row with a payload name, so the adapter can
        // update a counter or view in place instead of rebinding the whole row. The scan skips
        // null items, stops at the first match, and changes nothing when the post is not loaded.
        if (arg.getEventName().equalsIgnoreCase("event_post_addpraisenum")) {
            if (mList == null || mAdapter == null || arg.getBundle() == null) {
                return;
            }
            Bundle bundle = arg.getBundle();
            // Returns -1 when the key is missing, and any negative id ends handling.
            int praiseNumId = bundle.getInt("key_praiseanddiss_id", -1);
            if (praiseNumId < 0) {
                return;
            }

            for (int i = 0; i < mList.getListSize(); ++i) {
                if (mList.getListData(i) == null) {
                    continue;
                }
                if (mList.getListData(i).getId() == praiseNumId) {
                    mAdapter.notifyDataItemChanged(i, "payloads_addpraisenum");
                    break;
                }
            }
        } else if (arg.getEventName().equalsIgnoreCase("event_post_adddissnum")) {
            if (mList == null || mAdapter == null || arg.getBundle() == null) {
                return;
            }
            Bundle bundle = arg.getBundle();
            int dissNumId = bundle.getInt("key_praiseanddiss_id", -1);
            if (dissNumId < 0) {
                return;
            }

            for (int i = 0; i < mList.getListSize(); ++i) {
                if (mList.getListData(i) == null) {
                    continue;
                }
                if (mList.getListData(i).getId() == dissNumId) {
                    mAdapter.notifyDataItemChanged(i, "payloads_adddissnum");
                    break;
                }
            }
        } else if (arg.getEventName().equalsIgnoreCase("event_comment_add")) {
            if (arg.getBundle() == null) {
                return;
            }
            Bundle bundle = arg.getBundle();
            // Bundle.getInt returns 0 for a missing key and there is no negative guard here, so a
            // missing id can only match an item whose id is 0.
            int postId = bundle.getInt("key_comment_id");
            String comment_type = bundle.getString("key_comment_type");
            if (null == comment_type) {
                return;
            }
            // valueOf throws IllegalArgumentException for a string that names no COMMENT_TYPE
            // constant; only POST comments affect this list.
            CommentList.COMMENT_TYPE type = CommentList.COMMENT_TYPE.valueOf(comment_type);
            if (type != CommentList.COMMENT_TYPE.POST) {
                return;
            }
            for (int i = 0; i < mList.getListSize(); ++i) {
                if (mList.getListData(i) == null) {
                    continue;
                }
                if (mList.getListData(i).getId() == postId) {
                    mAdapter.notifyDataItemChanged(i, "payloads_addcommentnum");
                    break;
                }
            }
        } else if (arg.getEventName().equalsIgnoreCase("event_share_success")) {
            if (arg.getBundle() == null) {
                return;
            }
            Bundle bundle = arg.getBundle();
            int wallpaperId = bundle.getInt("key_share_id");
            String share_type = bundle.getString("key_share_type");
            if (null == share_type) {
                return;
            }
            // Only shares of posts are counted here; the type string is compared ignoring case.
            if (!share_type.equalsIgnoreCase(WallpaperShareUtils.EShareType.POST.typeStr())) {
                return;
            }
            for (int i = 0; i < mList.getListSize(); ++i) {
                if (mList.getListData(i) == null) {
                    continue;
                }
                if (mList.getListData(i).getId() == wallpaperId) {
                    mAdapter.notifyDataItemChanged(i, "payloads_addsharenum");
                    break;
                }
            }
        } else if (arg.getEventName().equalsIgnoreCase("event_update_res_detail")) {
            if (arg.getBundle() == null) {
                return;
            }
            Bundle bundle = arg.getBundle();
            // Uses the same key as the fragment arguments; events for other feeds are dropped, so
            // a post shown in two feeds is rebound only in the one whose id matches.
            int tabId = bundle.getInt(KEY_LIST_ID);
            if (tabId != listId) {
                return;
            }

            String comment_type = bundle.getString("key_comment_type");
            if (null == comment_type) {
                return;
            }
            CommentList.COMMENT_TYPE type = CommentList.COMMENT_TYPE.valueOf(comment_type);
            if (type != CommentList.COMMENT_TYPE.POST) {
                return;
            }
            // Only the id of the parcelled post is used here, to locate the row.
            PostData postData = bundle.getParcelable("key_data");
            if (null == postData) {
                return;
            }
            for (int i = 0; i < mList.getListSize(); ++i) {
                if (mList.getListData(i) == null) {
                    continue;
                }
                if (mList.getListData(i).getId() == postData.getId()) {
                    mAdapter.notifyDataItemChanged(i, "payloads_update_res_detail");
                    break;
                }
            }
        } else if ("event_user_follow_state_change".equalsIgnoreCase(arg.getEventName())) {
            // The bundle content is not read; a non-null bundle is enough, and every row's follow
            // view is refreshed rather than one matched row.
            if (arg.getBundle() == null) {
                return;
            }

            if (mAdapter != null && mList != null) {
                mAdapter.updateAttentionView();
            }
        }
    }

    @Override
    protected PostListAdapter getAdapter() {
        return new PostListAdapter(mActivity, mList);
    }

    @Override
    protected BasePostList getList() {
        // Also sets listId and mLabel as a side effect, which the header, labels and event
        // filtering depend on. Returns null when the fragment was created without arguments.
        Bundle arguments = getArguments();
        if (arguments == null) {
            return null;
        }
        listId = arguments.getInt(KEY_LIST_ID);
        mLabel = arguments.getString(KEY_LABEL);

        if (listId == 999999971) {
            // This id takes the current user's message post list from the shared manager, keyed by
            // the logged-in user id.
            return WallpaperListManager.getInstance().getUserMessagePostList(WallpaperLoginUtils.getInstance().getUserId());
        } else if (listId == 999999965) {
            // Both circles ids create a new list on each call rather than reusing a managed one,
            // passing the tag id set beforehand.
            return new CirclesPostList(999999965, circlesTagId);
        } else if (listId == 999999966) {
            return new CirclesPostList(999999966, circlesTagId);
        } else {
            // Any other id is looked up in the shared manager under 1006; the cast throws
            // ClassCastException if the stored list is not a BasePostList.
            return (BasePostList) WallpaperListManager.getInstance().getWallpaperList(1006, listId);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_fragment_upload_list;
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    @Override
    protected boolean isCanLoadMore() {
        return true;
    }

    @Override
    protected boolean isCanRefresh() {
        return true;
    }

    /**
     * Forwards comment taps to onItemClick with a null holder, so a comment tap logs the click and
     * opens the same post detail as a row tap.
     */
    private class CommentClickListener implements PostListAdapter.OnItemCommentClickListener {
        @Override
        public void onCommentClick(View view, int position, PostData postData) {
            PostListFragment.this.onItemClick(view, null, position);
        }
    }
}
