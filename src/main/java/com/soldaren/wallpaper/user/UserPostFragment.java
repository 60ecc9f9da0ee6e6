/*
 * Shows the user's favorited posts in a BaseListFragment, with refresh off and load-more on. The
 * list comes from WallpaperListManager and is drawn by a PostListAdapter marked as a favorites
 * page. initViews wires the empty view, the load-more footer, the row listeners and five event
 * subscriptions, and onDestroyView removes those subscriptions. Praise, diss, comment, share and
 * detail events are matched to a row by post id, and that row is refreshed with a payload instead
 * of a full rebind. List updates pass the empty or non-empty state to UserPostActivity's clear
 * button, and clear() empties the id list and the post list after the user confirms.
 */
package com.soldaren.wallpaper.user;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.soldaren.common.BaseApplicatoin;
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
import com.soldaren.wallpaper.adapter.PostListAdapter;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.list.UserFavoratePostList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.listeners.CommonAttentionClickListener;
import com.soldaren.wallpaper.listeners.CommonFavorateClickListener;
import com.soldaren.wallpaper.listeners.CommonMediaClickListener;
import com.soldaren.wallpaper.listeners.CommonPostShareClickListener;
import com.soldaren.wallpaper.listeners.CommonPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.CommonUserHeadClickListener;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.ui.main.CommunityHomeFragment;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.ui.community.PostDetailActivity;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;
import com.soldaren.wallpaper.view.CustomEmptyView;

/**
 * 用户收藏帖子界面，需要包含的功能：
 * 1、显示已经收藏的帖子
 * 2、响应点赞、踩、分享、评论操作
 */

