/*
 * Shows the user's saved album as a list backed by the shared UserAlbumList that
 * WallpaperListManager keeps under LID_USER_ALBUM_LIST, with refresh, load-more and the header
 * switched off. initView adds a footer with a clear-all button, shown only when the list holds
 * more than one entry, and an empty view that leads back to the homepage. onListUpdate keeps the
 * footer in step with the list size. The TouchDelegate methods forward to a delegate built from
 * listView in onActivityCreated and answer false until it exists.
 */
package com.soldaren.wallpaper.my;

import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.activity.AlertDialogHelper;
import com.soldaren.wallpaper.activity.HomepageFragment;
import com.soldaren.wallpaper.activity.MainActivity;
import com.soldaren.wallpaper.adapter.base.WallpaperAdapter;
import com.soldaren.wallpaper.album.AlbumAdapter;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.wallpaper.data.WallpaperListManager;
import com.soldaren.wallpaper.my.data.UserAlbumList;
import com.soldaren.wallpaper.utils.DelegateFactory;
import com.soldaren.wallpaper.utils.TouchDelegate;
import com.soldaren.wallpaper.utils.view.ListHeaderView;
import com.soldaren.wallpaper.video.WallpaperBaseListFragment;

public class UserAlbumFragment extends WallpaperBaseListFragment implements TouchDelegate {
    private View footerView;
    /**
     * Created in onActivityCreated; while it is null every TouchDelegate method returns false.
     */
    private TouchDelegate touchHandler;

    @Override
    protected WallpaperAdapter createListAdapter() {
        return createAdapter();
    }

    @Override
    protected MelnodexList createDataList() {
        return getAlbumList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_base_list;
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    protected ListHeaderView createHeaderView() {
        return null;
    }

    /**
     * Cast to UserAlbumList because the footer logic needs getListSize and clearAll; the manager
     * must hold that type under this id or the cast throws.
     */
    protected UserAlbumList getAlbumList() {
        // list id of the user album
        return (UserAlbumList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_ALBUM_LIST);
    }

    protected AlbumAdapter createAdapter() {
        return new AlbumAdapter(activity, dataList);
    }

    /**
     * Depends on dataList and listAdapter being set beforehand, since it casts and dereferences
     * both without a null check.
     */
    @Override
    protected void initView() {
        super.initView();
        /** 加载footer. */
        footerView = LayoutInflater.from(activity).inflate(R.layout.wallpaperdd_user_album_list_footerview, (ViewGroup) rootView, false);
        // Hidden with GONE when the list has at most one entry, e.g. size 1 hides the footer and
        // size 2 shows it; onListUpdate later uses INVISIBLE instead, which keeps the footer's
        // space.
        if (((UserAlbumList) dataList).getListSize() <= 1) {
            footerView.setVisibility(View.GONE);
        } else {
            footerView.setVisibility(View.VISIBLE);
        }
        // 清除用户相册
        Button clearButton = (Button) footerView.findViewById(R.id.clear_user_album_list_button);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialogHelper.DialogBuilder(activity)
                        .setTitle("")
                        .setMessage("确认要删除所有收藏图片吗？")
                        .setPositiveButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Empties the album through the list, then notifies the adapter so
                                // the rows disappear at once; each step is skipped if its object
                                // is null.
                                if (dataList != null) {
                                    ((UserAlbumList) dataList).clearAll();
                                }
                                if (listAdapter != null) {
                                    ((AlbumAdapter) listAdapter).notifyDataSetChanged();
                                }
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
        ((AlbumAdapter) listAdapter).addFooterView(footerView);
        /**
         * 不管数据有没有prepare好，都加载.
         */
        View emptyView = View.inflate(activity, R.layout.wallpaperdd_wallpaper_grid_list, null);
        emptyView.findViewById(R.id.empty_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // jump to homepage
                if (activity != null && getView() !=null) {
                    // Acts only while the fragment still has a view: it closes the hosting
                    // activity first, then asks MainActivity for fragment 1 and, if that is a
                    // HomepageFragment, switches it to tab 5.
                    activity.finish();
                    MainActivity mainActivity = MainActivity.getInstance();
                    Fragment fragment = null;
                    if (mainActivity != null) {
                        fragment = mainActivity.getFragment(1);
                    }
                    if (fragment instanceof HomepageFragment) {
                        ((HomepageFragment) fragment).selectTab(5);
                    }
                }
            }
        });
        setEmptyView(emptyView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Builds the touch delegate from listView, then calls onListUpdate with the current list
        // so the footer matches its size before any change arrives.
        touchHandler = DelegateFactory.create(listView);
        onListUpdate(dataList, 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the footer reference when the view hierarchy is destroyed, so the fragment does
        // not keep that inflated view alive.
        if (footerView != null) {
            footerView = null;
        }
    }

    @Override
    protected void onListUpdate(MelnodexList data, int what) {
        // Without both the list and the adapter the whole update, including the base class
        // handling, is skipped; footerView is used unchecked, so this relies on initView having
        // run.
        if (dataList != null && listAdapter != null) {
            if (((UserAlbumList) dataList).getListSize() > 1) {
                footerView.setVisibility(View.VISIBLE);
            } else {
                footerView.setVisibility(View.INVISIBLE);
            }
            super.onListUpdate(data, what);
        }
    }

    @Override
    public boolean handleTouchEvent(MotionEvent ev) {
        // Returns false rather than throwing when the delegate is not yet built.
        return touchHandler != null && touchHandler.handleTouchEvent(ev);
    }

    @Override
    public boolean canScrollUp() {
        return touchHandler != null && touchHandler.canScrollUp();
    }

    @Override
    public boolean canScrollDown() {
        return touchHandler != null && touchHandler.canScrollDown();
    }
}
