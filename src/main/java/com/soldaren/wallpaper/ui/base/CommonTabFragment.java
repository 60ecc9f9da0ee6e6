/*
 * Hosts a ViewPager of child fragments under a MagicIndicator tab strip. The labels come from the
 * arguments. Each label becomes a TabFragmentData whose fragment FragmentFactory builds on demand
 * from its index and label. loadData builds that list once, then attaches the pager adapter,
 * selects page 0, and binds the navigator to the pager. show, hide and reClick are forwarded to
 * the current page's fragment when it implements BottomFragmentSwitchInter.
 */
package com.soldaren.wallpaper.ui.base;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.soldaren.common.ui.adapter.TabAdapter;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.common.ui.base.BaseLazyFragment;
import com.soldaren.common.ui.listener.BottomFragmentSwitchInter;
import com.soldaren.common.ui.view.FixViewPager;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.view.indicator.NavigatorTabAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.OnTabClickListener;

public class CommonTabFragment extends BaseLazyFragment implements BottomFragmentSwitchInter {
    protected static final String KEY_PAGE_NAME = "key_page_name";
    protected static final String KEY_LABELS = "key_lables";
    protected static final String KEY_ADJUST_MODE = "key_adjust_mode";
    private static final String KEY_FACTORY = "key_factory";
    private static final String KEY_OFFSCREEN_PAGE_LIMIT = "key_offscreen_page_limit";

    protected MagicIndicator mTabView;
    protected FixViewPager mPagerVp;
    protected String mPageName;
    protected List<String> mLabels;
    protected FragmentFactory mFragmentFactory;

    /**
     * Built once and not cleared in onDestroyView, so a recreated view reuses the same entries.
     */
    protected List<TabFragmentData> mTabFragmentDataList;
    protected int mOffscreenPageLimit = 1;
    protected OnPageChangeListener mOnPageChangeListener;
    protected boolean mAdjustMode = false;

    /**
     * Returns null when the views are gone, when the current index falls outside the list, or when
     * the page's fragment does not implement BottomFragmentSwitchInter. This lets each caller skip
     * the forward.
     */
    private BottomFragmentSwitchInter getCurrentSwitchInter() {
        if (mTabFragmentDataList != null && mPagerVp != null) {
            int currentItem = mPagerVp.getCurrentItem();
            if (currentItem >= 0 && currentItem < mTabFragmentDataList.size()) {
                TabFragmentData data = mTabFragmentDataList.get(currentItem);
                if (data != null) {
                    if (data.getInstance() instanceof BottomFragmentSwitchInter) {
                        return (BottomFragmentSwitchInter) data.getInstance();
                    }
                }
            }
        }
        return null;
    }

    /**
     * For labels ["Hot", null], this gives entries (0, "Hot") and (1, ""). The factory still
     * receives the raw null label for index 1, because the lambda captures label before the
     * fallback. If the labels or the factory are null, the list comes back empty.
     */
    private List<TabFragmentData> createTabFragmentData() {
        List<TabFragmentData> dataList = new ArrayList<>();
        if (mLabels != null && mFragmentFactory != null) {
            for (int i = 0; i < mLabels.size(); i++) {
                final String label = mLabels.get(i);
                final int index = i;
                dataList.add(new TabFragmentData(i, label != null ? label : "", new TabFragmentData.LazyInstantiate() {
                    @Override
                    public Fragment instantiate() {
                        return mFragmentFactory.create(index, label);
                    }
                }));
            }
        }
        return dataList;
    }

    public static CommonTabFragment newInstance(String pageName, ArrayList<String> labels, @NonNull FragmentFactory fragmentFactory) {
        return newInstance(pageName, labels, fragmentFactory, 1);
    }

    public static CommonTabFragment newInstance(String pageName, ArrayList<String> labels, @NonNull FragmentFactory fragmentFactory, int offscreenPageLimit) {
        return newInstance(pageName, labels, fragmentFactory, offscreenPageLimit, false);
    }