@SuppressWarnings("unchecked")
public class UserPostFragment extends
        BaseListFragment<UserFavoratePostList, PostListAdapter> implements Observer {

    /**
     * This value is passed to PostDetailActivity and compared with key_list_id in update(), so
     * only detail updates tagged with this id refresh rows here.
     */
    private int listId = WallpaperListManager.LID_USER_FAVORATE_POST_LIST;

    /**
     * Refresh is off, so the list grows only through load-more.
     */
    protected boolean isCanRefresh() {
        return false;
    }

    protected boolean isCanLoadMore() {
        return true;
    }

    protected int getLayoutId() {
        return R.layout.wallpaperdd_base_list;
    }

    protected UserFavoratePostList getList() {
        return WallpaperListManager.getInstance(). getUserFavoratePostList();
    }

    @Override
    protected PostListAdapter getAdapter() {
        // The adapter is built over mList, the same list that onItemClick and update() index into,
        // so adapter positions match list indices.
        PostListAdapter adapter = new PostListAdapter(mActivity, mList);
        adapter.setFavoratePage(true);
        return adapter;
    }

    @Override
    protected IAdapterNativeAd getAdapterNativeAd() {
        // A null native-ad source means no ads are mixed into this list.
        return null;
    }

    @Override
    protected void initViews() {
        // The base setup runs first, and the decoration, empty view and listeners below are added
        // on top of it.
        super.initViews();

        // getDimension returns pixels as a float; the cast drops the fraction to give whole pixels
        // for the divider height.
        this.addItemDecoration(new LinearItemDecoration((int)getResources().
                getDimension(R.dimen.wallpaperdd_list_divider_height)));

        CustomEmptyView emptyView = (CustomEmptyView) View.inflate(mActivity,
                R.layout.wallpaperdd_common_empty_view, null);
        emptyView.setEmptyTip("您还没有收藏帖子，快去挑选帖子吧~");
        // The button acts only while the fragment still has its activity and view and a
        // MainActivity instance exists. It then starts MainActivity and switches its bottom tab,
        // using a different tab per app and, in the wallpaper app, also a community sub-tab.
        emptyView.setEmptyClickListener("去挑选", (v) -> {
            if (mActivity != null && getView() != null) {
                MainActivity activity = MainActivity.getInstance();
                if (activity != null) {
                    MainActivity.start(mActivity, null);
                    if (BaseApplicatoin.isWallpaperApp()) {
                        // 跳转到社区页面
                        Fragment fragment = activity.changeBottom(5);
                        // changeBottom returns the selected fragment, and the sub-tab switch
                        // applies only when that fragment is a CommunityHomeFragment.
                        if (fragment instanceof CommunityHomeFragment) {
                            ((CommunityHomeFragment) fragment).changeTab(40000);
                        }
                    } else {
                        activity.changeBottom(4);
                    }
                }
            }
        });
        setEmptyView(emptyView);
        // Only the footer layout of SimpleLoadMoreView is overridden.
        setLoadMoreView(new SimpleLoadMoreView() {
            @Override
            public int getLayoutId() {
                return R.layout.common_no_end_load_more_view;
            }
        });

        // 设置 adapter 的监听器
        mAdapter.setOnUserHeadClickListener(new CommonUserHeadClickListener().setLogPage("用户收藏帖子列表"));
        mAdapter.setOnItemMediaClickListener(new CommonMediaClickListener().setLogName("用户收藏帖子"));
        mAdapter.setOnItemShareClickListener(new CommonPostShareClickListener());
        // A comment tap goes through onItemClick, so it opens the same post detail as tapping the
        // row.
        mAdapter.setOnItemCommentClickListener(new CommentClickListener());
        mAdapter.setOnItemPraiseAndDissClickListener(new CommonPraiseAndDissClickListener());
        mAdapter.setOnItemAttentionClickListener(new CommonAttentionClickListener());
        mAdapter.setOnItemFavorateClickListener(new CommonFavorateClickListener());
        // Removing a single favorite reports back through FavorateDeleteListener, which reruns
        // onListUpdate.
        mAdapter.setOnDeleteFavorateListener(new FavorateDeleteListener());

        // 注册数据改变的事件回调
        EventManager.getInstance().registerEvent("event_post_addpraisenum", this);
        // Each registration here has a matching unregister in onDestroyView; a new event needs
        // both lines plus a branch in update().
        EventManager.getInstance().registerEvent("event_post_adddissnum", this);
        EventManager.getInstance().registerEvent("event_comment_add", this);
        EventManager.getInstance().registerEvent("event_share_success", this);
        EventManager.getInstance().registerEvent("event_update_res_detail", this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering together with the view stops the manager from calling update() after the
        // list view is gone.
        EventManager.getInstance().unregisterEvent("event_post_addpraisenum", this);
        EventManager.getInstance().unregisterEvent("event_post_adddissnum", this);
        EventManager.getInstance().unregisterEvent("event_comment_add", this);
        EventManager.getInstance().unregisterEvent("event_share_success", this);
        EventManager.getInstance().unregisterEvent("event_update_res_detail", this);
    }

    @Override
    protected void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
        super.onItemClick(view, viewHolder, position);
        // The position must lie below the current list size before the row's data is read.
        if (mList != null && mList.getListSize() > position) {
            BaseUmengEvent.logClickListItem("用户收藏帖子");
            // enqueue(null) sends the click log without handling its response.
            AppDepend.Ins.provideDataManager().logClickListItem("用户收藏帖子").enqueue(null);
            // listId is the same value that update() later checks against key_list_id for detail
            // updates.
            PostDetailActivity.start(mActivity, mList.getListData(position),
                    listId, CommentList.COMMENT_TYPE.POST);
        }
    }

    @Override
    protected void onListUpdate(MelnodexList list, int updateType) {
        // Only the two success types toggle the clear button. Every update type still reaches
        // super.onListUpdate below.
        if (updateType == MelnodexList.MESSAGE_SUCCESS_RETRIEVE_DATA ||
                updateType == MelnodexList.MESSAGE_SUCCESS_RETRIEVE_MORE_DATA) {
            // 收藏列表更新时，需要更新 clear UI 的显示
            if (list.getListSize() == 0) {
                // The clear button is toggled only when the host is UserPostActivity; any other
                // host is skipped.
                if (mActivity instanceof UserPostActivity) {
                    ((UserPostActivity)mActivity).showClearView(false);
                }
            } else {
                if (mActivity instanceof UserPostActivity) {
                    ((UserPostActivity)mActivity).showClearView(true);
                }
            }
        }
        super.onListUpdate(list, updateType);
    }

    @Override
    public void update(Observable observable, EventInfo arg) {
        // Dispatch goes by event name, ignoring case. Each branch finds the first row whose post
        // id matches and sends a payload that names the count to redraw, then stops. For example,
        // a praise event with id 42, where row 3 holds post 42, calls notifyDataItemChanged(3,
        // "payloads_addpraisenum").
        if (arg.getEventName().equalsIgnoreCase("event_post_addpraisenum")) {
            if (mList == null || mAdapter == null) {
                return;
            }
            Bundle data = arg.getBundle();
            if (data == null) {
                return;
            }
            // The default of -1 marks a missing id, and any negative id is ignored.
            int id = data.getInt("key_praiseanddiss_id", -1);
            if (id < 0) {
                return;
            }
            // This is a linear scan; if ids repeat, the break means only the first matching row is
            // refreshed.
            for (int i = 0; i < mList.getListSize(); i++) {
                PostData postData = mList.getListData(i);
                if (postData == null) {
                    continue;
                }

                if (postData.getId() == id) {
                    mAdapter.notifyDataItemChanged(i, "payloads_addpraisenum");
                    break;
                }
            }
        } else if (arg.getEventName().equalsIgnoreCase("event_post_adddissnum")) {
            // Same steps as the praise branch, differing only in the payload name.
            if (mList == null || mAdapter == null) {
                return;
            }
            Bundle data = arg.getBundle();
            if (data == null) {
                return;
            }
            int id = data.getInt("key_praiseanddiss_id", -1);
            if (id < 0) {
                return;
            }
            for (int i = 0; i < mList.getListSize(); i++) {
                PostData postData = mList.getListData(i);
                if (postData == null) {
                    continue;
                }

                if (postData.getId() == id) {
                    mAdapter.notifyDataItemChanged(i, "payloads_adddissnum");
                    break;
                }
            }
        } else if (arg.getEventName().equalsIgnoreCase("event_comment_add")) {
            if (arg.getBundle() == null) {
                return;
            }
            Bundle data = arg.getBundle();
            // There is no default here, so a missing key reads as 0 from Bundle.getInt and is
            // compared with post ids like any other value.
            int id = data.getInt("key_comment_id");
            String typeStr = data.getString("key_comment_type");
            if (typeStr == null) {
                return;
            }
            // valueOf needs the exact enum constant name; comments on anything other than posts
            // are ignored.
            CommentList.COMMENT_TYPE type = CommentList.COMMENT_TYPE.valueOf(typeStr);
            if (type != CommentList.COMMENT_TYPE.POST) {
                return;
            }

            for (int i = 0; i < mList.getListSize(); i++) {
                PostData postData = mList.getListData(i);
                if (postData == null) {
                    continue;
                }
                if (postData.getId() == id) {
                    mAdapter.notifyDataItemChanged(i, "payloads_addcommentnum");
                    break;
                }
            }
        } else if (arg.getEventName().equalsIgnoreCase("event_share_success")) {
            if (arg.getBundle() == null) {
                return;
            }
            Bundle data = arg.getBundle();
            // As with comments, a missing key_share_id reads as 0.
            int id = data.getInt("key_share_id");
            String typeStr = data.getString("key_share_type");
            if (typeStr == null) {
                return;
            }
            // Only shares whose type string matches the POST share type, ignoring case, refresh a
            // row.
            if (typeStr.equalsIgnoreCase(WallpaperShareUtils.EShareType.POST.typeStr())) {
                for (int i = 0; i < mList.getListSize(); i++) {
                    PostData postData = mList.getListData(i);
                    if (postData == null) {
                        continue;
                    }
                    if (postData.getId() == id) {
                        mAdapter.notifyDataItemChanged(i, "payloads_addsharenum");
                        break;
                    }
                }
            }
        } else if (arg.getEventName().equalsIgnoreCase("event_update_res_detail")) {
            if (arg.getBundle() == null) {
                return;
            }
            Bundle data = arg.getBundle();
            // Detail updates are scoped by list id, so an update tagged for another list is
            // dropped even if the same post appears here.
            int notifyId = data.getInt("key_list_id");
            if (notifyId != listId) {
                return;
            }
            String typeStr = data.getString("key_comment_type");
            if (typeStr == null) {
                return;
            }
            CommentList.COMMENT_TYPE type = CommentList.COMMENT_TYPE.valueOf(typeStr);
            if (type != CommentList.COMMENT_TYPE.POST) {
                return;
            }
            // Only the id of the parceled post is used, to locate the row; the row itself is
            // redrawn through the payload.
            PostData postData = data.getParcelable("key_data");
            if (postData == null) {
                return;
            }

            for (int i = 0; i < mList.getListSize(); i++) {
                PostData postData2 = mList.getListData(i);
                if (postData2 == null) {
                    continue;
                }
                if (postData2.getId() == postData.getId()) {
                    mAdapter.notifyDataItemChanged(i, "payloads_update_res_detail");
                    break;
                }
            }
        }
    }

    public void clear() {
        // Nothing is removed until the left button confirms; the right button has no listener
        // attached.
        new DDAlertDialog.Builder(mActivity)
                .setTitle("提示")
                .setMessage("确认要删除所有收藏帖子吗？")
                .setLeftButton("确定", dialog -> {
                    // The stored favorite id list is cleared before the in-memory post list, so
                    // the two stay in step.
                    WallpaperListManager.getInstance().getUserFavoratePostIdList().removeAll(true);
                    if (mList != null) {
                        mList.removeAll();
                        // The emptied list goes through the same update path that a load would
                        // use.
                        onListUpdate((MelnodexList) mList, 0);
                    }

                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    // After removeAll the size should be 0, so the empty frame is shown directly
                    // rather than waiting for a load.
                    if (mList != null && mList.getListSize() == 0) {
                        if (mEmptyFl != null) {
                            mEmptyFl.setVisibility(View.VISIBLE);
                        }
                    }
                    dialog.dismiss();
                })
                .setRightButton("取消", null)
                .show();
    }

    /**
     * The adapter calls this after removing one favorite; rerunning onListUpdate lets the base
     * class and the clear-button logic react to the new size.
     */
    private class FavorateDeleteListener implements PostListAdapter.OnDeleteFavorateListener {

        @Override
        public void onDeleteFavorate(int position, PostData postData) {
            onListUpdate((MelnodexList) mList, 0);
        }
    }

    /**
     * A null holder is passed to onItemClick; the override above reads only the position.
     */
    private class CommentClickListener implements PostListAdapter.OnItemCommentClickListener {

        @Override
        public void onCommentClick(View view, int position, PostData data) {
            onItemClick(view, null, position);
        }
    }
}
