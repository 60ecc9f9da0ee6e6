/*
 * Shows the user results of a search as a list that can be refreshed and paged, built on
 * BaseListFragment. getList creates the list from the keyword and operate strings that newInstance
 * stored in the arguments, plus the fixed type "user", and getAdapter wraps that same list. While
 * the view exists, the fragment listens for follow-state change events and asks the adapter to
 * redraw its follow views, so follow changes made elsewhere appear here. A tap opens the user's
 * detail page, and a long press lets a logged-in admin act on the user.
 */
package com.soldaren.wallpaper.ui.search.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.SearchUserList;
import com.soldaren.wallpaper.model.UserAttentionData;
import com.soldaren.wallpaper.test.AdminUtil;
import com.soldaren.wallpaper.ui.search.adapter.SearchUserAdapter;
import com.soldaren.wallpaper.user.UserDetailActivity;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

public class SearchUserListFragment extends BaseListFragment<SearchUserList, SearchUserAdapter> implements Observer {

    private static final String KEY_OPERATE = "key_operate";
    private static final String KEY_KEYWORD = "key_keyword";

    private String keyword = "";
    private String operate = "";

    /**
     * The arguments are the only way keyword and operate reach getList, so instances should be
     * made here; a fragment created without arguments gets a null list from getList.
     */
    public static SearchUserListFragment newInstance(String keyword, String operate) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_KEYWORD, keyword);
        bundle.putString(KEY_OPERATE, operate);
        SearchUserListFragment fragment = new SearchUserListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_fragment_user_attention;
    }

    @Override
    protected void initViews() {
        super.initViews();

        setEmptyView(View.inflate(mActivity, R.layout.wallpaperdd_search_empty_page, null));
        // Registered here and removed in onDestroyView, so events are received only while the view
        // exists and the event manager stops calling the fragment once its view is gone.
        EventManager.getInstance().registerEvent("event_user_follow_state_change", this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventManager.getInstance().unregisterEvent("event_user_follow_state_change", this);
    }

    @Override
    protected void onItemClick(View view, RecyclerView.ViewHolder vh, int position) {
        super.onItemClick(view, vh, position);

        // getListData can return null for a position without data, and the tap then does nothing.
        UserAttentionData data = mList.getListData(position);
        if (data == null) {
            return;
        }
        //友盟统计
        UmengEvent.logSearchResultListClick("用户");
        UserDetailActivity.start(mActivity, data.convertUserData());

    }
    @Override
    protected boolean onItemLongClick(View view, RecyclerView.ViewHolder vh, int position) {
        // Only a logged-in admin with an attached activity gets long-press handling; anyone else
        // gets false, so the event is not consumed. For an admin, a row with data goes to
        // AdminUtil.forbiddenUser and the event is consumed, while a row without data falls back
        // to the base handling.
        if (mActivity != null && WallpaperLoginUtils.getInstance().isLogin() && WallpaperLoginUtils.getInstance().isAdmin()) {
            UserAttentionData data = mList.getListData(position);
            if (data != null) {
                AdminUtil.forbiddenUser(mActivity, data.convertUserData());
                return true;
            }
            return super.onItemLongClick(view, vh, position);
        }
        return false;
    }

    @Override
    public void update(Observable o, EventInfo info) {
        // Only the event name and a non-null bundle are checked, and the bundle's contents are
        // never read, so every follow change redraws all follow views in the adapter rather than
        // one row.
        if ("event_user_follow_state_change".equalsIgnoreCase(info.getEventName())) {
            Bundle bundle = info.getBundle();
            if (bundle == null) {
                return;
            }
            if (mAdapter != null) {
                mAdapter.updateAttentionView();
            }
        }
    }

    @Override
    protected SearchUserAdapter getAdapter() {
        return new SearchUserAdapter(mActivity, mList);
    }

    @Override
    protected SearchUserList getList() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return null;
        }
        // The fields keep their initial "" until this point and are filled from the arguments only
        // when the base class asks for the list.
        keyword = bundle.getString(KEY_KEYWORD);
        operate = bundle.getString(KEY_OPERATE);
        return new SearchUserList(keyword, "user", operate);
    }

    @Override
    protected String getFailedText() {
        return getString(R.string.wallpaperdd_search_error_text);
    }

    @Override
    protected IAdapterNativeAd getAdapterNativeAd() {
        return null;
    }

    @Override
    protected boolean isCanLoadMore() {
        return true;
    }

    @Override
    protected boolean isCanRefresh() {
        return true;
    }

}
