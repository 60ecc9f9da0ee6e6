/*
 * Shows the VIP page content inside a scroll view and reports each vertical offset to a listener,
 * which the activity uses to restyle its top bar. Data is requested from the VipViewModel. The
 * first delivery creates the two child sections; later ones ask the existing VipOpenFragment to
 * refresh. It registers for the VIP-opened and login-success events in initView and unregisters in
 * onDestroyView. Either event scrolls back to the top, reports offset 0 and requests the data
 * again.
 */
package com.soldaren.wallpaper.ui.vip;

import android.os.Bundle;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.ui.base.BaseStateFragment;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.vip.VipDetailData;
import com.soldaren.wallpaper.ui.vip.viewmodel.VipViewModel;

import java.util.List;

/**
 * desc   : vip 列表页
 */
public class VipListFragment extends BaseStateFragment<VipViewModel> implements Observer {

    public interface OnScrollChangeListener {
        void onScrollChange(int scrollY);
    }

    private NestedScrollView scrollView;
    /**
     * Set from outside through setOnScrollChangeListener and cleared in onDestroyView, so every
     * use checks it for null.
     */
    private OnScrollChangeListener scrollListener;

    public static VipListFragment newInstance() {
        return new VipListFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_fragment_vip_list;
    }

    @Override
    protected boolean isLazyLoadData() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        scrollView = (NestedScrollView) findViewById(R.id.scroll_view);

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollListener != null) {
                    scrollListener.onScrollChange(scrollY);
                }
            }
        });

        // Registered under the same two names that onDestroyView unregisters.
        EventManager.getInstance().registerEvent("event_vip_open", this);
        EventManager.getInstance().registerEvent("event_login_success", this);
    }

    @Override
    protected void initViewModel() {
        // Passes the hosting activity to createViewModel; the cast requires mActivity to be a
        // FragmentActivity.
        mViewModel = BaseFragment.createViewModel((FragmentActivity) mActivity, VipViewModel.class);
    }

    @Override
    protected void loadData() {
        mViewModel.requestVipData();
    }

    @Override
    protected void observeLiveData() {
        super.observeLiveData();
        mViewModel.getVipPageLiveData().observe(this, data -> onVipDataChanged(data));
    }

    /**
     * The delivered data is not used directly; the child fragments are refreshed.
     */
    private void onVipDataChanged(VipDetailData data) {
        refreshChildFragments();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        scrollView = null;
        scrollListener = null;

        EventManager.getInstance().unregisterEvent("event_vip_open", this);
        EventManager.getInstance().unregisterEvent("event_login_success", this);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        scrollListener = listener;
    }

    @Override
    public void update(Observable o, EventInfo arg) {
        // Event names are compared ignoring case.
        if ("event_vip_open".equalsIgnoreCase(arg.getEventName()) ||
                "event_login_success".equalsIgnoreCase(arg.getEventName())) {
            if (scrollView != null) {
                if (scrollView.getScrollY() != 0) {
                    scrollView.scrollTo(0 ,0);
                }

                // Offset 0 is reported explicitly because scrollTo is skipped when the view is
                // already at the top, so the scroll callback cannot be relied on to report it.
                if (scrollListener != null) {
                    scrollListener.onScrollChange(0);
                }
            }

            loadData();
        }
    }

    private void refreshChildFragments() {
        // When there are no children yet, the first data delivery adds the open and rights
        // sections to container_ll, in that order. Later deliveries only call updateData on a
        // VipOpenFragment, so VipRightFragment is not refreshed here.
        List<Fragment> childFragmentList = getChildFragmentManager().getFragments();
        if (childFragmentList.size() > 0) {
            for (Fragment fragment : childFragmentList) {
                if (fragment instanceof VipOpenFragment) {
                    ((VipOpenFragment) fragment).updateData();
                }
            }
        } else {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.container_ll, VipOpenFragment.newInstance(), "VipOpenFragment");
            transaction.add(R.id.container_ll, VipRightFragment.newInstance(), "VipRightFragment");
            // commitAllowingStateLoss lets the commit go through even if data arrives after the
            // fragment's state has been saved, at the cost that the additions may be lost on
            // restore.
            transaction.commitAllowingStateLoss();
        }
    }
}
