/*
 * Shows the signed-in user's uploaded wallpapers in a two-column grid, filling in the hooks of
 * WallpaperBaseListFragment. createDataList gets the upload list from WallpaperListManager for the
 * stored user token and keeps it in mList. createAdapter wraps that same mList, so the data list
 * has to be created before the adapter. Refresh, lazy loading and the header are turned off, and
 * the first page is requested in onActivityCreated only when the list is empty. Touch and scroll
 * queries are passed to a delegate built around the RecyclerView.
 */
package com.soldaren.wallpaper.upload;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import android.view.MotionEvent;
import android.view.View;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.activity.MainActivity;
import com.soldaren.wallpaper.adapter.WallpaperGridAdapter;
import com.soldaren.wallpaper.adapter.base.WallpaperAdapter;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.wallpaper.data.MyUploadList;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.data.WallpaperListManager;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.utils.Constants;
import com.soldaren.wallpaper.utils.DelegateFactory;
import com.soldaren.wallpaper.utils.PrefUtils;
import com.soldaren.wallpaper.utils.TouchDelegate;
import com.soldaren.wallpaper.utils.widget.ListHeaderView;
import com.soldaren.wallpaper.video.WallpaperBaseListFragment;
import com.soldaren.wallpaper.view.SpacingItemDecoration;

public class MyUploadFragment extends WallpaperBaseListFragment implements TouchDelegate {
    @Override
    protected WallpaperAdapter createAdapter() {
        return createUploadAdapter();
    }

    @Override
    protected MelnodexList createDataList() {
        return loadMyUploadList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_base_list;
    }

    /**
     * The list is stored in mList as well as returned, because createUploadAdapter and
     * onActivityCreated read it from that field and cast it.
     */
    protected MyUploadList loadMyUploadList() {
        String token = PrefUtils.getString(mActivity, "pref_wallpaperduoduo_user_token", "");
        mList = WallpaperListManager.getInstance().getMyUploadList(token, Constants.UPLOAD_LIST_SOURCE);
        return (MyUploadList)mList;
    }

    protected WallpaperGridAdapter createUploadAdapter() {
        // Reads mList as set by loadMyUploadList, so the adapter shows the same list instance that
        // loadList later fills.
        return new WallpaperGridAdapter(mActivity, (WallpaperList)mList);
    }

    @Override
    protected boolean isLazyLoadEnabled() {
        return false;
    }

    @Override
    protected ListHeaderView getHeaderView() {
        return null;
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected void setupList() {
        super.setupList();
        // Two items per row, with App.itemSpacing used for both horizontal and vertical gaps.
        setLayoutManager(new GridLayoutManager(mActivity, 2));
        addItemDecoration(new SpacingItemDecoration(App.itemSpacing, App.itemSpacing));
        ((WallpaperGridAdapter)mAdapter).setShowUploader(false);

        // The empty view is inflated without a parent and handed to setEmptyView once its click
        // listener is attached.
        View emptyView = View.inflate(mActivity, R.layout.wallpaperdd_fragment_myupload, null);
        View emptyTextview = emptyView.findViewById(R.id.empty_tv);
        // 空View点击
        emptyTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click can arrive after the fragment has lost its activity or its view, so it
                // does nothing in that case.
                if(mActivity == null || getView() == null){
                    return;
                }
                // After the host activity closes, the fragment that MainActivity returns for index
                // 3 is told to select tab 0, but only when MainActivity has an instance and that
                // fragment is an UploadFragment.
                mActivity.finish();
                MainActivity mainActivity = MainActivity.getInstance();
                Fragment fragment = null;
                if (mainActivity != null) {
                    fragment = mainActivity.getFragment(3);
                }
                if (fragment instanceof UploadFragment) {
                    ((UploadFragment) fragment).selectTab(0);
                }
            }
        });
        setEmptyView(emptyView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The delegate is created only here, after the base class has set up mRecyclerView, so
        // until then the three TouchDelegate methods below return false.
        delegate = DelegateFactory.create(mRecyclerView);

        // Page 0 is requested only for an empty list, so a list from WallpaperListManager that
        // already holds items is shown as it is, without a new request.
        if (((MyUploadList)mList).getListSize() == 0) {
            loadList(mList, 0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returns false rather than throwing when no delegate exists yet.
        return delegate != null && delegate.dispatchTouchEvent(ev);
    }

    @Override
    public boolean canScrollUp() {
        return delegate != null && delegate.canScrollUp();
    }

    @Override
    public boolean canScrollDown() {
        return delegate != null && delegate.canScrollDown();
    }

    private TouchDelegate delegate;
}
