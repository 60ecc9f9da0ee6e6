/*
 * Shows a refreshable, load-more GIF list in a two-column staggered grid and lets the user open
 * one item in a detail fragment hosted in the detail_fl container. Clicking an item asks for
 * storage permission, then either adds the single reused detail fragment or tells the one already
 * shown to switch GIF. selectedPosition tracks which list index is shown; selectLast and
 * selectNext step through the list with wraparound, and exitDetailFragment removes the detail and
 * resets the selection. Any scroll state change or view teardown also closes the detail.
 */
package com.soldaren.wallpaper.ui.gif;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.listener.BottomFragmentSwitchInter;
import com.soldaren.common.utils.PermissionUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.nativead.ListNativeAd;

import java.util.List;

@StatisticsPage("动图")
public class GifListFragment extends BaseListFragment<GifList, GifListAdapter> implements
        BottomFragmentSwitchInter {

    private static final String KEY_LABEL = "key_label";
    private static final String DETAIL_FRAGMENT_TAG = "tag_gif_detail_fragment";

    private static final int DEFAULT_COLUMN = 2;

    /**
     * Index into mList of the GIF shown in the detail fragment; -1 means nothing is shown.
     */
    private int selectedPosition = -1;
    /**
     * Created once in initViews and reused for every open, so its arguments are only set when it
     * is freshly added.
     */
    private GifDetailFragment detailFragment;

    @Override
    protected boolean isCanRefresh() {
        return true;
    }

    @Override
    protected boolean isCanLoadMore() {
        return true;
    }

    @Override
    protected void initViews() {
        super.initViews();
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(DEFAULT_COLUMN,
                StaggeredGridLayoutManager.VERTICAL);
        setLayoutManager(layoutManager);
        detailFragment = GifDetailFragment.newInstance();
        // Keeps the adapter's width math in step with the layout manager's span count.
        mAdapter.setColumn(DEFAULT_COLUMN);
        // Any scroll state change, including the start of a drag, closes the detail view.
        mListRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                exitDetailFragment();
            }
        });
    }

    @Override
    public void onDestroyView() {
        exitDetailFragment();
        super.onDestroyView();
    }

    @Override
    protected void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {
        // A click while the detail is showing only closes it and does not open the clicked item.
        if (getChildFragmentManager().findFragmentByTag(DETAIL_FRAGMENT_TAG) != null) {
            exitDetailFragment();
            return;
        }
        if (mAdapter == null) {
            return;
        }
        // Clicking the item already shown does nothing; after exitDetailFragment resets the
        // selection to -1, any item opens again.
        if (selectedPosition != position) {
            openDetail(position);
        }
    }

    private void openDetail(int position) {
        if (mAdapter == null || detailFragment == null || mList == null) {
            return;
        }

        PermissionUtils.requestStoragePermission(mActivity, new PermissionUtils.PermissionListener() {
            @Override
            public void onGranted(List<String> permission, boolean isAllGranted) {
                FragmentManager fragmentManager = getChildFragmentManager();
                // If no detail is attached, the GIF goes in as a "gif_list_data" argument;
                // otherwise the live fragment is told to show the new GIF directly.
                if (fragmentManager.findFragmentByTag(DETAIL_FRAGMENT_TAG) == null) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    Bundle data = new Bundle();
                    data.putParcelable("gif_list_data", mList.getListData(position));
                    detailFragment.setArguments(data);
                    transaction.replace(R.id.detail_fl, detailFragment, DETAIL_FRAGMENT_TAG).commitAllowingStateLoss();
                } else {
                    detailFragment.onChooseGif(mList.getListData(position));
                }
                // The selection is only recorded once permission is granted, so a denial leaves
                // the previous value.
                selectedPosition = position;
            }

            @Override
            public void onDenied(List<String> permission, boolean never) {
                //用户拒绝了权限申请
            }
        });
    }

    @Override
    public void reClick() {
        scrollToTopRefresh();
    }

    public static GifListFragment newInstance(String label) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_LABEL, label);
        GifListFragment listFragment = new GifListFragment();
        listFragment.setArguments(bundle);
        return listFragment;
    }

    /**
     * Safe to call when nothing is shown: the remove is skipped, but the selection is still reset.
     */
    public void exitDetailFragment() {
        if (mAdapter == null || detailFragment == null) {
            return;
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager.findFragmentByTag(DETAIL_FRAGMENT_TAG) != null) {
            fragmentManager.beginTransaction()
                    .remove(detailFragment)
                    .commitAllowingStateLoss();
        }
        selectedPosition = -1;
    }

    public void selectLast() {
        if (mAdapter == null || detailFragment == null || mList == null) {
            return;
        }

        if (mList.getListSize() == 0) {
            return;
        }

        // Steps back one with wraparound; with 10 items, index 0 moves to (0 - 1 + 10) % 10 = 9.
        int lastIndex = (selectedPosition - 1 + mList.getListSize()) % mList.getListSize();
        GifListData gifData = mList.getListData(lastIndex);
        detailFragment.onChooseGif(gifData);
        selectedPosition = lastIndex;
    }

    public void selectNext() {
        if (mAdapter == null || detailFragment == null || mList == null) {
            return;
        }

        if (mList.getListSize() == 0) {
            return;
        }

        // Steps forward one with wraparound; with 10 items, index 9 moves to 0, and -1 moves to 0.
        int nextIndex = (selectedPosition + 1) % mList.getListSize();
        GifListData gifData = mList.getListData(nextIndex);
        detailFragment.onChooseGif(gifData);
        selectedPosition = nextIndex;
    }

    @Override
    protected IAdapterNativeAd getAdapterNativeAd() {
        return new ListNativeAd("搞笑");
    }

    @Override
    protected GifListAdapter getAdapter() {
        return new GifListAdapter(mActivity, mList);
    }

    @Override
    protected GifList getList() {
        // Reads the label stored by newInstance; a fragment built without those arguments would
        // have no Bundle here.
        String label = getArguments().getString(KEY_LABEL);
        return new GifList(105, label);
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_fragment_gif_list;
    }
}
