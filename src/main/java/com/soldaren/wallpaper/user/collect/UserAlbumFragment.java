/*
 * Lists the user's collected albums using the shared album adapter in its favourites mode, with no
 * pull refresh and with load-more. An empty view offers a jump to the main screen's album tab.
 * Clearing everything goes through a confirmation dialog that empties both CollectManager.ALBUM
 * and the local list. Clearing, deleting a single favourite, and the first display all report the
 * list through onListUpdate with the success message.
 */
package com.soldaren.wallpaper.user.collect;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.ui.view.recycler.LinearItemDecoration;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.collect.CollectAlbumList;
import com.soldaren.wallpaper.manager.CollectManager;
import com.soldaren.wallpaper.model.AlbumData;
import com.soldaren.wallpaper.ui.album.AlbumAdapter;
import com.soldaren.wallpaper.ui.main.ImageHomeFragment;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.view.CustomEmptyView;

public class UserAlbumFragment extends BaseListFragment<CollectAlbumList, AlbumAdapter> {

    public UserAlbumFragment() {
    }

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
    protected IAdapterNativeAd getAdapterNativeAd() {
        return null;
    }

    private void onClearConfirmed(DDAlertDialog alertDialog) {
        // Clears the stored collection first, then the in-memory list this fragment shows.
        CollectManager.ALBUM.clear(true);
        if (mList != null) {
            mList.clear();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // The empty view is forced visible here when the cleared list reports size 0.
        if (mList != null && mList.getListSize() == 0) {
            if (mEmptyFl != null) {
                mEmptyFl.setVisibility(View.VISIBLE);
            }
        }

        // Reported as a successful load so the base list refreshes its state the same way it does
        // after a fetch.
        onListUpdate(mList, MelnodexList.MESSAGE_SUCCESS_RETRIEVE_DATA);

        // Dismissed last, after the list and views are updated.
        alertDialog.dismiss();
    }

    private void onGoToAlbumClick(View v) {
        // Ignores taps once the fragment is detached or its view is gone.
        if (mActivity == null || getView() == null) {
            return;
        }

        // Does nothing unless a MainActivity instance already exists; otherwise it brings that
        // activity forward and switches bottom tab 2 to its album tab.
        MainActivity activity = MainActivity.getInstance();
        if (activity != null) {
            MainActivity.start(mActivity, null);
            Fragment fragment = activity.changeBottom(2);
            if (fragment instanceof ImageHomeFragment) {
                ((ImageHomeFragment) fragment).changeTab("套图");
            }
        }
    }

    /**
     * The left button confirms and the right one cancels, with a null listener for cancel.
     */
    public void clear() {
        new DDAlertDialog.Builder(mActivity)
                .setTitle("提示")
                .setMessage("确认要删除所有收藏套图吗？")
                .setLeftButton("确定", this::onClearConfirmed)
                .setRightButton("取消", null)
                .show();
    }

    @Override
    protected void initViews() {
        super.initViews();

        addItemDecoration(new LinearItemDecoration((int) getResources().getDimension(R.dimen.wallpaperdd_list_divider_height)));

        CustomEmptyView emptyView = (CustomEmptyView) View.inflate(mActivity, R.layout.wallpaperdd_common_empty_view, null);
        emptyView.setEmptyTip("您还没有收藏套图，快去挑选美图吧~");
        emptyView.setEmptyClickListener("去挑选", this::onGoToAlbumClick);
        setEmptyView(emptyView);

        // Must follow super.initViews, which sets mAdapter through getAdapter.
        mAdapter.setFavoritePage();
        // The listener only refreshes the list state; removing the item is left to the adapter.
        mAdapter.setOnDeleteFavorateListener(new FavoriteDeleteListener());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reports the current list right away, so the first display goes through the same update
        // path as a clear or delete.
        onListUpdate(mList, MelnodexList.MESSAGE_SUCCESS_RETRIEVE_DATA);
    }

    @Override
    protected AlbumAdapter getAdapter() {
        return new AlbumAdapter(mActivity, 0, mList, "");
    }

    @Override
    protected CollectAlbumList getList() {
        // A new collection list on each call; its contents come from that class.
        return new CollectAlbumList();
    }

    private class FavoriteDeleteListener implements AlbumAdapter.OnDeleteFavorateListener {
        @Override
        public void onDeleteFavorate(int index, AlbumData data) {
            onListUpdate(mList, MelnodexList.MESSAGE_SUCCESS_RETRIEVE_DATA);
        }
    }
}
