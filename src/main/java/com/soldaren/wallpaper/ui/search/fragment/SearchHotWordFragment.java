/*
 * Shows a two-column grid of hot search keywords and passes the tapped keyword to a listener set
 * from outside. The base list fragment hooks supply the pieces: getList makes a fresh
 * SearchHotwordList, getAdapter wraps it for display, refresh is on, load-more is off and no
 * native ad source is given. initViews adds a 5dp spacer header, pads the grid and closes the soft
 * keyboard whenever the scroll state changes. A repeat click on the bottom tab scrolls to the top
 * and refreshes.
 */
package com.soldaren.wallpaper.ui.search.fragment;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.listener.BottomFragmentSwitchInter;
import com.soldaren.common.ui.view.recycler.FixGridLayoutManager;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.SearchHotwordList;
import com.soldaren.wallpaper.ui.search.adapter.SearchHotWordAdapter;
import com.soldaren.wallpaper.utils.CommonUtils;

public class SearchHotWordFragment extends BaseListFragment<SearchHotwordList, SearchHotWordAdapter>
        implements BottomFragmentSwitchInter {

    /**
     * May be null; onItemClick checks it, so taps before setOnHotWordClickListener is called are
     * dropped.
     */
    private OnHotWordClickListener hotWordClickListener;
    /**
     * Builds a blank full-width header 5dp tall, so the first grid row sits slightly below the top
     * edge.
     */
    private View createHeaderSpacer() {
        View view = new View(mActivity);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DensityUtils.dp2px(5)));
        return view;
    }

    public static SearchHotWordFragment newInstance() {
        SearchHotWordFragment fragment = new SearchHotWordFragment();
        return fragment;
    }

    @Override
    protected void initViews() {
        super.initViews();

        mAdapter.addHeaderView(createHeaderSpacer());

        // Sides get 12dp and the bottom gets 5dp, while the top stays 0 because the spacer header
        // already gives the top gap.
        int dp12 = (int) DensityUtils.dp2px(12);
        int dp5 = (int) DensityUtils.dp2px(5);
        mListRv.setPadding(dp12, 0, dp12, dp5);

        FixGridLayoutManager layoutManager = new FixGridLayoutManager(mActivity, 2);
        mListRv.setLayoutManager(layoutManager);
        // Fires on every scroll state change, including when scrolling stops, so the keyboard
        // closes as soon as the user drags the list.
        mListRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                CommonUtils.closeSoftKeyboard(mActivity);
            }
        });
    }

    @Override
    protected void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {
        super.onItemClick(v, holder, position);
        // A null list or a null keyword at that position ends the click with no callback.
        if (mList != null) {
            String keyword = mList.getListData(position);
            if (keyword != null) {
                if (hotWordClickListener != null) {
                    hotWordClickListener.onHotWordClick(keyword);
                }
            }
        }
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void reClick() {
        // Repeat click on the already selected bottom tab.
        scrollToTopRefresh();
    }

    public void setOnHotWordClickListener(OnHotWordClickListener listener) {
        hotWordClickListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_base_list;
    }

    @Override
    protected SearchHotWordAdapter getAdapter() {
        return new SearchHotWordAdapter(mActivity, mList);
    }

    @Override
    protected SearchHotwordList getList() {
        return new SearchHotwordList();
    }

    @Override
    protected IAdapterNativeAd getAdapterNativeAd() {
        // Returning null gives this list no native ad source.
        return null;
    }

    @Override
    protected boolean isCanRefresh() {
        return true;
    }

    @Override
    protected boolean isCanLoadMore() {
        return false;
    }

    /**
     * Callback that receives the keyword text of the tapped hot-word item.
     */
    public interface OnHotWordClickListener {
        public void onHotWordClick(String keyword);
    }
}
