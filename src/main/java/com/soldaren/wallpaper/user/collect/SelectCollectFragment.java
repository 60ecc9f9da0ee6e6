/*
 * Fragment listing the user's collected images or videos in a three-column grid, used to choose a
 * single item. List type and group id come from arguments written by newInstance and are read in
 * getList. initViews then looks up the circle's current background to preselect it. A tap marks
 * the item through the adapter and passes its url to the listener set by the hosting screen.
 */
package com.soldaren.wallpaper.user.collect;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.view.recycler.CommonAdapterGridItemDecoration;
import com.soldaren.common.ui.view.recycler.FixGridLayoutManager;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.model.circles.CirclesBgData;
import com.soldaren.wallpaper.ui.circles.CirclesBgHelper;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SelectCollectFragment extends BaseListFragment<MelnodexList, SelectCollectAdapter> {

    private static final String KEY_LIST_TYPE = "key_list_type";
    private static final String KEY_GROUP_ID = "key_group_id";

    /**
     * Defaults to the image type; any value other than LIST_TYPE_VIDEO selects the image list in
     * getList.
     */
    private int listType;
    private String groupId;
    /**
     * Set by the host and cleared in onDestroyView, so taps after that point notify nobody.
     */
    private OnItemClickListener itemClickListener;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ListType {}
    /**
     * The values only go into the arguments bundle and the comparison in getList.
     */
    public static final int LIST_TYPE_IMAGE = 102;
    public static final int LIST_TYPE_VIDEO = 103;

    /**
     * Arguments survive fragment re-creation, which is why the values go into a bundle rather than
     * fields.
     */
    public static SelectCollectFragment newInstance(@ListType int listType, String groupId) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_LIST_TYPE, listType);
        bundle.putString(KEY_GROUP_ID, groupId);

        SelectCollectFragment fragment = new SelectCollectFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    public SelectCollectFragment() {
        listType = LIST_TYPE_IMAGE;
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

    @Override
    protected void initViews() {
        super.initViews();

        // 12dp side padding plus 6dp spacing on both axes between the three columns.
        int padding = (int) DensityUtils.dp2px(12);
        mListRv.setPadding(padding, 0, padding, 0);

        setLayoutManager(new FixGridLayoutManager(mActivity, 3));
        addItemDecoration(new CommonAdapterGridItemDecoration(CommonUtils.dip2px(6), CommonUtils.dip2px(6)));

        // groupId is assigned only in getList, so this lookup relies on getList having run before
        // initViews.
        CirclesBgData data = CirclesBgHelper.getCirclesBgData(groupId);
        // Preselects only when stored background data has type 1; otherwise no item is checked at
        // first.
        if (data != null && data.getType() == 1) {
            mAdapter.setSelectPath(data.getPath());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        itemClickListener = null;
    }

    @Override
    protected void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        super.onItemClick(view, holder, position);

        BaseData data = mAdapter.getListData(position);

        // Items of other types yield an empty path, which clears the check mark and reports an
        // empty string to the host.
        String path = "";
        if (data instanceof WallpaperData) {
            path = ((WallpaperData) data).url;
        } else if (data instanceof VideoData) {
            path = ((VideoData) data).url;
        }

        mAdapter.setSelectPath(path);
        // Set first, then notify, so the payload redraw compares items against the new path.
        mAdapter.notifySelectStatus();

        if (itemClickListener != null) {
            itemClickListener.onClick(path);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    protected SelectCollectAdapter getAdapter() {
        // Shares mList with the base fragment, so loaded pages appear in the adapter without
        // copying.
        return new SelectCollectAdapter(mActivity, mList);
    }

    @Override
    protected MelnodexList getList() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Overwrites the constructor default; a bundle without the type key yields 0, which
            // chooses the image list.
            groupId = bundle.getString(KEY_GROUP_ID);
            listType = bundle.getInt(KEY_LIST_TYPE);
        }

        // 999999993：视频收藏列表，999999999：图片收藏列表
        return listType == LIST_TYPE_VIDEO ?
                WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_LIVEWALLPAPER_LIST) :
                WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
    }

    public interface OnItemClickListener {
        void onClick(String path);
    }
}
