/*
 * Shows membership perks as a three-column grid. Tapping a perk logs its title and opens a
 * VipRightDialog for it. The perk list comes from the activity-scoped VipViewModel that onCreate
 * obtains, and it is read once when initView creates the adapter; nothing here hands the adapter
 * new data afterwards. loadData is empty, so this fragment fetches nothing itself.
 */
package com.soldaren.wallpaper.ui.vip;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.ui.base.BaseLazyFragment;
import com.soldaren.common.ui.view.recycler.GridItemDecoration;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.vip.VipRightData;
import com.soldaren.wallpaper.ui.vip.adapter.VipRightAdapter;
import com.soldaren.wallpaper.ui.vip.viewmodel.VipViewModel;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.view.dialog.VipRightDialog;

import java.util.List;

public class VipRightFragment extends BaseLazyFragment {

    private VipViewModel vipViewModel;

    private VipRightAdapter rightAdapter;

    public static VipRightFragment newInstance() {
        return new VipRightFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_fragment_vip_pay_renewal;
    }

    @Override
    protected boolean isLazyLoadData() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        RecyclerView recyclerView = findViewById(R.id.vip_reward_rv);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 3));
        int space = (int) DensityUtils.dp2px(10);
        recyclerView.addItemDecoration(new GridItemDecoration(space, space));
        // A null vipDetailData gives the adapter a null list, which shows an empty grid until
        // other code supplies data.
        List<VipRightData> rewardData = vipViewModel.vipDetailData != null
                ? vipViewModel.vipDetailData.getRewardData() : null;
        recyclerView.setAdapter(rightAdapter = new VipRightAdapter(rewardData));
        rightAdapter.setOnItemClickListener(this::onRightItemClick);
    }

    @Override
    protected void loadData() {

    }

    private void onRightItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The tap is ignored when CommonUtils.isFastClick reports true, or when the position has
        // no item.
        if (rightAdapter != null && !CommonUtils.isFastClick()) {
            VipRightData rightData = rightAdapter.getItem(position);
            if (rightData != null) {
                UmengEvent.logVipRightListClick(rightData.getTitle());
                VipRightDialog dialog = new VipRightDialog(mActivity, rightData);
                dialog.show();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires a FragmentActivity host, and obtaining the model in onCreate makes it
        // available before initView reads vipDetailData.
        vipViewModel = BaseFragment.createViewModel((FragmentActivity) mActivity, VipViewModel.class);
    }
}
