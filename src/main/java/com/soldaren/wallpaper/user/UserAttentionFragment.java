/*
 * A paged list of users, refreshable and able to load more, tied to one user. When attentionPage
 * is true it lists who that user follows (list type 1 from WallpaperListManager), and otherwise
 * who follows that user (type 2). getList reads the user id, token and page kind from the
 * arguments and picks the list. initViews then adds an empty view and event subscriptions, and
 * onDestroyView removes exactly the subscriptions initViews added, since both test attentionPage
 * the same way. attentionPage is only set in getList, so both depend on getList having run first.
 * update reacts to follow events by refreshing item views, hiding the empty view, or reloading the
 * list, but only when the event names this list's type, user and token.
 */
package com.soldaren.wallpaper.user;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.UserAttentionAdapter;
import com.soldaren.wallpaper.list.UserAttentionList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.UserAttentionData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.ui.main.CommunityHomeFragment;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.view.CustomEmptyView;

public class UserAttentionFragment extends BaseListFragment<UserAttentionList, UserAttentionAdapter> implements Observer{

    /**
     * Argument keys written by createInstance and read back in getList.
     */
    private static final String KEY_USER_ID = "key_user_id";
    private static final String KEY_USER_TOKEN = "key_user_token";
    private static final String KEY_ATTENTION_PAGE = "key_user_attention_page";
    private int userId;
    private String userToken;
    /**
     * True for the "following" list (newAttentionInstance) and false for the fans list
     * (newFansInstance).
     */
    private boolean attentionPage = false;       // 当前页面是用户的关注页

    /**
     * Set before the first refresh and cleared after the first full load, so the follow-up refresh
     * in onSuccessRetrieveData happens at most once.
     */
    private boolean mPendingLoadData = false;         //加载关注列表标志

