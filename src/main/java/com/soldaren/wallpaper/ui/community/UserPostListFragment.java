/*
 * Shows the posts of one user as a refreshable, load-more list with native ads, where the user is
 * identified by a server id and a token carried in the fragment arguments. getList reads those
 * arguments into the serverUserId and userToken fields. getAdapter then uses the same fields to
 * decide whether rows offer delete, so it relies on getList having run first. initViews picks the
 * empty view depending on whether the list belongs to the signed-in user, then subscribes to five
 * events that onDestroyView unsubscribes. update matches each event to a row by post id and
 * rebinds only that row with a payload string.
 */
package com.soldaren.wallpaper.ui.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.adapter.SimpleLoadMoreView;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.view.recycler.LinearItemDecoration;
import com.soldaren.common.utils.SPUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.nativead.PostListNativeAd;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.list.UserPostList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.listeners.CommonMediaClickListener;
import com.soldaren.wallpaper.listeners.CommonPostShareClickListener;
import com.soldaren.wallpaper.listeners.CommonPraiseAndDissClickListener;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.ui.community.adapter.UserPostListAdapter;
import com.soldaren.wallpaper.ui.upload.UploadEntranceActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;

/**
 * 自己或者其他人上传的帖子列表fragment
 */
public class UserPostListFragment extends BaseListFragment<UserPostList, UserPostListAdapter> implements Observer {
    /**
     * Bundle keys shared by newInstance, initViews and getList; the three must use the same
     * strings for the id and token to be found again.
     */
    private static final String ARG_SERVER_USER_ID = "key_server_user_id";
    private static final String ARG_USER_TOKEN = "key_user_token";
    /**
     * Request code for the upload screen opened from the empty view; onActivityResult only reacts
     * when this code comes back.
     */
    private static final int UPLOAD_REQUEST_CODE = 2004;

    private int serverUserId;
    private String userToken;

    /**
     * Stores the id and token in the arguments Bundle rather than in fields, so they are read back
     * by initViews and getList whenever the fragment builds its list and views.
     */
    public static UserPostListFragment newInstance(int serverUserId, String userToken) {
        Bundle args = new Bundle();

        args.putInt(ARG_SERVER_USER_ID, serverUserId);
        args.putString(ARG_USER_TOKEN, userToken);

        UserPostListFragment fragment = new UserPostListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected IAdapterNativeAd getAdapterNativeAd() {
        return new PostListNativeAd("用户帖子");
    }

    @Override
    protected void initViews() {
        // The divider height comes from a dimension resource in pixels and is truncated to int by
        // the cast.
        addItemDecoration(new LinearItemDecoration((int) getResources().getDimension(R.dimen.wallpaperdd_list_divider_height)));
        mAdapter.setOnItemMediaClickListener(new CommonMediaClickListener());

        mAdapter.setOnItemShareClickListener(new CommonPostShareClickListener());
        mAdapter.setOnItemPraiseAndDissClickListener(new CommonPraiseAndDissClickListener());

        // 点击评论，和点击整个条目一样的处理
        mAdapter.setOnItemCommentClickListener(new CommentClickListener());

        mAdapter.setOnItemDeleteClickListener(new UserPostListAdapter.OnItemDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                // 删除一个条目后，使其可以立即刷新
                mLastRefreshTime = 0;
            }
        });

        // The signed-in user's id and token, compared below with the arguments to tell one's own
        // space from another user's.
        int myServerId = AppDepend.Ins.provideDataManager().getUserServerId();
        String myToken = AppDepend.Ins.provideDataManager().getUserToken();

        // Without arguments the method stops here, so no empty view, no load-more view and no
        // event subscriptions are set up.
        if (getArguments() == null) {
            return ;
        }

