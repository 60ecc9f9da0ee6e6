package com.soldaren.wallpaper.activity;

import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.WallpaperGridAdapter;
import com.soldaren.wallpaper.adapter.base.WallpaperAdapter;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.wallpaper.data.SortWallpaperList;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.data.WallpaperListManager;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.utils.viewstate.DefaultViewStateHolder;
import com.soldaren.wallpaper.utils.viewstate.ListHeaderView;
import com.soldaren.wallpaper.video.WallpaperBaseListFragment;
import com.soldaren.wallpaper.view.SpacingItemDecoration;

public class CategoryListFragment extends WallpaperBaseListFragment {
    private static final String LIST_ID_KEY = "key_list_id";
    private static final String SORT_TYPE_KEY = "key_sort_type";

    @Override
    protected WallpaperAdapter createAdapter() {
        return createWallpaperAdapter();
    }

    @Override
    protected MelnodexList createList() {
        return getWallpaperList2();
    }

    /**
     * The sort type is stored by its enum name, so getWallpaperList2 can rebuild it with valueOf.
     * Both sides must use the same key and the name form.
     */
    public static CategoryListFragment newInstance(int id, SortWallpaperList.SORT_TYPE sort) {
        Bundle bundle = new Bundle();
        bundle.putInt(LIST_ID_KEY, id);
        bundle.putString(SORT_TYPE_KEY, sort.name());
        CategoryListFragment fragment = new CategoryListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_base_list;
    }

    /**
     * This returns null when the manager hands back a MelnodexList that is not a WallpaperList. That
     * null then reaches the adapter through wallpaperList.
     */
    protected WallpaperList getWallpaperList2() {
        int listId = getArguments().getInt(LIST_ID_KEY);
        // This expects arguments set by newInstance. Without them, getArguments() or
        // Enum.valueOf(null) throws NullPointerException.
        SortWallpaperList.SORT_TYPE sort = SortWallpaperList.SORT_TYPE.valueOf(getArguments().getString(SORT_TYPE_KEY));
        MelnodexList list = WallpaperListManager.getInstance().getWallpaperList(listId, sort);
        if (list instanceof WallpaperList) {
            return (WallpaperList) list;
        } else {
            return null;
        }
    }

    protected WallpaperGridAdapter createWallpaperAdapter() {
        return new WallpaperGridAdapter(context, (WallpaperList) wallpaperList);
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean isEmptyViewEnabled() {
        return true;
    }

    @Override
    protected ListHeaderView createViewStateHolder() {
        return new DefaultViewStateHolder(context);
    }

    /**
     * The base setup runs first; then the item spacing and a two-column grid are added.
     */
    @Override
    protected void setupRecyclerView() {
        super.setupRecyclerView();
        addItemDecoration(new SpacingItemDecoration(App.itemSpacing, App.itemSpacing));
        setLayoutManager(new GridLayoutManager(context, 2));
    }
}
