/*
 * Shows the user's medals as a vlayout list in which each non-empty group adds a one-row title
 * adapter followed by a three-column grid adapter. loadData registers a callback on UserMedalList
 * and requests data. On success it stores the detail data, rebuilds the adapter chain, marks the
 * page loaded and tells the optional OnDataListener. Tapping a medal flattens every group into
 * allMedals, opens MedalShowDialog at that medal, and maps dialog page turns back to list rows
 * through medalPositions. onDestroyView drops views, callback and cached lists, so initView must
 * run again before loading.
 */
package com.soldaren.wallpaper.ui.medal;

import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.bumptech.glide.request.RequestOptions;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.base.BaseLoadedFragment;
import com.soldaren.common.ui.view.RefreshWrapper;
import com.soldaren.common.ui.vlayout.VLayoutDelegateAdapter;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.UserMedalList;
import com.soldaren.wallpaper.model.medal.MedalData;
import com.soldaren.wallpaper.model.medal.MedalDetailData;
import com.soldaren.wallpaper.model.medal.MedalListData;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import jp.wasabeef.glide.transformations.ColorFilterTransformation;

public class UserMedalFragment extends BaseLoadedFragment {
    private static final String TAG = UserMedalFragment.class.getSimpleName();

    /**
     * Distinct view type ids for the title row layout and the medal cell layout, passed to each
     * VLayoutDelegateAdapter.
     */
    public interface viewType {
        int typeTitle = 1;

        int typeMedal = 2;
    }

    public interface column {
        // 勋章
        int medalColumn = 3;
    }

    private RecyclerView recyclerView;

    private VirtualLayoutManager layoutManager;

    private DelegateAdapter delegateAdapter;

    /**
     * Rebuilt in display order, a title adapter then a grid adapter for each group, and handed to
     * delegateAdapter as one list. initViews reproduces this same order when it computes row
     * positions.
     */
    private List<DelegateAdapter.Adapter> adapters;

    private RefreshWrapper refreshWrapper;

    // 获取勋章数据
    private UserMedalList userMedalList;

    // 勋章第一层数据
    private MedalDetailData medalDetailData;

    // 所有分组的勋章合并后的列表
    private List<MedalData> allMedals;

    // 勋章 id 对应列表中的 position
    private HashMap<Integer, Integer> medalPositions;

    /**
     * Grid spacing in pixels, computed once when the class loads: 17dp side padding, 18dp between
     * rows, 28dp between columns and 20dp below each grid.
     */
    public static final int LAYOUT_HELP_LEFT_RIGHT_PADDING = (int) DensityUtils.dp2px(17f);

    public static final int LAYOUT_HELP_V_GAP = (int) DensityUtils.dp2px(18f);

    public static final int LAYOUT_HELP_H_GAP = (int) DensityUtils.dp2px(28f);

    public static final int LAYOUT_lIST_BOTTOM_PADDING = (int) DensityUtils.dp2px(20f);

    // 勋章遮罩的颜色滤镜
    private RequestOptions markRequestOptions;

    public static UserMedalFragment newInstance() {
        UserMedalFragment fragment = new UserMedalFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_fragment_user_medal_list;
    }

    @Override
    protected boolean isLazyLoadData() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        SwipeRefreshLayout refreshLayout = findViewById(R.id.list_srl);
        // The pull gesture is disabled, but the wrapper still routes refresh requests to
        // startRefreshing.
        refreshLayout.setEnabled(false);
        refreshWrapper = new RefreshWrapper(refreshLayout);
        refreshWrapper.setOnRefreshListener(this::startRefreshing);

        recyclerView = findViewById(R.id.list_rv);
        layoutManager = new VirtualLayoutManager(mActivity);

        adapters = new LinkedList<>();

        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        recyclerView.setRecycledViewPool(viewPool);
        viewPool.setMaxRecycledViews(0, 20);

