/*
 * Shows the collected-post list, a CollectPostList taken from WallpaperListManager, through the
 * base list fragment with load-more paging and no pull-to-refresh. initViews sets up the divider,
 * the empty view, the load-more footer and the adapter's click listeners, and registers this
 * fragment with EventManager for five events; onDestroyView unregisters the same five. When one of
 * those events arrives, update finds the row whose post id matches and calls notifyDataItemChanged
 * with a payload string, so only the changed part of that row is rebound. clear asks for
 * confirmation before wiping the collected posts through CollectManager and re-running the list
 * update.
 */
package com.soldaren.wallpaper.user.collect;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.adapter.SimpleLoadMoreView;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.ui.view.recycler.LinearItemDecoration;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.list.collect.CollectPostList;
import com.soldaren.wallpaper.listeners.CommonFavorateClickListener;
import com.soldaren.wallpaper.listeners.CommonMediaClickListener;
import com.soldaren.wallpaper.listeners.CommonPostShareClickListener;
import com.soldaren.wallpaper.listeners.CommonPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.CommonUserHeadClickListener;
import com.soldaren.wallpaper.manager.CollectManager;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.ui.community.PostDetailActivity;
import com.soldaren.wallpaper.ui.community.adapter.PostListAdapter;
import com.soldaren.wallpaper.ui.main.CommunityHomeFragment;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;
import com.soldaren.wallpaper.view.CustomEmptyView;

public class UserPostFragment extends BaseListFragment<CollectPostList, PostListAdapter> implements Observer {

    /**
     * Passed to PostDetailActivity when a row opens, and compared with key_list_id in
     * event_update_res_detail, so only detail updates that came from this list are applied; it
     * holds the same id that getList looks up.
     */
    private int collectListId = WallpaperListManager.LID_USER_FAVORATE_POST_LIST;

    @Override
    protected int getLayoutId() {
        return R.layout.common_base_list;
    }

    @Override
    protected boolean isCanRefresh() {
        return false;
    }

    @Override
    protected boolean isCanLoadMore() {
        return true;
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The divider height comes from a dimension resource and is truncated to int pixels.
        addItemDecoration(new LinearItemDecoration((int) getResources().getDimension(R.dimen.wallpaperdd_list_divider_height)));

        // Inflated without a parent so it can be handed to setEmptyView; its button runs
        // openCommunityTab.
        CustomEmptyView emptyView = (CustomEmptyView) View.inflate(mActivity, R.layout.wallpaperdd_common_empty_view, null);
        emptyView.setEmptyTip("您还没有收藏帖子，快去挑选帖子吧~");
        emptyView.setEmptyClickListener("去挑选", this::openCommunityTab);
        setEmptyView(emptyView);

        // Only the footer layout is replaced; all other load-more behaviour comes from
        // SimpleLoadMoreView.
        setLoadMoreView(new SimpleLoadMoreView() {
            @Override
            public int getLayoutId() {
                return R.layout.common_no_end_load_more_view;
            }
        });

        mAdapter.setOnUserHeadClickListener(new CommonUserHeadClickListener()
                .setLogPage("用户收藏帖子列表"));
        mAdapter.setOnItemMediaClickListener(new CommonMediaClickListener().setLogName("用户收藏帖子"));
        mAdapter.setOnItemShareClickListener(new CommonPostShareClickListener());
        // A comment tap takes the same path as a row tap, through CommentClickListener.
        mAdapter.setOnItemCommentClickListener(new CommentClickListener());
        mAdapter.setOnItemPraiseAndDissClickListener(new CommonPraiseAndDissClickListener());
        mAdapter.setOnItemFavorateClickListener(new CommonFavorateClickListener());
        // Removing a single favorite re-runs the list update through DeleteFavorateListener.
        mAdapter.setOnDeleteFavorateListener(new DeleteFavorateListener());

        // Each name registered here must also be unregistered in onDestroyView, or the fragment
        // would keep receiving events after its view is gone.
        EventManager.getInstance().registerEvent("event_post_addpraisenum", this);
        EventManager.getInstance().registerEvent("event_post_adddissnum", this);
        EventManager.getInstance().registerEvent("event_comment_add", this);
        EventManager.getInstance().registerEvent("event_share_success", this);

        EventManager.getInstance().registerEvent("event_update_res_detail", this);
    }

