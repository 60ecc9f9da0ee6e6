/*
 * Pages through user search results for the keyword and operate value stored in its arguments. It
 * builds a SearchUserList of type "user" and a ShareUserAdapter over that list. Tapping a row or
 * its share button reports the user as UserData to the OnShareItemClickListener. That listener
 * must be set before initViews runs, because initViews copies it into the adapter.
 */
package com.soldaren.wallpaper.ui.share;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.SearchUserList;
import com.soldaren.wallpaper.model.UserAttentionData;

/**
 * 搜索用户列表页(用户)
 */
public class ShareSearchUserListFragment extends BaseListFragment<SearchUserList, ShareUserAdapter> {
    private static final String KEY_KEYWORD = "key_keyword";
    private static final String KEY_OPERATE = "key_operate";

    private OnShareItemClickListener itemClickListener;

    /**
     * The keyword and operate value go into arguments rather than fields, so they survive the
     * fragment being recreated by the framework.
     */
    public static ShareSearchUserListFragment newInstance(String keyword, String operate) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_KEYWORD, keyword);
        bundle.putString(KEY_OPERATE, operate);

        ShareSearchUserListFragment fragment = new ShareSearchUserListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_fragment_user_attention;
    }
    
    @Override
    protected boolean isCanLoadMore() {
        return true;
    }

    @Override
    protected boolean isCanRefresh() {
        return true;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setEmptyView(View.inflate(mActivity, R.layout.wallpaperdd_search_empty_page, null));
        // The listener is copied into the adapter only here. Setting it later reaches onItemClick
        // but not the adapter's share and avatar buttons.
        mAdapter.setOnShareItemClickListener(itemClickListener);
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
    protected SearchUserList getList() {
        Bundle bundle = getArguments();
        // Without arguments there is no search to run, so no list is built.
        if (bundle == null) {
            return null;
        }

        String keyword = bundle.getString(KEY_KEYWORD);
        String operate = bundle.getString(KEY_OPERATE);
        return new SearchUserList(keyword, "user", operate);
    }

    @Override
    protected ShareUserAdapter getAdapter() {
        return new ShareUserAdapter(mActivity, mList);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the listener cleared, taps after the view is destroyed report nothing.
        itemClickListener = null;
    }

    public void setOnShareItemClickListener(OnShareItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    protected void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
        super.onItemClick(view, viewHolder, position);

        UserAttentionData attentionData = mList.getListData(position);
        // A row tap is ignored when its position has no data or no listener is set, and the event
        // is logged only when the tap is actually reported.
        if (attentionData != null && itemClickListener != null) {
            UmengEvent.logImShareDialog("点击搜索列表");
            itemClickListener.onUserClick(attentionData.convertUserData());
        }
    }
}