        int serverId = getArguments().getInt(ARG_SERVER_USER_ID);
        String token = getArguments().getString(ARG_USER_TOKEN);
        // Either test makes it one's own space. The id test needs a positive id: if both ids are
        // 0, myServerId > 0 fails and only the token comparison, which ignores case, can still
        // match.
        if ((myServerId > 0 && serverId == myServerId) || (!StringUtils.isEmpty(myToken)
                                                            && myToken.equalsIgnoreCase(token))) {
            // 如果是自己的空间

            View view = View.inflate(mActivity, R.layout.wallpaperdd_my_user_post_list_empty, null);
            final View uploadTV = view.findViewById(R.id.upload_tv);
            uploadTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the upload screen for a result; a successful upload returns through
                    // onActivityResult and forces a reload.
                    UploadEntranceActivity.startForResult(UserPostListFragment.this, UPLOAD_REQUEST_CODE,
                            null, true);
                }
            });
            setEmptyView(view);
        } else {
            setEmptyView(View.inflate(mActivity, R.layout.wallpaperdd_user_post_list_empty, null));
        }

        // The footer uses a layout without a "no more" line, so the list never shows an end
        // marker.
        setLoadMoreView(new NoEndLoadMoreView2());

        // 注册通知
        EventManager.getInstance().registerEvent("event_post_addpraisenum", this);
        EventManager.getInstance().registerEvent("event_post_adddissnum", this);
        EventManager.getInstance().registerEvent("event_comment_add", this);
        EventManager.getInstance().registerEvent("event_share_success", this);
        EventManager.getInstance().registerEvent("event_update_res_detail", this);
    }

    @Override
    protected void onActivityCreatedRetrieveData() {
        // Time of the last upload in milliseconds; the default 0 makes the difference to now very
        // large, so a user who never uploaded never takes the refresh branch.
        long lastUploadTime = SPUtils.loadPrefLong(CommonUtils.getAppContext(), "pref_upload_last_time", 0L);
        // Nothing happens while a retrieval is already running or when getList returned null.
        if (mList != null && !mList.isRetrieving()) {
            // 最近十分钟内上传过内容，直接刷新
            if (System.currentTimeMillis() - lastUploadTime <= 600000L) {
                startRefreshing();
            } else if (mList.getListSize() == 0) {
                // An empty list gets its first fetch; otherwise the list already holds data, so
                // the adapter only resyncs its has-more flag and redraws.
                mList.retrieveData();
            } else {
                mAdapter.setHasMoreData(mList.hasMoreData());
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the upload screen reloads; a cancelled upload leaves the
        // list as it is.
        if (requestCode == UPLOAD_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // 上传内容成功
            if (mList != null) {
                // A forced retrieval is used because the list usually already holds data and the
                // new post has to appear.
                mList.forceRetrieveData();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 反注册通知
        EventManager.getInstance().unregisterEvent("event_post_addpraisenum", this);
        EventManager.getInstance().unregisterEvent("event_post_adddissnum", this);
        EventManager.getInstance().unregisterEvent("event_comment_add", this);
        EventManager.getInstance().unregisterEvent("event_share_success", this);
        EventManager.getInstance().unregisterEvent("event_update_res_detail", this);
    }

    @Override
    protected void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        super.onItemClick(view, holder, position);
        // Guards against a position at or beyond the list size, which can happen for rows such as
        // the load-more footer.
        if (mList != null && mList.getListSize() > position) {
            PostData data = mList.getListData(position);
            // Original posts whose censor status is 3 show a toast and stay on the list instead of
            // opening the detail page.
            if (data != null && data.isOriginal() && data.getCensor_status() == 3) {
                ToastUtils.showShort("原创内容正在审核中...");
                return;
            }
            // 进入帖子详情页
            PostDetailActivity.start(mActivity,
                    mList.getListData(position), 999999990, CommentList.COMMENT_TYPE.POST);
        }
    }

    @Override
    public void update(Observable observable, EventInfo arg) {
        // Each branch below scans the list for the first row with the matching post id and rebinds
        // only that row with a payload; if no row matches, nothing changes.
        if (arg.getEventName().equalsIgnoreCase("event_post_addpraisenum")) {
            if (mList == null || mAdapter == null) {
                return;
            }
            if (arg.getBundle() == null) {
                return;
            }
            // -1 is the default for a missing key, and the check below rejects it along with any
            // other negative id.
            int postId = arg.getBundle().getInt("key_praiseanddiss_id", -1);
            if (postId < 0) {
                return;
            }

            for (int i = 0; i < mList.getListSize(); i++) {
                if (mList.getListData(i) != null && mList.getListData(i).getId() == postId) {
                    mAdapter.notifyDataItemChanged(i, "payloads_addpraisenum");
                    return;
                }
            }

        } else if (arg.getEventName().equalsIgnoreCase("event_post_adddissnum")) {
            if (mList == null || mAdapter == null) {
                return;
            }
            if (arg.getBundle() == null) {
                return;
            }
            int postId = arg.getBundle().getInt("key_praiseanddiss_id", -1);
            if (postId < 0) {
                return;
            }

            for (int i = 0; i < mList.getListSize(); i++) {
                if (mList.getListData(i) != null && mList.getListData(i).getId() == postId) {
                    mAdapter.notifyDataItemChanged(i, "payloads_adddissnum");
                    return;
                }
            }

        } else if (arg.getEventName().equalsIgnoreCase("event_comment_add")) {

            if (arg.getBundle() == null) {
                return;
            }
            Bundle bundle = arg.getBundle();
            // getInt returns 0 when the key is absent, so a missing id can only match a post whose
            // id is 0.
            int id = bundle.getInt("key_comment_id");
            String commentListType = bundle.getString("key_comment_type");

            if (commentListType == null) {
                return;
            }

            // valueOf throws IllegalArgumentException when the string is not the name of a
            // COMMENT_TYPE constant; only POST comments affect this list.
            CommentList.COMMENT_TYPE type = CommentList.COMMENT_TYPE.valueOf(commentListType);
            // 评论中的类型是帖子，帖子评论+1
            if (type == CommentList.COMMENT_TYPE.POST) {
                for (int i = 0; i < mList.getListSize(); i++) {
                    if (mList.getListData(i) != null && mList.getListData(i).getId() == id) {
                        mAdapter.notifyDataItemChanged(i, "payloads_addcommentnum");
                        return;
                    }
                }
            }
        } else if (arg.getEventName().equalsIgnoreCase("event_share_success")) {
            if (arg.getBundle() == null) {
                return;
            }
            Bundle bundle = arg.getBundle();
            int id = bundle.getInt("key_share_id");
            String type = bundle.getString("key_share_type");
            if (type == null) {
                return;
            }

            // 帖子分享
            if (type.equalsIgnoreCase(WallpaperShareUtils.EShareType.POST.typeStr())) {
                for (int i = 0; i < mList.getListSize(); i++) {
                    if (mList.getListData(i) != null && mList.getListData(i).getId() == id) {
                        mAdapter.notifyDataItemChanged(i, "payloads_addsharenum");
                        return;
                    }
                }
            }
        } else if (arg.getEventName().equalsIgnoreCase("event_update_res_detail")) {
            // 帖子详情更新时，刷新对应的条目
            if (arg.getBundle() == null) {
                return;
            }
            Bundle bundle = arg.getBundle();
            int listId = bundle.getInt("key_list_id");
            // Ignores detail updates that do not carry the list id this fragment passes to
            // PostDetailActivity in onItemClick.
            if (listId != 999999990) {
                return;
            }
            String commentListType = bundle.getString("key_comment_type");
            if (commentListType == null) {
                return;
            }
            CommentList.COMMENT_TYPE type = CommentList.COMMENT_TYPE.valueOf(commentListType);

            // 更新帖子信息
            if (type == CommentList.COMMENT_TYPE.POST) {
                // Only the id of the parcelled post is used here, to find the row; the rebind
                // itself uses the payload string.
                PostData data = bundle.getParcelable("key_data");
                if (data == null) {
                    return;
                }
                // 更新对应的条目
                for (int i = 0; i < mList.getListSize(); i++) {
                    if (mList.getListData(i) != null && mList.getListData(i).getId() == data.getId()) {
                        mAdapter.notifyDataItemChanged(i, "payloads_update_res_detail");
                        return;
                    }
                }
            }
        }
    }

    /**
     * 点击帖子的评论，直接跳转到帖子详情页
     */
    private class CommentClickListener implements UserPostListAdapter.OnItemCommentClickListener {
        @Override
        public void onCommentClick(View v, int position, PostData postData) {
            // Reuses the row-click path with a null ViewHolder, so a comment click gets the same
            // censor check and detail navigation as a tap on the row.
            onItemClick(v, null, position);
        }
    }

    /**
     * 没有“没有更多”的加载更多 view，用于没有到底的情况
     */
    private class NoEndLoadMoreView2 extends SimpleLoadMoreView {

        @Override
        public int getLayoutId() {
            return R.layout.common_no_end_load_more_view;
        }
    }

    @Override
    protected UserPostListAdapter getAdapter() {
        // Delete controls are shown only when the id and token from the arguments belong to the
        // current user, using the fields set in getList.
        boolean showDelete = WallpaperLoginUtils.getInstance().isCurrentUser(serverUserId, userToken);
        return new UserPostListAdapter(mActivity, mList, showDelete);
    }

    @Override
    protected UserPostList getList() {
        // Returns null when there are no arguments; onActivityCreatedRetrieveData and
        // onActivityResult check mList for null before using it.
        if (getArguments() == null) {
            return null;
        }

        serverUserId = getArguments().getInt(ARG_SERVER_USER_ID);
        userToken = getArguments().getString(ARG_USER_TOKEN);

        // The list comes from WallpaperListManager keyed by both id and token, not built by this
        // fragment.
        return WallpaperListManager.getInstance().getUserPostList(serverUserId, userToken);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_fragment_user_post_list;
    }

    @Override
    protected boolean isCanRefresh() {
        return true;
    }

    @Override
    protected boolean isCanLoadMore() {
        return true;
    }
}
