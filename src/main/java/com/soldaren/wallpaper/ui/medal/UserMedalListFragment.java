/*
 * Shows the user's medals as titled sections, each a three-column grid in a virtual-layout list,
 * and hosts a bottom popup for choosing which owned medals to wear. The view model loads the data
 * off the main thread and publishes it through LiveData; the observer here refreshes the list and
 * passes the data to the host's OnDataListener. initAllTypeView turns the current LiveData value
 * into one title adapter plus one grid adapter per non-empty section. Tapping a medal opens a
 * dialog over the view model's flattened list of all medals. The wear popup records edits in
 * hasCheckChanged, which decides whether confirm sends a wear request and whether dismissal tells
 * the host to update.
 */
package com.soldaren.wallpaper.ui.medal;

import android.graphics.Color;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.soldaren.common.ui.adapter.AdapterListData;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.base.BaseVLListFragment;
import com.soldaren.common.ui.vlayout.CommonVLAdapter;
import com.soldaren.common.ui.vlayout.VLayoutDelegateAdapter;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.medal.MedalData;
import com.soldaren.wallpaper.model.medal.MedalDetailData;
import com.soldaren.wallpaper.model.medal.MedalListData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.view.popup.BottomPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class UserMedalListFragment extends BaseVLListFragment<UserMedalListViewModel> {
    /**
     * Spacing values are converted from dp to pixels once, when the class loads, and are shared by
     * every grid helper built below.
     */
    private static final int paddingHorizontal = (int) DensityUtils.dp2px(13);
    private static final int verticalGap = (int) DensityUtils.dp2px(16);
    private static final int horizontalGap = (int) DensityUtils.dp2px(20);
    private static final int bottomPadding = (int) DensityUtils.dp2px(20);
    /**
     * A new popup replaces this one on each showCheckMedalView call; the wear-success observer
     * dismisses whichever one is current.
     */
    private BottomPopupWindow wearPopupWindow;
    private OnDataListener dataListener;
    /**
     * Reset to false each time the popup opens and set to true by any successful toggle. It gates
     * both the wear request on confirm and the updateWearMedal callback on dismiss.
     */
    private boolean hasCheckChanged;

    /**
     * Linear scan of the flattened medal list by id. Returns the first matching index, 0 when the
     * list is null or empty, and the list size when no id matches. For ids [5, 7, 9], medalId 7
     * gives 1 and medalId 4 gives 3.
     */
    private int findMedalPosition(int medalId) {
        int position = 0;
        if (ListUtils.isEmpty(mViewModel.getAllMedalDataList())) {
            return position;
        }
        for (MedalData medalData : mViewModel.getAllMedalDataList()) {
            if (medalData != null && medalData.getId() == medalId) {
                return position;
            }
            position += 1;

        }

        return position;
    }

    /**
     * Builds a fresh helper on every call, so each grid adapter gets its own helper.
     */
    private GridLayoutHelper createGridLayoutHelper() {
        GridLayoutHelper helper = new GridLayoutHelper(column.medalColumn);
        helper.setPadding(paddingHorizontal, 0, paddingHorizontal, bottomPadding);
        helper.setVGap(verticalGap);
        helper.setHGap(horizontalGap);
        // With auto-expand off, a short last row, such as 2 medals in a 3-column grid, keeps the
        // normal cell width instead of stretching to fill the row.
        helper.setAutoExpand(false);
        helper.setBgColor(Color.WHITE);
        return helper;
    }

    public static UserMedalListFragment newInstance() {
        return new UserMedalListFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_base_vlayout_list;
    }

    @Override
    protected boolean isLazyLoadData() {
        return false;
    }

    @Override
    protected boolean isCanRefresh() {
        return false;
    }

    /**
     * Passing false makes the view model show its loading view; refreshData passes true and skips
     * it.
     */
    @Override
    protected void loadData() {
        mViewModel.getServiceData(false);
    }

    @Override
    protected void refreshData() {
        mViewModel.getServiceData(true);
    }

    @Override
    protected void observeLiveData() {
        super.observeLiveData();
        // Only non-null values are handled. The list is refreshed first, then the optional
        // got-medal dialog is shown, and then the host receives the data.
        mViewModel.getUserMedalLiveData().observe(this, new Observer<MedalDetailData>() {
            @Override
            public void onChanged(@Nullable MedalDetailData medalDetailData) {
                if (medalDetailData != null) {
                    notifyDataSetChanged();
                    if (dataListener != null && dataListener.isShowGotDialog()) {
                        MedalDialogManage.showMedalDialog(getActivity(), medalDetailData);
                    }

                    if (dataListener != null) {
                        dataListener.onLoadData(medalDetailData);
                    }
                }
            }
        });

        // On a successful wear the popup is dismissed, which in turn runs onWearPopupDismissed.
        mViewModel.getWearSuccessLiveData().observe(this, new Observer<Void>() {
            @Override
            public void onChanged(@Nullable Void aVoid) {
                if (wearPopupWindow != null && wearPopupWindow.isShowing()) {
                    wearPopupWindow.dismiss();
                }
            }
        });
    }

    @Override
    protected void initAllTypeView() {
        // Reads the value already held in LiveData. When there is no value yet, or no sections, no
        // adapters are added.
        MedalDetailData detailData = mViewModel.getUserMedalLiveData().getValue();
        if (detailData != null) {
            ArrayList<MedalListData> listDataList = detailData.getMedalList();
            if (ListUtils.isEmpty(listDataList)) {
                return;
            }
            for (MedalListData medalListData : listDataList) {
                addMedalSection(medalListData);
            }
        }
    }

    private void addMedalSection(MedalListData medalListData) {
        // Null or empty sections are skipped entirely, so a title is only added together with a
        // grid that has items.
        if (medalListData == null || ListUtils.isEmpty(medalListData.getMedalList())) {
            return;
        }
        addTitleSection(medalListData.getName());
        UserMedalListAdapter medalAdapter = new UserMedalListAdapter(
                mActivity,
                createGridLayoutHelper(),
                viewType.typeMedal,
                new AdapterListData<>(medalListData.getMedalList()),
                false) {
            @Override
            protected void convert(ViewHolder holder, MedalData data, int position) {
                super.convert(holder, data, position);
                // The listener is set on every bind, so it always captures the data and position
                // currently bound to this view.
                holder.getConvertView().setOnClickListener(v -> onMedalClick(data, position, v));
            }


            private void onMedalClick(MedalData data, int position, View v) {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (data != null && mViewModel != null) {
                    List<MedalData> allMedalData = mViewModel.getAllMedalDataList();
                    // The bind position is only range-checked against the flattened list. The
                    // dialog's start index comes from the id lookup below.
                    if (allMedalData == null || position < 0 || position >= allMedalData.size()) {
                        return;
                    }
                    UmengEvent.logUserMedalListClick(data.getId(), data.getName());
                    // For example, if the flattened ids are [5, 7, 9] and id 9 is tapped, the
                    // dialog opens on the full list at index 2.
                    int targetPosition = findMedalPosition(data.getId());
                    MedalShowDialog
                            .newInstance(allMedalData, targetPosition)
                            .show(getChildFragmentManager());

                }
            }


        };
        mAdapters.add(medalAdapter);
    }

    private void addTitleSection(String title) {
        // A one-item linear section holding the section title; the title string is captured here
        // and set on each bind.
        VLayoutDelegateAdapter titleAdapter = new VLayoutDelegateAdapter(
                mActivity,
                new LinearLayoutHelper(),
                R.layout.wallpaperdd_view_user_medal_type_title,
                1,
                viewType.typeTitle) {
            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                holder.setText(R.id.title_tv, title);
            }
        };
        mAdapters.add(titleAdapter);
    }

    public void setDataListener(OnDataListener dataListener) {
        this.dataListener = dataListener;
    }

    /**
     * Fast repeated taps are ignored. getGotMedalDataList also resets each owned medal's checked
     * flag and the view model's count to match the worn medals, before the popup is built.
     */
    public void showCheckMedalView() {
        if (CommonUtils.isFastClick()) {
            return;
        }

        if (mViewModel == null) {
            return;
        }

        List<MedalData> checkMedalDataList = mViewModel.getGotMedalDataList();
        if (ListUtils.isEmpty(checkMedalDataList)) {
            ToastUtils.showShortCenter("您还没有勋章哦~");
            return;
        }
        // 佩戴
        View contentView = View.inflate(mActivity, R.layout.wallpaperdd_view_user_medal_check_layout, null);
        // The popup uses the height the host supplies, or the full screen height when no listener
        // is set.
        wearPopupWindow = new BottomPopupWindow.Builder(mActivity)
                .setContentView(contentView)
                .setDimAmount(false)
                .setHeight(dataListener != null ? dataListener.getCheckViewHeight() : ScreenUtils.getScreenHeight())
                .build();
        wearPopupWindow.setOnDismissListener(this::onWearPopupDismissed);
        contentView.findViewById(R.id.cancel_tv).setOnClickListener(v -> onCancelClick(v));
        contentView.findViewById(R.id.confirm_tv).setOnClickListener(v -> onConfirmClick(v));
        RecyclerView checkMedalRecyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        checkMedalRecyclerView.setHasFixedSize(true);
        VirtualLayoutManager virtualLayoutManager = new VirtualLayoutManager(mActivity);

        checkMedalRecyclerView.setLayoutManager(virtualLayoutManager);
        DelegateAdapter delegateAdapter = new DelegateAdapter(virtualLayoutManager, true);

        UserMedalListAdapter medalAdapter = new UserMedalListAdapter(
                mActivity,
                createGridLayoutHelper(),
                viewType.typeMedal,
                new AdapterListData<>(checkMedalDataList),
                true);
        // Taps toggle checked state through MedalCheckClickListener. It shares the view model's
        // count with the list built above.
        medalAdapter.setOnItemClickListener(delegateAdapter, new MedalCheckClickListener(medalAdapter));
        delegateAdapter.addAdapter(medalAdapter);
        checkMedalRecyclerView.setAdapter(delegateAdapter);
        // Cleared after the popup is built and before it is shown, so only edits made in this
        // popup count.
        hasCheckChanged = false;
        wearPopupWindow.show();
        UmengEvent.logUserMedalWearDialog("show");
    }

    /**
     * Runs on every dismissal, including cancel and the dismissal after a successful wear. The
     * host is told to update only when something was toggled.
     */
    private void onWearPopupDismissed() {
        if (dataListener != null && hasCheckChanged) {
            dataListener.updateWearMedal();
        }
    }

    private void onCancelClick(View v) {
        // Dismissing still fires onWearPopupDismissed, so a cancel after toggles still calls
        // updateWearMedal.
        wearPopupWindow.dismiss();
        UmengEvent.logUserMedalWearDialog("cancel");

    }

    /**
     * Sends the host's checked list, not the adapter's list, and only after a change. The popup
     * stays open until the wear-success observer dismisses it; with no change, confirm only logs
     * the event.
     */
    private void onConfirmClick(View v) {
        if (dataListener != null && hasCheckChanged) {
            mViewModel.wearMedal(dataListener.getCheckedMedalList());
        }
        UmengEvent.logUserMedalWearDialog("confirm");
    }

    /**
     * Callbacks from the host, which supplies the popup height, the checked medals and whether to
     * show the got-medal dialog.
     */
    public interface OnDataListener {
        void onLoadData(MedalDetailData medalDetailData);

        boolean isShowGotDialog();

        void checkMedal(MedalData medalData);

        void updateWearMedal();

        List<MedalData> getCheckedMedalList();

        int getCheckViewHeight();

    }

    /**
     * Toggles a medal's checked flag while keeping the view model's count at 3 or below.
     */
    private class MedalCheckClickListener implements CommonVLAdapter.OnItemClickListener {
        private UserMedalListAdapter adapter = null;

        public MedalCheckClickListener(UserMedalListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {
            if (adapter == null) {
                return;
            }
            MedalData medalData = adapter.getListData(position);
            if (medalData == null) {
                return;
            }
            if (medalData.isChecked()) {
                medalData.setChecked(false);
                --mViewModel.mCheckMedalCount;
            } else {
                // For example, with 3 medals checked, tapping an unchecked one shows a toast and
                // changes nothing. Tapping a checked one lowers the count to 2.
                if (mViewModel.mCheckMedalCount >= 3) {
                    ToastUtils.showShortCenter("最多选择3个勋章");
                    return;
                }

                medalData.setChecked(true);
                ++mViewModel.mCheckMedalCount;
            }
            // Updates the check icon on the bound holder directly, without rebinding the item.
            if (holder instanceof ViewHolder) {
                ((ViewHolder) holder).setSelected(R.id.check_iv, medalData.isChecked());
            }
            if (dataListener != null) {
                dataListener.checkMedal(medalData);
            }
            hasCheckChanged = true;
        }

        @Override
        public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, int position) {
            return false;
        }
    }

    /**
     * View types that keep title items and medal grid items apart in the delegate adapters.
     */
    public interface viewType {
        int typeTitle = 1;
        int typeMedal = 2;
    }

    public interface column {
        int medalColumn = 3;
    }
}
