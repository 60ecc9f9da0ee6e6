/*
 * Renders the video block of the composite search results page as a single delegate-adapter
 * section whose layout holds a nested RecyclerView. On each bind, it configures that nested list
 * once with a horizontal layout manager, a spacing decoration and a SearchComplexMediaListAdapter
 * over the SearchComplexData videos. Item clicks are debounced, checked against the current video
 * list, logged, and then handed to CommonMediaClickListener together with the whole list.
 */
package com.soldaren.wallpaper.ui.search.adapter;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.common.ui.view.recycler.LinearItemDecoration;
import com.soldaren.common.ui.vlayout.VLayoutDelegateAdapter;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.listeners.CommonMediaClickListener;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.SearchComplexData;
import com.soldaren.wallpaper.ui.search.fragment.SearchComplexFragment;
import com.soldaren.wallpaper.utils.CommonUtils;

/**
 * 本类用于搜索结果综合页视频适配器
 *
 */
public class SearchComplexVideoAdapter extends VLayoutDelegateAdapter {

    private SearchComplexData videoData = null;

    public SearchComplexVideoAdapter(Activity activity, LayoutHelper layoutHelper, int level, SearchComplexData data) {
        super(activity, layoutHelper, R.layout.wallpaperdd_view_search_complex_type_video, 1, level);
        this.videoData = data;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // With no data the section stays as the super bind left it, and the nested list gets no
        // adapter or decoration.
        if (videoData == null) {
            return;
        }

        RecyclerView videoRv = holder.getView(R.id.list_rv);
        // Checking the adapter type means setup runs once per view; without it, rebinding a
        // recycled holder would stack another LinearItemDecoration and build a new adapter each
        // time.
        if (!(videoRv.getAdapter() instanceof SearchComplexMediaListAdapter)) {
            setupVideoList(videoRv);
        }
    }

    private void setupVideoList(RecyclerView recyclerView) {
        SearchComplexMediaListAdapter adapter = new SearchComplexMediaListAdapter(mActivity, videoData.getVideos());
        recyclerView.setLayoutManager(new FixLinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL,
                                                               false));
        // Passes 6dp, converted to pixels, as the item spacing, and the fragment's shared
        // left/right padding constant for both edge arguments.
        recyclerView.addItemDecoration(new LinearItemDecoration((int) DensityUtils.dp2px(6),
                SearchComplexFragment.LAYOUT_HELP_LEFT_RIGHT_PADDING, SearchComplexFragment.LAYOUT_HELP_LEFT_RIGHT_PADDING));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (CommonUtils.isFastClick()) {
                    return;
                }

                // The list is read again from videoData when the click happens, so a position at
                // or beyond its current size is ignored instead of throwing.
                if (videoData != null && videoData.getVideos() != null && videoData.getVideos().size() > position) {
                    MediaData mediaData = videoData.getVideos().get(position);
                    if (mediaData == null) {
                        return;
                    }
                    UmengEvent.logSearchResultListClick("综合");
                    // Passes the full video list and the index rather than only the clicked item.
                    new CommonMediaClickListener().onMediaClick(mActivity, position, videoData.getVideos());
                }
            }
        });
    }
}
