/*
 * Shows posts that match a search keyword as a divided linear list, with native ads, refresh and
 * load-more. initViews attaches the adapter's click listeners for avatar, media, share, comment,
 * praise/diss and favourite, shows an empty page, and registers this fragment for six event names,
 * which onDestroyView unregisters again. update patches counters in place on the post whose id
 * matches the event, then notifies the adapter with a payload string so only that part of the row
 * is rebound. A comment tap logs statistics and then takes the same path as a row tap, opening
 * PostDetailActivity.
 */
package com.soldaren.wallpaper.ui.search.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.duoduolist.MelnodexList;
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
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.nativead.PostListNativeAd;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.list.SearchPostList;
import com.soldaren.wallpaper.listeners.CommonFavorateClickListener;
import com.soldaren.wallpaper.listeners.CommonMediaClickListener;
import com.soldaren.wallpaper.listeners.CommonPostShareClickListener;
import com.soldaren.wallpaper.listeners.CommonPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.CommonUserHeadClickListener;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.ui.community.PostDetailActivity;
import com.soldaren.wallpaper.ui.community.adapter.PostListAdapter;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;

import java.util.ArrayList;

/**
 * 简介：搜索介面中的贴子列表
 */
@StatisticsPage("搜索帖子列表")
public class SearchPostListFragment extends BaseListFragment<SearchPostList, PostListAdapter>
        implements BottomFragmentSwitchInter, Observer {

    private static final String KEY_KEYWORD = "key_keyword";
    private static final String KEY_OPERATE = "key_operate";
    /**
     * The "" defaults last only until getList runs, which overwrites them with the argument
     * values, and those can be null if a key is missing.
     */
    private String keyword = "";
    private String operate = "";

    public static SearchPostListFragment newInstance(String keyword, String operate) {
        SearchPostListFragment fragment = new SearchPostListFragment();
        Bundle args = new Bundle();
        args.putString(KEY_KEYWORD, keyword);
        args.putString(KEY_OPERATE, operate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected IAdapterNativeAd getAdapterNativeAd() {
        return new PostListNativeAd("搜索帖子列表");
    }

    @Override
    protected String getFailedText() {
        return getString(R.string.wallpaperdd_search_error_text);
    }

    @Override
    protected void initViews() {
        addItemDecoration(new LinearItemDecoration(
                (int)getResources().getDimension(R.dimen.wallpaperdd_list_divider_height)));
        // Keeps the common avatar click behaviour and adds a search result click event of the post
        // type.
        mAdapter.setOnUserHeadClickListener(new CommonUserHeadClickListener() {
            @Override
            public void onUserHeadClick(Activity activity, UserData userdata) {
                super.onUserHeadClick(activity, userdata);

                UmengEvent.logSearchResultListClick("帖子");

            }
        }.setLogPage("搜索帖子列表"));
        // Same pattern for media taps: the base media handling runs first, then the search result
        // event is sent.
        mAdapter.setOnItemMediaClickListener(new CommonMediaClickListener(){
            @Override
            public void onMediaClick(Activity activity, int position, ArrayList medialist) {
                super.onMediaClick(activity, position, medialist);

                UmengEvent.logSearchResultListClick("帖子");
            }
        }.setLogName("搜索帖子列表"));
        mAdapter.setOnItemShareClickListener(new CommonPostShareClickListener());
        mAdapter.setOnItemCommentClickListener(new CommentClickListener());
        mAdapter.setOnItemPraiseAndDissClickListener(new CommonPraiseAndDissClickListener());
        mAdapter.setOnItemFavorateClickListener(new CommonFavorateClickListener());

        View emptyView = View.inflate(mActivity, R.layout.wallpaperdd_search_empty_page, null);
        setEmptyView(emptyView);

        // Each registerEvent here has a matching unregisterEvent in onDestroyView; adding a name
        // on one side without the other leaves the manager holding this fragment or missing
        // events.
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
        // Unregistering after the view is torn down stops update from touching an adapter whose
        // views are gone.
        EventManager.getInstance().unregisterEvent("event_post_addpraisenum", this);
        EventManager.getInstance().unregisterEvent("event_post_adddissnum", this);
        EventManager.getInstance().unregisterEvent("event_comment_add", this);
        EventManager.getInstance().unregisterEvent("event_share_success", this);
        EventManager.getInstance().unregisterEvent("event_update_res_detail", this);
        EventManager.getInstance().unregisterEvent("event_user_follow_state_change", this);
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void reClick() {
        // Repeat click on the already selected bottom tab.
        scrollToTopRefresh();
    }

    @Override
    protected void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {
        super.onItemClick(v, holder, position);

        // Stops on a missing list or an out-of-range position, such as one from the comment
        // listener after the data has changed.
        if (mList == null || mList.getListSize() <= position) {
            return;
        }
        BaseUmengEvent.logClickListItem("搜索帖子");
        AppDepend.Ins.provideDataManager().logClickListItem("搜索帖子").enqueue(null);
        // The post object itself is passed to the detail screen, together with 0 and the POST
        // comment type.
        PostDetailActivity.start(mActivity, mList.getListData(position), 0, CommentList.COMMENT_TYPE.POST);
    }

    @Override
    public void update(Observable o, EventInfo arg) {
        // Event names are compared case-insensitively, so "EVENT_POST_ADDPRAISENUM" would match
        // too.
        if(arg.getEventName().equalsIgnoreCase("event_post_addpraisenum")) {
            if (mList == null || mAdapter == null) {
                return;
            }
            if(arg.getBundle() == null) {
                return;
            }
            // A missing id reads as -1, and any negative id is ignored.
            int id = arg.getBundle().getInt("key_praiseanddiss_id", -1);
            if (id < 0) {
                return;
            }
            int listSize = mList.getListSize();
            // Linear scan; the break means only the first post with that id is updated, even if
            // the id appears twice.
            for (int i = 0; i < listSize; i++) {
                PostData post = mList.getListData(i);
                if (post != null && post.getId() == id) {
                    // 更新点赞数
                    boolean cancel = arg.getBundle().getBoolean("key_praiseanddiss_cancel", false);
                    int praiseNum = post.getPraisenum();
                    // Cancel undoes a praise and otherwise adds one; the clamp keeps it from going
                    // below zero, so 0 with cancel gives -1 and then 0.
                    praiseNum = cancel ? praiseNum - 1 : praiseNum + 1;
                    praiseNum = Math.max(praiseNum, 0);
                    post.setPraisenum(praiseNum);
                    // The payload string asks for a partial rebind of the praise count, not a full
                    // rebind of the row.
                    mAdapter.notifyDataItemChanged(i, "payloads_addpraisenum");
                    break;
                }
            }
        } else if(arg.getEventName().equalsIgnoreCase("event_post_adddissnum")) {
            // Mirror of the praise branch for the diss counter, with the same id rules and the
            // same clamp at zero.
            if (mList == null || mAdapter == null) {
                return;
            }
            if(arg.getBundle() == null) {
                return;
            }
            int id = arg.getBundle().getInt("key_praiseanddiss_id", -1);
            if (id < 0) {
                return;
            }
            int listSize = mList.getListSize();
            for (int i = 0; i < listSize; i++) {
                PostData post = mList.getListData(i);
                if (post != null && post.getId() == id) {
                    // 更新踩数
                    boolean cancel = arg.getBundle().getBoolean("key_praiseanddiss_cancel", false);
                    int dissNum = post.getDissnum();
                    dissNum = cancel ? dissNum - 1 : dissNum + 1;
                    dissNum = Math.max(dissNum, 0);
                    post.setDissnum(dissNum);
                    mAdapter.notifyDataItemChanged(i, "payloads_adddissnum");
                    break;
                }
            }
        } else if (arg.getEventName().equalsIgnoreCase("event_comment_add")) {
            if (arg.getBundle() == null) {
                return;
            }
            Bundle bundle = arg.getBundle();
            // getInt with no default returns 0 when the key is missing, so id 0 is the fallback
            // here.
            int id = bundle.getInt("key_comment_id");
            String type = bundle.getString("key_comment_type");
            if (type == null) {
                return;
            }
            // valueOf throws IllegalArgumentException for a string that is not a COMMENT_TYPE
            // constant name; only POST comments are counted.
            if (CommentList.COMMENT_TYPE.valueOf(type) == CommentList.COMMENT_TYPE.POST) {
                int listSize = mList.getListSize();
                for (int i = 0; i < listSize; i++) {
                    PostData post = mList.getListData(i);
                    if (post != null && post.getId() == id) {
                        //更新评论数
                        int commentnum = post.getCommentnum();
                        // Comment and share counts only go up by one; there is no cancel path and
                        // no clamp.
                        commentnum++;
                        post.setCommentnum(commentnum);
                        mAdapter.notifyDataItemChanged(i, "payloads_addcommentnum");
                        break;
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
            // Share type matching is case-insensitive against the POST share type string.
            if (type.equalsIgnoreCase(WallpaperShareUtils.EShareType.POST.typeStr())) {
                int listSize = mList.getListSize();
                for (int i = 0; i < listSize; i++) {
                    PostData post = mList.getListData(i);
                    if (post != null && post.getId() == id) {
                        //更新分享数
                        int sharenum = post.getSharenum();
                        sharenum++;
                        post.setSharenum(sharenum);
                        mAdapter.notifyDataItemChanged(i, "payloads_addsharenum");
                        break;
                    }
                }
            }
        } else if ("event_user_follow_state_change".equalsIgnoreCase(arg.getEventName())) {
            if (arg.getBundle() == null) {
                return;
            }
            // The bundle contents are not read; the adapter refreshes attention views as a whole,
            // not one row.
            if (mAdapter == null || mList == null) {
                return;
            }
            ((PostListAdapter) mAdapter).updateAttentionView();
        }
    }

    @Override
    protected PostListAdapter getAdapter() {
        // The adapter takes the list as MelnodexList, so SearchPostList must stay castable to it.
        return new PostListAdapter(mActivity, (MelnodexList) mList);
    }

    @Override
    protected SearchPostList getList() {
        Bundle args = getArguments();
        if (args == null) {
            return null;
        }
        keyword = args.getString(KEY_KEYWORD);
        operate = args.getString(KEY_OPERATE);
        // Posts are searched with the fixed type "post" and the boolean flag set to false.
        return new SearchPostList(keyword, "post", operate, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_fragment_upload_list;
    }

    @Override
    protected boolean isCanRefresh() {
        return true;
    }

    @Override
    protected boolean isCanLoadMore() {
        return true;
    }

    /**
     * Comment taps count as opening the post: they log list and search result events and then open
     * the detail screen the way a row tap does.
     */
    private class CommentClickListener implements PostListAdapter.OnItemCommentClickListener {

        @Override
        public void onCommentClick(View v, int position, PostData postData) {
            BaseUmengEvent.logClickListItem("搜索帖子列表");
            UmengEvent.logSearchResultListClick("帖子");
            AppDepend.Ins.provideDataManager().logClickListItem("搜索帖子列表").enqueue(null);
            // Passes a null holder, so onItemClick and the base onItemClick must not read the
            // holder.
            onItemClick(v, null, position);
        }
    }

}