    private void openCommunityTab(View view) {
        // Does nothing unless the fragment still has its activity and view and a MainActivity
        // instance exists; it then starts MainActivity, switches its bottom bar, and changes the
        // tab only when the returned fragment is a CommunityHomeFragment.
        if (mActivity != null && getView() != null) {
            MainActivity mainActivity = MainActivity.getInstance();
            if (mainActivity != null) {
                MainActivity.start(mActivity, null);
                Fragment fragment = mainActivity.changeBottom(4);
                if (fragment instanceof CommunityHomeFragment) {
                    CommunityHomeFragment communityHomeFragment = (CommunityHomeFragment) fragment;
                    communityHomeFragment.changeTab(40000);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the same five names that initViews registered.
        EventManager.getInstance().unregisterEvent("event_post_addpraisenum", this);
        EventManager.getInstance().unregisterEvent("event_post_adddissnum", this);
        EventManager.getInstance().unregisterEvent("event_comment_add", this);
        EventManager.getInstance().unregisterEvent("event_share_success", this);

        EventManager.getInstance().unregisterEvent("event_update_res_detail", this);
    }

    @Override
    protected void onItemClick(View view, RecyclerView.ViewHolder holder, int pos) {
        super.onItemClick(view, holder, pos);
        // A position at or past the list size, such as 5 in a five-item list, returns before
        // anything is logged; CommentClickListener also comes through here with a null holder.
        if (null == mList || mList.getListSize() <= pos) {
            return;
        }
        BaseUmengEvent.logClickListItem("用户收藏帖子");
        // enqueue gets no callback, so the result of this logging request is not handled here.
        AppDepend.Ins.provideDataManager().logClickListItem("用户收藏帖子").enqueue(null);
        // Opens the post at pos together with this list's id; that id comes back in
        // event_update_res_detail.
        PostDetailActivity.start(mActivity, mList.getListData(pos), collectListId, CommentList.COMMENT_TYPE.POST);
    }

    @Override
    public void update(Observable observable, EventInfo eventInfo) {
        // Event names are compared case-insensitively. In every branch the scan skips null entries
        // and stops at the first row whose id matches, notifying only that row with a payload that
        // names what changed.
        if (eventInfo.getEventName().equalsIgnoreCase("event_post_addpraisenum")) {
            if (mList == null || mAdapter == null) {
                return;
            }

            if (eventInfo.getBundle() == null) {
                return;
            }

            // The default of -1 stands for a missing key, and any negative id is ignored.
            int postId = eventInfo.getBundle().getInt("key_praiseanddiss_id", -1);

            if (postId < 0) {
                return;
            }

            // Linear scan: if post 42 sits at index 3, row 3 is notified with the praise payload.
            for (int i = 0; i < mList.getListSize(); i++) {
                if (mList.getListData(i) == null) {
                    continue;
                }
                if (mList.getListData(i).getId() == postId) {
                    mAdapter.notifyDataItemChanged(i, "payloads_addpraisenum");
                    break;
                }
            }
        } else if (eventInfo.getEventName().equalsIgnoreCase("event_post_adddissnum")) {
            if (mList == null || mAdapter == null) {
                return;
            }

            if (eventInfo.getBundle() == null) {
                return;
            }

            int postId = eventInfo.getBundle().getInt("key_praiseanddiss_id", -1);

            if (postId < 0) {
                return;
            }

            for (int i = 0; i < mList.getListSize(); i++) {
                if (mList.getListData(i) == null) {
                    continue;
                }
                if (mList.getListData(i).getId() == postId) {
                    mAdapter.notifyDataItemChanged(i, "payloads_adddissnum");
                    break;
                }
            }
        } else if (eventInfo.getEventName().equalsIgnoreCase("event_comment_add")) {
            if (eventInfo.getBundle() == null) {
                return;
            }

            Bundle b = eventInfo.getBundle();
            // A missing key_comment_id reads as 0, because Bundle.getInt defaults to 0.
            int resId = b.getInt("key_comment_id");
            String resType = b.getString("key_comment_type");

            if (resType == null) {
                return;
            }

            // resType must be the exact name of a COMMENT_TYPE constant, or valueOf throws
            // IllegalArgumentException.
            CommentList.COMMENT_TYPE commentType = CommentList.COMMENT_TYPE.valueOf(resType);

            if (commentType == CommentList.COMMENT_TYPE.POST) {
                for (int i = 0; i < mList.getListSize(); i++) {
                    if (mList.getListData(i) == null) {
                        continue;
                    }
                    if (mList.getListData(i).getId() == resId) {
                        mAdapter.notifyDataItemChanged(i, "payloads_addcommentnum");
                        break;
                    }
                }
            }
        } else if (eventInfo.getEventName().equalsIgnoreCase("event_share_success")) {
            if (eventInfo.getBundle() == null) {
                return;
            }

            Bundle b = eventInfo.getBundle();
            int shareID = b.getInt("key_share_id");
            String shareType = b.getString("key_share_type");

            if (shareType == null) {
                return;
            }


            // Only post shares update a row; all other share types fall through.
            if (shareType.equalsIgnoreCase(WallpaperShareUtils.EShareType.POST.typeStr())) {
                for (int i = 0; i < mList.getListSize(); i++) {
                    if (mList.getListData(i) == null) {
                        continue;
                    }
                    if (mList.getListData(i).getId() == shareID) {
                        mAdapter.notifyDataItemChanged(i, "payloads_addsharenum");
                        break;
                    }
                }
            }
        } else if (eventInfo.getEventName().equalsIgnoreCase("event_update_res_detail")) {
            if (eventInfo.getBundle() == null) {
                return;
            }

            Bundle b = eventInfo.getBundle();
            int listID = b.getInt("key_list_id");
            // Updates from detail screens opened from other lists are ignored.
            if (listID != collectListId) {
                return;
            }

            String resType = b.getString("key_comment_type");

            if (resType == null) {
                return;
            }

            CommentList.COMMENT_TYPE commentType = CommentList.COMMENT_TYPE.valueOf(resType);

            if (commentType == CommentList.COMMENT_TYPE.POST) {
                // Only the id of the updated post is used to pick the row; the payload tells the
                // adapter to rebind its detail fields.
                PostData postData = b.getParcelable("key_data");
                if (postData == null) {
                    return;
                }
                for (int i = 0; i < mList.getListSize(); i++) {
                    if (mList.getListData(i) == null) {
                        continue;
                    }
                    if (mList.getListData(i).getId() == postData.getId()) {
                        mAdapter.notifyDataItemChanged(i, "payloads_update_res_detail");
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected PostListAdapter getAdapter() {
        PostListAdapter adapter = new PostListAdapter(mActivity, mList);
        // Sets the favorite-page flag before the adapter is given to the base class.
        adapter.setFavoratePage(true);
        return adapter;
    }

    @Override
    protected IAdapterNativeAd getAdapterNativeAd() {
        // No native ad source is supplied to this list.
        return null;
    }

    @Override
    protected CollectPostList getList() {
        // The list registered under this id must be a CollectPostList, or the cast throws
        // ClassCastException.
        return (CollectPostList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_FAVORATE_POST_LIST);
    }

    public void clear() {
        // Only the left button clears; the right button has no listener and only closes the
        // dialog.
        new DDAlertDialog.Builder(mActivity).setTitle("提示")
                .setMessage("确认要删除所有收藏帖子吗？")
                .setLeftButton("确定", this::onClearFavoratesBtClicked)
                .setRightButton("取消", null)
                .show();
    }

    private void onClearFavoratesBtClicked(DDAlertDialog ddAlertDialog) {
        clearAllFavorates(ddAlertDialog);
    }

    private void clearAllFavorates(DDAlertDialog ddAlertDialog) {
        // Order matters: the stored collection is cleared first, then the adapter is refreshed,
        // then the base class handles a success message, then the empty frame is shown if nothing
        // is left, and finally the dialog is dismissed.
        CollectManager.POST.clear(true);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        // Sends the success message so the base list handles the now-cleared data the same way as
        // freshly retrieved data.
        onListUpdate(mList, MelnodexList.MESSAGE_SUCCESS_RETRIEVE_DATA);
        if (mList != null) {
            if (mList.getListSize() == 0) {
                if (mEmptyFl != null) {
                    mEmptyFl.setVisibility(View.VISIBLE);
                }
            }
        }
        ddAlertDialog.dismiss();
    }

    private class DeleteFavorateListener implements PostListAdapter.OnDeleteFavorateListener {

        @Override
        public void onDeleteFavorate(int position, PostData data) {
            // After a deletion the base list re-runs its success handling over the current mList.
            onListUpdate(mList, MelnodexList.MESSAGE_SUCCESS_RETRIEVE_DATA);
        }
    }

    private class CommentClickListener implements PostListAdapter.OnItemCommentClickListener{

        @Override
        public void onCommentClick(View view, int position, PostData data) {
            // Reuses the row-click path, so the bounds check and detail launch apply to comment
            // taps too.
            UserPostFragment.this.onItemClick(view, null, position);
        }
    }
}
