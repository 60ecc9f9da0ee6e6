/*
 * Shows a refreshable, pageable list of users, either the ones followed or the fans, and passes a
 * tapped user to a caller-supplied OnShareItemClickListener. Which list is shown travels as a
 * boolean in the fragment arguments. getList reads it, stores it in isAttentionPage and builds the
 * list, and initViews then uses that flag to add a custom empty view on the followed page only.
 * The listener has to be set before initViews, because that is when the adapter gets it; the
 * fragment drops its own reference when its view is destroyed.
 */
package com.soldaren.wallpaper.ui.share;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.view.recycler.LinearItemDecoration;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.UserAttentionListV2;
import com.soldaren.wallpaper.model.UserAttentionData;
import com.soldaren.wallpaper.ui.main.CommunityHomeFragment;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.view.CustomEmptyView;

public class ShareUserFragment extends BaseListFragment<UserAttentionListV2, ShareUserAdapter> {
    /**
     * Argument key for the page flag. Only createInstance writes it and only getList reads it.
     */
    private static final String attentionPageKey = "key_user_attention_page";
    /**
     * Assigned only in getList and read by initViews, onItemClick and the analytics label, so it
     * stays false until getList has run.
     */
    private boolean isAttentionPage = false;
    private OnShareItemClickListener shareItemClickListener;

    /**
     * Private, so every instance comes from one of the two factories below and always carries the
     * page flag in its arguments.
     */
    private static ShareUserFragment createInstance(boolean isAttentionPage){
        Bundle arguments = new Bundle();
        arguments.putBoolean(attentionPageKey, isAttentionPage);

        ShareUserFragment fragment = new ShareUserFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public static ShareUserFragment newAttentionInstance(){
        return createInstance(true);
    }

    public static ShareUserFragment newFansInstance(){
        return createInstance(false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Only the followed page gets the custom empty view with a tip and a button; the fans page
        // installs no empty view here.
        if (isAttentionPage){
            CustomEmptyView emptyView = (CustomEmptyView) View.inflate(mActivity, R.layout.wallpaperdd_common_empty_view, null);
            emptyView.setEmptyTip("您还没有关注任何人哦");
            emptyView.setEmptyClickListener("去关注", new AttentionEmptyClickListener());
            setEmptyView(emptyView);
        }
        // The adapter gets the listener held at this moment. A later setOnShareItemClickListener
        // call changes only the fragment's field, which onItemClick and the empty-view button
        // read.
        mAdapter.setOnShareItemClickListener(shareItemClickListener);
        addItemDecoration(new LinearItemDecoration((int) DensityUtils.dp2px(1), false));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released together with the view, so the fragment keeps no reference to the listener's
        // owner afterwards.
        shareItemClickListener = null;
    }

    @Override
    protected void onItemClick(View itemView, RecyclerView.ViewHolder holder, int position) {
        super.onItemClick(itemView, holder, position);
        UserAttentionData userAttentionData = mList.getListData(position);
        // A null entry ends the click. The analytics event is logged only when a listener is also
        // present, just before the converted user is passed on.
        if (userAttentionData == null){
            return;
        }

        if (shareItemClickListener != null){
            UmengEvent.logImShareDialog(isAttentionPage ? "点击关注列表" : "点击粉丝列表");
            shareItemClickListener.onUserClick(userAttentionData.convertUserData());
        }
    }

    public void setOnShareItemClickListener(OnShareItemClickListener shareItemClickListener) {
        this.shareItemClickListener = shareItemClickListener;
    }

    @Override
    protected ShareUserAdapter getAdapter() {
        return new ShareUserAdapter(mActivity, mList);
    }

    @Override
    protected IAdapterNativeAd getAdapterNativeAd() {
        return null;
    }

    @Override
    protected UserAttentionListV2 getList() {
        Bundle arguments = getArguments();
        // Missing arguments yield no list and leave isAttentionPage false; the factories always
        // supply them.
        if (arguments == null){
            return null;
        }

        isAttentionPage = arguments.getBoolean(attentionPageKey);
        // The followed page builds its list with 1 and the fans page with 2.
        if (isAttentionPage){
            return new UserAttentionListV2(1);
        }else {
            return new UserAttentionListV2(2);
        }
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
    protected boolean isLazyLoadData() {
        return true;
    }

    /**
     * Button handler of the followed page's empty view. It asks the listener to dismiss, then
     * calls changeBottom(4) on MainActivity, and calls changeTab(76000) if the returned fragment
     * is a CommunityHomeFragment.
     */
    private class AttentionEmptyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (shareItemClickListener != null){
                shareItemClickListener.dismiss();
            }

            Fragment fragment = null;
            MainActivity mainActivity = MainActivity.getInstance();
            if (mainActivity != null) {
                fragment = mainActivity.changeBottom(4);
            }
            if (fragment instanceof CommunityHomeFragment){
                ((CommunityHomeFragment) fragment).changeTab(76000);
            }
            // The hosting activity is finished unless it is MainActivity itself, which must stay
            // open to show the switched screen.
            if (mActivity != null && !(mActivity instanceof MainActivity)){
                mActivity.finish();
            }
        }
    }
}