    /**
     * Only the page name, labels and adjust mode go into the arguments. The factory and limit are
     * set directly on the instance.
     */
    public static CommonTabFragment newInstance(String pageName, ArrayList<String> labels, @NonNull FragmentFactory fragmentFactory, int offscreenPageLimit, boolean adjustMode) {
        Bundle args = new Bundle();
        args.putString(KEY_PAGE_NAME, pageName);
        args.putStringArrayList(KEY_LABELS, labels);
        args.putBoolean(KEY_ADJUST_MODE, adjustMode);
        CommonTabFragment fragment = new CommonTabFragment();
        fragment.setFragmentFactory(fragmentFactory);
        fragment.setOffscreenPageLimit(offscreenPageLimit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_fragment_common_tab;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mTabView = (MagicIndicator) findViewById(R.id.tab_view);
        mPagerVp = (FixViewPager) findViewById(R.id.pager_vp);
        // Every page selection is passed on to the single external listener, if one is set.
        mPagerVp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageSelected(position);
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    @Override
    public void hide() {
        BottomFragmentSwitchInter switchInter = getCurrentSwitchInter();
        if (switchInter != null) {
            switchInter.hide();
        }
    }

    @Override
    protected boolean isLazyLoadData() {
        return false;
    }

    @Override
    protected void loadData() {
        // The null check keeps existing entries when the view is rebuilt.
        if (mTabFragmentDataList == null) {
            mTabFragmentDataList = createTabFragmentData();
        }
        // setOffscreenPageLimit must be called before loadData, because the limit is only read
        // here.
        mPagerVp.setOffscreenPageLimit(mOffscreenPageLimit);
        mPagerVp.setAdapter(new TabAdapter(getChildFragmentManager(), mTabFragmentDataList));
        // Each load starts again on the first page.
        mPagerVp.setCurrentItem(0);
        // The navigator is built after the list is filled, because its adapter takes that list.
        // Binding comes afterwards so the indicator follows the pager's scrolling.
        mTabView.setNavigator(getCommonNavigator());
        ViewPagerHelper.bind(mTabView, mPagerVp);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mLabels = bundle.getStringArrayList(KEY_LABELS);
            mAdjustMode=bundle.getBoolean(KEY_ADJUST_MODE,false);
        }
        // If no factory was saved, getSerializable returns null, so mFragmentFactory stays null
        // and createTabFragmentData yields no tabs.
        if (savedInstanceState != null) {
            // A fragment the system recreated gets back the factory and limit it saved.
            mFragmentFactory = (FragmentFactory) savedInstanceState.getSerializable(KEY_FACTORY);
            mOffscreenPageLimit = savedInstanceState.getInt(KEY_OFFSCREEN_PAGE_LIMIT, mOffscreenPageLimit);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a factory that can be written out is kept; one holding live fragments is not.
        if (mFragmentFactory instanceof Serializable) {
            outState.putSerializable(KEY_FACTORY, (Serializable) mFragmentFactory);
        }
        outState.putInt(KEY_OFFSCREEN_PAGE_LIMIT, mOffscreenPageLimit);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the views nulled, getCurrentSwitchInter returns null, so show, hide and reClick do
        // nothing until the views exist again.
        mTabView = null;
        mPagerVp = null;
    }

    @Override
    public void reClick() {
        BottomFragmentSwitchInter switchInter = getCurrentSwitchInter();
        if (switchInter != null) {
            switchInter.reClick();
        }
    }

    /**
     * Applies mAdjustMode from the arguments. A re-click on the selected tab is routed to reClick;
     * a plain click does nothing here.
     */
    protected CommonNavigator getCommonNavigator() {
        CommonNavigator navigator = new CommonNavigator(mActivity);
        navigator.setAdjustMode(mAdjustMode);
        CommonNavigatorAdapter adapter = new NavigatorTabAdapter(mPagerVp, mTabFragmentDataList);
        adapter.setOnTabClickListener(new OnTabClickListener() {

            @Override
            public void onReClick(int position) {
                reClick();
            }

            @Override
            public void onClick(int position) {

            }

        });
        navigator.setAdapter(adapter);
        return navigator;
    }

    protected void setFragmentFactory(FragmentFactory fragmentFactory) {
        mFragmentFactory = fragmentFactory;
    }

    public void setOffscreenPageLimit(int offscreenPageLimit) {
        this.mOffscreenPageLimit = offscreenPageLimit;
    }

    @Override
    public void show() {
        BottomFragmentSwitchInter switchInter = getCurrentSwitchInter();
        if (switchInter != null) {
            switchInter.show();
        }
    }

    /**
     * Called lazily with the tab index and raw label. A factory survives recreation only if it
     * also implements Serializable.
     */
    public interface FragmentFactory {
        Fragment create(int index, String label);
    }

    public interface OnPageChangeListener {
        void onPageSelected(int index);
    }
}