        delegateAdapter = new DelegateAdapter(layoutManager, true);
        recyclerView.setAdapter(delegateAdapter);
        // The data source is created here. loadData therefore returns early if it is called before
        // initView or after onDestroyView has cleared the source.
        userMedalList = new UserMedalList();
    }

    @Override
    protected void loadData() {
        if(userMedalList == null) {
            return;
        }
        // 1002 加载中，1003 成功，1004 失败
        setPageState(PAGE_STATE_LOADING);

        userMedalList.setServiceDataCallback(new UserMedalList.OnServiceDataCallback() {
            @Override
            public void error() {
                // Responses can arrive after the fragment has left its activity; in that case no
                // view or page state is touched.
                if (isDetached() || !isAdded()) {
                    return;
                }
                setPageState(PAGE_STATE_FAILED);
                refreshWrapper.setRefreshing(false);
            }

            @Override
            public void success(MedalDetailData medalDetailData) {
                if (isDetached() || !isAdded()) {
                    return;
                }
                UserMedalFragment.this.medalDetailData = medalDetailData;
                refreshAdapters();
                setPageState(PAGE_STATE_LOADED);
                refreshWrapper.setRefreshing(false);

                // The earned-medal dialog is shown only when a listener exists and asks for it,
                // and only after the list has been rebuilt.
                if(dataListener != null && dataListener.isShowGotDialog()) {
                    MedalDialogManage.showMedalDialog(getActivity(), medalDetailData);
                }
            }
        });
        userMedalList.getServiceData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // medal data
        recyclerView = null;
        medalDetailData = null;
        if (adapters != null) {
            adapters.clear();
            adapters = null;
        }
        if (userMedalList != null) {
            // Unhooking the callback keeps a late response from reaching this fragment after its
            // views are gone.
            userMedalList.setServiceDataCallback(null);
            userMedalList = null;
        }
        if (allMedals != null) {
            allMedals.clear();
            allMedals = null;
        }
        if(medalPositions != null) {
            medalPositions.clear();
            medalPositions = null;
        }
        if(markRequestOptions != null) {
            markRequestOptions = null;
        }
    }

    /**
     * 刷新时重新请求勋章数据
     */
    protected final void startRefreshing() {
        if(refreshWrapper == null) {
            return;
        }
        // A request already in progress is not duplicated; refreshes arriving during it are
        // ignored.
        if(userMedalList != null && !userMedalList.isForceRetrieving()) {
            userMedalList.getServiceData();
        }
    }

    // ======================================== show view ========================================

    private void showFailedState() {
        // Clears the adapter list and re-adds one title and one grid for each group. With no
        // detail data or no groups the list stays empty, so the screen shows no rows.
        if(adapters != null) {
            adapters.clear();
        }
        if(medalDetailData == null) {
            return;
        }
        ArrayList<MedalListData> medalListDataArrayList = medalDetailData.getMedalList();
        if(ListUtils.isEmpty(medalListDataArrayList)) {
            return;
        }
        for(MedalListData medalListData : medalListDataArrayList) {
            addMedalGroup(medalListData);
        }
    }

    private void refreshAdapters() {
        // Clearing the flattened list forces initViews to rebuild both it and medalPositions from
        // the new data on the next medal tap.
        allMedals = null;
        showFailedState();
        if(delegateAdapter != null) {
            delegateAdapter.setAdapters(adapters);
            delegateAdapter.notifyDataSetChanged();
        }
        // 加载完数据后执行
        if(dataListener != null){
            // The listener is notified even when medalDetailData is null.
            dataListener.onLoadData(medalDetailData);
        }
    }

    /**
     * 根据每一组勋章添加view
     * @param medalListData
     */
    private void addMedalGroup(@Nullable final MedalListData medalListData) {
        if(medalListData == null) {
            return;
        }
        // 防止空指针
        if(ListUtils.isEmpty(medalListData.getMedalList())) {
            return;
        }

        final ArrayList<MedalData> medalDataArrayList = medalListData.getMedalList();

        // The title is added before its grid, so every group occupies one title row followed by
        // its medal rows.
        addGroupTitle(medalListData.getName());

        // 勋章区域
        GridLayoutHelper helper = new GridLayoutHelper(column.medalColumn);
        helper.setPadding(LAYOUT_HELP_LEFT_RIGHT_PADDING, 0, LAYOUT_HELP_LEFT_RIGHT_PADDING, LAYOUT_lIST_BOTTOM_PADDING);
        helper.setVGap(LAYOUT_HELP_V_GAP);
        helper.setHGap(LAYOUT_HELP_H_GAP);
        // Auto-expand is off, so a last row with fewer than three medals keeps the normal cell
        // width instead of stretching.
        helper.setAutoExpand(false);
        helper.setBgColor(Color.WHITE);

        // The item count is the raw list size, null entries included. Those slots are bound as
        // blank cells below, which is why initViews also counts them.
        VLayoutDelegateAdapter medalAdapter = new
                VLayoutDelegateAdapter(mActivity, helper,
                        R.layout.wallpaperdd_view_user_medal_type_medal, medalDataArrayList.size(),
                        viewType.typeMedal) {

                    @Override
                    public void onBindViewHolder(ViewHolder holder, int position) {
                        super.onBindViewHolder(holder, position);
                        ImageView medalLogoIv = holder.getView(R.id.medal_logo_iv);
                        TextView medalProgressTv = holder.getView(R.id.medal_progress_tv);
                        MedalMarkView medalMarkView = holder.getView(R.id.medal_mark_view);

                        final MedalData medalData = medalDataArrayList.get(position);
                        if(medalData != null) {
                            // Both branches load the icon. Unearned medals also show the mask view
                            // and a percentage label; for example, progress 40 shows "40%".
                            if(medalData.isAchieved()) {
                                GlideImageLoader.bindImage(UserMedalFragment.this, medalData.getIcon(), medalLogoIv);
                                medalProgressTv.setVisibility(View.GONE);
                                medalMarkView.setVisibility(View.GONE);
                            } else {
                                GlideImageLoader.bindImage(UserMedalFragment.this, medalData.getIcon(), medalLogoIv);
                                medalProgressTv.setVisibility(View.VISIBLE);
                                medalMarkView.setVisibility(View.VISIBLE);
                                int progress = medalData.getPercentageProgress();
                                medalMarkView.setProgress(progress);
                                medalProgressTv.setText(progress + "%");
                            }
                            holder.setText(R.id.medal_name_tv, medalData.getName());
                        } else {
                            // A null entry clears any image left from a recycled view so the cell
                            // appears empty.
                            GlideImageLoader.clear(mActivity, medalLogoIv);
                            medalLogoIv.setImageDrawable(null);
                            holder.setText(R.id.medal_name_tv, "");
                            medalProgressTv.setVisibility(View.GONE);
                            medalMarkView.setVisibility(View.GONE);
                        }
                        // 点击弹出 dialog
                        holder.getConvertView().setOnClickListener(v -> {
                            // Rapid repeat taps are ignored.
                            if(CommonUtils.isFastClick()) {
                                return;
                            }
                            // The flattened list is built on the first tap after data changes, so
                            // it reflects the data that refreshAdapters last displayed.
                            List<MedalData> allMedals = initViews();
                            if(medalData != null && !ListUtils.isEmpty(allMedals)) {
                                UmengEvent.logUserMedalListClick(medalData.getId(), medalData.getName());
                                // The dialog opens at the medal's index in allMedals, found by its
                                // id.
                                MedalShowDialog medalShowDialog = MedalShowDialog.newInstance(allMedals, findMedalPosition(medalData.getId()));
                                // 弹窗翻页时列表滚动到对应勋章
                                medalShowDialog.setScrollListener((position1, medalId) -> {
                                    // The dialog reports a page index into allMedals. The index is
                                    // checked against the current list, then turned into a list
                                    // row through the medal's id. Medals with no recorded row are
                                    // ignored.
                                    if (recyclerView == null || UserMedalFragment.this.allMedals == null
                                            || medalPositions == null || position1 < 0
                                            || position1 >= UserMedalFragment.this.allMedals.size()) {
                                        return;
                                    }
                                    MedalData scrolledMedal = UserMedalFragment.this.allMedals.get(position1);
                                    if (scrolledMedal == null) {
                                        return;
                                    }
                                    Integer listPosition = medalPositions.get(scrolledMedal.getId());
                                    if (listPosition != null) {
                                        recyclerView.scrollToPosition(listPosition);
                                    }
                                });
                                medalShowDialog.show(getChildFragmentManager());
                            }
                        });
                    }
                };
        adapters.add(medalAdapter);
    }

    /**
     * 添加勋章分组标题
     * @param title
     */
    private void addGroupTitle(final String title) {
        VLayoutDelegateAdapter titleAdapter = new
                VLayoutDelegateAdapter(mActivity,
                        new LinearLayoutHelper(), R.layout.wallpaperdd_view_user_medal_type_title,
                        1, viewType.typeTitle) {

                    @Override
                    public void onBindViewHolder(ViewHolder holder, int position) {
                        super.onBindViewHolder(holder, position);
                        holder.setText(R.id.title_tv, title);
                    }
                };
        adapters.add(titleAdapter);
    }

    // ======================================== dialog view ========================================

    /**
     * 将所有分组的勋章合并为一个列表，并记录每个勋章在列表中的位置
     * @return
     */
    private List<MedalData> initViews() {
        // 第一层勋章数据为空时直接返回现有列表
        if(medalDetailData == null) {
            // Without detail data, the cached list is returned unchanged, and it may be null.
            return allMedals;
        }
        // The list is built only while it is empty. Once filled, it is reused until new data arrives.
        if(ListUtils.isEmpty(allMedals)) {
            allMedals = new ArrayList<>();
            ArrayList<MedalListData> medalListDataArrayList = medalDetailData.getMedalList();
            if(ListUtils.isEmpty(medalListDataArrayList)) {
                return allMedals;
            }
            // index counts adapter rows: each non-empty group adds one for its title, then one for
            // every slot, including null slots that still occupy a grid cell. With groups of 3 and
            // 2 medals, the first title is row 0 and its medals rows 1–3. The second title is row
            // 4 and its medals rows 5 and 6.
            int index = 0;
            medalPositions = new HashMap<>();
            for(MedalListData medalListData : medalListDataArrayList) {
                // Null and empty groups are skipped exactly as addMedalGroup skips them, so they
                // add no rows to the count.
                if(medalListData == null) {
                    continue;
                }
                ArrayList<MedalData> medalDataArrayList = medalListData.getMedalList();
                if(ListUtils.isEmpty(medalDataArrayList)) {
                    continue;
                }
                index++;
                for(MedalData medalData : medalDataArrayList) {
                    if(medalData == null) {
                        index++;
                        continue;
                    }
                    allMedals.add(medalData);
                    medalPositions.put(medalData.getId(), index++);
                }
            }
        }
        return allMedals;
    }

    /**
     * 每次点击都查找下position
     * @param medalId
     * @return
     */
    private int findMedalPosition(int medalId) {
        // Linear search by id. It returns the index of the first match, 0 for an empty or null
        // list, and allMedals.size() when no id matches. It relies on initViews having filled
        // allMedals first.
        int position = 0;
        if(ListUtils.isEmpty(allMedals)) {
            return position;
        }
        for(MedalData medalData : allMedals) {
            if (medalData != null && medalData.getId() == medalId) {
                break;
            }
            position++;
        }
        return position;
    }

    /**
     * 勋章遮罩的颜色滤镜
     * @return
     */
    public RequestOptions getMedalMarkRequestOptions() {
        // Created once and cached until onDestroyView clears it. The fragment must be attached,
        // because getContext supplies the filter color.
        if(markRequestOptions == null) {
            markRequestOptions = RequestOptions.bitmapTransform(new ColorFilterTransformation(ContextCompat.getColor(getContext(), R.color.wallpaperdd_medal_mark_filter_color)));
        }
        return markRequestOptions;
    }

    // ==== 弹出 dialog
    public interface OnDataListener {
        void onLoadData(@Nullable MedalDetailData medalDetailData);
        boolean isShowGotDialog();
    }
    private OnDataListener dataListener;
    public void setDataListener(OnDataListener dataListener) {
        this.dataListener = dataListener;
    }
}
