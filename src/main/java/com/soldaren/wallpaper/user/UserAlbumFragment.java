/*
 * Shows the user's saved albums from the user-album list that WallpaperListManager holds, with
 * both refresh and paging turned off. Every list update goes through onListUpdate, which shows or
 * hides the host activity's clear button by list size before BaseListFragment handles the update.
 * The list is reported once when the activity is created, again after the adapter deletes an item,
 * and again after clear() empties it on confirmation. When the list is empty, the empty view's
 * button sends the user to the album tab of the main screen.
 */
package com.soldaren.wallpaper.user;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.View;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.ui.view.recycler.LinearItemDecoration;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.UserAlbumList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.AlbumData;
import com.soldaren.wallpaper.ui.album.AlbumAdapter;
import com.soldaren.wallpaper.ui.main.ImageHomeFragment;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.view.CustomEmptyView;

public class UserAlbumFragment extends BaseListFragment<UserAlbumList, AlbumAdapter> {
    /**
     * After the adapter removes one album, the current list is reported again with a success
     * status. This updates the clear button and the base list display, hiding the button when the
     * last album is gone.
     */
    private class AlbumDeleteListener implements AlbumAdapter.OnDeleteFavorateListener {

        @Override
        public void onDeleteFavorate(int position, AlbumData data) {
            onListUpdate(mList, MelnodexList.MESSAGE_SUCCESS_RETRIEVE_DATA);
        }
    }

    @Override
    protected AlbumAdapter getAdapter() {
        return new AlbumAdapter(mActivity, 0,  mList, "");
    }

    @Override
    protected UserAlbumList getList() {
        // Fetched from the manager singleton by its list id and cast to UserAlbumList.
        return (UserAlbumList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_ALBUM_LIST);
    }

    @Override
    protected IAdapterNativeAd getAdapterNativeAd() {
        return null;
    }

    /**
     * Paging and pull-to-refresh are both disabled, so the screen only shows what the list already
     * holds.
     */
    @Override
    protected boolean isCanLoadMore() {
        return false;
    }

    @Override
    protected boolean isCanRefresh() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_base_list;
    }

    @Override
    protected void initViews() {
        super.initViews();

        addItemDecoration(new LinearItemDecoration((int) getResources().getDimension(R.dimen.wallpaperdd_list_divider_height)));
        CustomEmptyView emptyView = (CustomEmptyView) View.inflate(mActivity, R.layout.wallpaperdd_common_empty_view,null);
        emptyView.setEmptyTip("您还没有收藏套图，快去挑选美图吧~");
        emptyView.setEmptyClickListener("去挑选", (View view) -> {
            // Does nothing if the fragment has lost its activity or its view by the time of the
            // click.
            if (mActivity == null || getView() == null) {
                return;
            }

            // Acts only when a MainActivity instance exists: it brings that activity forward,
            // switches to bottom tab 2, and if that tab is an ImageHomeFragment, selects its "套图"
            // tab. With no instance, the click does nothing.
            MainActivity activity = MainActivity.getInstance();
            if (activity != null) {
                MainActivity.start(mActivity, null);
                Fragment imageHomeFragment = activity.changeBottom(2);
                if (imageHomeFragment instanceof ImageHomeFragment) {
                    ((ImageHomeFragment) imageHomeFragment).changeTab("套图");
                }
            }
        });
        setEmptyView(emptyView);
        mAdapter.setOnDeleteFavorateListener(new AlbumDeleteListener());
        mAdapter.setFavoritePage();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reports the list's current contents once, so the clear button and the base display match
        // the list from the start.
        onListUpdate(mList, MelnodexList.MESSAGE_SUCCESS_RETRIEVE_DATA);
    }

    @Override
    protected void onListUpdate(MelnodexList list, int status) {
        // Only success statuses change the clear button: an empty list hides it, and any other
        // size shows it. Every status is still passed on to the base class.
        if (status == MelnodexList.MESSAGE_SUCCESS_RETRIEVE_DATA || status == MelnodexList.MESSAGE_SUCCESS_RETRIEVE_MORE_DATA) {
            if (list.getListSize() == 0) {
                if (mActivity instanceof UserAlbumActivity) {
                    ((UserAlbumActivity) mActivity).showClearView(false);
                }
            } else {
                if (mActivity instanceof UserAlbumActivity) {
                    ((UserAlbumActivity) mActivity).showClearView(true);
                }
            }
        }
        super.onListUpdate(list, status);
    }

    public void clear () {
        // Asks for confirmation first; the left "确定" button does the clearing and the right "取消"
        // button just closes the dialog.
        new DDAlertDialog.Builder(mActivity)
                .setTitle("提示")
                .setMessage("确认要删除所有收藏套图吗？")
                .setLeftButton("确定", dialog -> {
                    // Empties the list, refreshes the adapter, and shows the empty container if
                    // nothing remains. onListUpdate then hides the clear button before the dialog
                    // closes.
                    if (mList != null) {
                        mList.removeAll();
                    }
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }

                    if (mList != null && mList.getListSize() == 0 && mEmptyFl != null) {
                        mEmptyFl.setVisibility(View.VISIBLE);
                    }
                    onListUpdate(mList, MelnodexList.MESSAGE_SUCCESS_RETRIEVE_DATA);
                    dialog.dismiss();
                })
                .setRightButton("取消", null)
                .show();
    }
}