    private static UserAttentionFragment createInstance(int userId, String utoken, boolean isUserAttention){
        Bundle args = new Bundle();
        args.putInt(KEY_USER_ID, userId);
        args.putString(KEY_USER_TOKEN, utoken);
        args.putBoolean(KEY_ATTENTION_PAGE, isUserAttention);
        UserAttentionFragment fragment = new UserAttentionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static UserAttentionFragment newAttentionInstance(int userId, String utoken){
        return createInstance(userId, utoken, true);
    }

    public static UserAttentionFragment newFansInstance(int userId, String utoken){
        return createInstance(userId, utoken, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_fragment_user_attention;
    }

    @Override
    protected boolean isCanRefresh(){
        return true;
    }

    @Override
    protected boolean isCanLoadMore(){
        return true;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Only the following list gets the empty view with a "go follow" button and the add/delete
        // events.
        if(attentionPage) {
            CustomEmptyView emptyView = (CustomEmptyView) View.inflate(mActivity, R.layout.wallpaperdd_common_empty_view, null);
            emptyView.setEmptyTip("您还没有关注任何人哦");
            emptyView.setEmptyClickListener("去关注", new AttentionEmptyClickListener());
            setEmptyView(emptyView);

            EventManager.getInstance().registerEvent("event_user_attention_add", this);
            EventManager.getInstance().registerEvent("event_user_attention_delete", this);
        }

        // Every instance listens for follow state changes so the follow buttons in its rows stay
        // current.
        EventManager.getInstance().registerEvent("event_user_follow_state_change", this);
    }

    @Override
    protected UserAttentionAdapter getAdapter() {
        return new UserAttentionAdapter(mActivity, mList);
    }

    @Override
    protected UserAttentionList getList() {
        Bundle bundle = getArguments();
        // Without arguments there is no list, and userId, token and attentionPage keep their
        // defaults.
        if(bundle == null){
            return null;
        }
        userId = bundle.getInt(KEY_USER_ID);
        userToken = bundle.getString(KEY_USER_TOKEN);
        attentionPage = bundle.getBoolean(KEY_ATTENTION_PAGE);
        if(attentionPage){
            //用户关注页
            return WallpaperListManager.getInstance().getUserAttentionList(1, userId, userToken);
        }else{
            //用户粉丝页
            return WallpaperListManager.getInstance().getUserAttentionList(2, userId, userToken);
        }
    }

    @Override
    protected void onActivityCreatedRetrieveData() {
        mPendingLoadData = true;
        // The flag is set before the refresh starts so the first onSuccessRetrieveData sees it.
        startRefreshing();
    }

    @Override
    protected void onSuccessRetrieveData(boolean isAppend) {
        super.onSuccessRetrieveData(isAppend);
        // Appended pages never trigger the extra refresh or clear the flag; only full loads do.
        if(isAppend){
            return;
        }
        // After the first full load, if mList reports isFromNet, one more refresh is started; any
        // full load then clears the flag.
        if(mPendingLoadData && mList.isFromNet()){
            startRefreshing();
        }
        mPendingLoadData = false;
    }

    @Override
    protected IAdapterNativeAd getAdapterNativeAd() {
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(attentionPage) {
            EventManager.getInstance().unregisterEvent("event_user_attention_add", this);
            EventManager.getInstance().unregisterEvent("event_user_attention_delete", this);
        }

        EventManager.getInstance().unregisterEvent("event_user_follow_state_change", this);
    }

    @Override
    public void update(Observable obj, EventInfo arg) {
        if("event_user_follow_state_change".equalsIgnoreCase(arg.getEventName())){
            // The bundle is only checked for presence; every visible row's follow state is then
            // refreshed through the adapter.
            if(arg.getBundle() == null || mAdapter == null){
                return;
            }
            mAdapter.updateAttentionView();
        }else if("event_user_attention_add".equalsIgnoreCase(arg.getEventName())) {
            if(mAdapter == null || mList == null){
                return;
            }
            if(arg.getBundle() == null){
                return;
            }
            // Bundle.getInt returns 0 for a missing key, so a missing position passes the negative
            // check below.
            int position = arg.getBundle().getInt("key_position");
            int listType = arg.getBundle().getInt("key_type");
            int id = arg.getBundle().getInt("key_user_id");
            String utoken = arg.getBundle().getString("key_user_token");
            // A list with a null token matches any token: a type 1 list for user 42 with no token
            // accepts an event with type 1, user 42 and token "abc".
            if(mList.getType() == listType && mList.getUserId() == id &&
                    (mList.getUtoken() == null || StringUtils.equalsIgnoreCase(mList.getUtoken(), utoken))){
                if(position < 0){
                    return;
                }
                // Only hides the empty view when the list already holds items; the list itself is
                // not reloaded here.
                if(mList.getListSize() > 0){
                    mEmptyFl.setVisibility(View.GONE);
                }
            }
        }else if("event_user_attention_delete".equalsIgnoreCase(arg.getEventName())){
            if(mAdapter == null || mList == null){
                return;
            }
            if(arg.getBundle() == null){
                return;
            }
            int position = arg.getBundle().getInt("key_position");
            int listType = arg.getBundle().getInt("key_type");
            int id = arg.getBundle().getInt("key_user_id");
            String utoken = arg.getBundle().getString("key_user_token");
            // Uses the same match as the add event; a matching delete reloads the whole list from
            // the start.
            if(mList.getType() == listType && mList.getUserId() == id &&
                    (mList.getUtoken() == null || StringUtils.equalsIgnoreCase(mList.getUtoken(), utoken))){
                if(mList != null){
                    mList.forceRetrieveData();
                }
            }
        }
    }

    @Override
    protected void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        super.onItemClick(view, holder, position);
        // The tapped row's data is turned into a UserData to open that user's detail page; a
        // missing row does nothing.
        UserAttentionData data = mList.getListData(position);
        if(data != null){
            UserData userData = data.convertUserData();
            UserDetailActivity.start(mActivity, userData);
        }
    }

    @Override
    protected void onLoadMoreFailedClick() {
        if(mList != null){
            // Retries loading after a failed "load more".
            mList.forceRetrieveData();
        }
    }

    private class AttentionEmptyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            MainActivity mainActivity = MainActivity.getInstance();
            Fragment fragment = null;
            if(mainActivity != null){
                // Switches MainActivity to bottom tab 4; changeBottom returns that tab's fragment,
                // which then gets changeTab with the id below if it is a CommunityHomeFragment.
                fragment = mainActivity.changeBottom(4);
            }
            if(fragment instanceof CommunityHomeFragment){
                ((CommunityHomeFragment) fragment).changeTab(76000);
            }
            // When this list sits in another activity, that activity is closed so the user lands
            // on the main screen; without a MainActivity instance only this step runs.
            if(mActivity != null && !(mActivity instanceof MainActivity)){
                mActivity.finish();
            }
        }
    }
}
