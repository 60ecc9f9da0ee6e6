/*
 * Turns a list of labels into a ViewPager of child fragments with a MagicIndicator tab bar.
 * newInstance puts the page name, labels and adjust mode into the arguments, and sets the fragment
 * factory and offscreen limit directly on the instance. onCreate reads the labels and adjust mode
 * back. loadData builds the lazy page list once, attaches the pager adapter and navigator, and
 * binds the two. hide, show and reClick are passed on to the current page's fragment when it
 * implements BottomFragmentSwitchInter.
 */
package com.soldaren.wallpaper.ui;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.soldaren.common.ui.adapter.TabAdapter;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.common.ui.base.BaseLazyFragment;
import com.soldaren.common.ui.listener.BottomFragmentSwitchInter;
import com.soldaren.common.ui.view.FixViewPager;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.view.indicator.NavigatorTabAdapter;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.OnTabClickListener;

/**
 * 一个对于 BaseLazyFragment 的封装：可以输入一个标签列表，该fragment会
 * 自动生成对应标签的 Fragment，并使用 ViewPager+Tab 将其联系起来。
 * <p>
 * 其创建可以使用静态函数 CommonTabFragment.newInstance(name, list, factory);
 */

public class CommonTabFragment extends BaseLazyFragment implements BottomFragmentSwitchInter {
    /**
     * Argument keys shared with CommonSubTabFragment, which fills the same Bundle.
     */
    protected static final String KEY_PAGE_NAME = "key_page_name";
    protected static final String KEY_LABELS = "key_lables";
    protected static final String KEY_ADJUST_MODE = "key_adjust_mode";

    // 预加载 fragment 的个数
    protected int mOffscreenPageLimit = 1;
    // tab的标签名
    protected List<String> mLabels;
    // 页面名称
    protected String mPageName;
    // tab的宽度是否均等
    protected boolean mAdjustMode = false;


    /**
     * Both views are set in initView and cleared in onDestroyView, so they are null while no view
     * exists.
     */
    protected MagicIndicator mTabView;
    protected FixViewPager mPagerVp;
    /**
     * Built only once, on the first loadData, and reused when the view is recreated.
     */
    protected List<TabFragmentData> mTabFragmentDataList;

    /**
     * Held only as a field, not in the arguments Bundle.
     */
    protected FragmentFactory mFragmentFactory;

    /**
     * 创建一个 CommonTabFragment，prefetch 的个数为 1。
     *
     * @param pageName        页面名称
     * @param labels          tab标签列表
     * @param fragmentFactory 用于创建 fragment 的实例
     * @return 新创建的 CommonTabFragment
     */
    public static CommonTabFragment newInstance(String pageName, ArrayList<String> labels,
                                                @NonNull FragmentFactory fragmentFactory) {
        // Defaults to a prefetch of 1 pages and adjust mode off.
        return newInstance(pageName, labels, fragmentFactory, 1, false);
    }

    /**
     * 创建一个 CommonTabFragment，自定义 prefetch 的个数。
     *
     * @param pageName        页面名称
     * @param labels          tab标签列表
     * @param fragmentFactory 用于创建 fragment 的实例
     * @param prefetchNum     prefetch 的个数
     * @return 新创建的 CommonTabFragment
     */
    public static CommonTabFragment newInstance(String pageName, ArrayList<String> labels,
                                                @NonNull FragmentFactory fragmentFactory, int prefetchNum) {
        return newInstance(pageName, labels, fragmentFactory, prefetchNum, false);
    }

    /**
     * The other overloads delegate here; only adjustMode goes into the arguments along with the
     * page name and labels.
     */
    public static CommonTabFragment newInstance(String pageName, ArrayList<String> labels,
                                                @NonNull FragmentFactory fragmentFactory, int prefetchNum, boolean adjustMode) {
        Bundle args = new Bundle();
        args.putString(KEY_PAGE_NAME, pageName);
        args.putStringArrayList(KEY_LABELS, labels);
        args.putBoolean(KEY_ADJUST_MODE, adjustMode);
        CommonTabFragment fragment = new CommonTabFragment();
        fragment.setFragmentFactory(fragmentFactory);
        fragment.setOffscreenPageLimit(prefetchNum);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Gives an empty list when labels or factory are missing. For labels ["A", null] it gives two
     * entries, with names "A" and "", at indices 0 and 1.
     */
    private List<TabFragmentData> createTabFragments() {
        List<TabFragmentData> fragments = new ArrayList<>();
        if (mLabels == null || mFragmentFactory == null) {
            return fragments;
        }
        for (int i = 0; i < mLabels.size(); i++) {
            // Copied into a per-iteration local so the anonymous class can capture it.
            int index = i;
            String label = mLabels.get(i);
            TabFragmentData data = new TabFragmentData(index, label != null ? label : "",
                    new TabFragmentData.LazyInstantiate() {
                        @Override
                        public Fragment instantiate() {
                            // Runs only when the page data is asked to instantiate, and receives
                            // the original label, which may be null.
                            return mFragmentFactory.create(index, label);
                        }
                    });
            fragments.add(data);
        }

        return fragments;
    }

    /**
     * Subclasses override this to change the tab style; mPagerVp and mTabFragmentDataList must
     * already be set, so it is called only after the adapter is in place.
     */
    protected CommonNavigator getCommonNavigator() {
        CommonNavigator commonNavigator = new CommonNavigator(mActivity);
        commonNavigator.setAdjustMode(mAdjustMode);
        CommonNavigatorAdapter commonNavigatorAdapter = new NavigatorTabAdapter(mPagerVp, mTabFragmentDataList);
        commonNavigatorAdapter.setOnTabClickListener(new OnTabClickListener() {
            @Override
            public void onReClick(int index) {
                // Tapping the tab that is already selected is forwarded to the current page
                // through reClick.
                reClick();
            }

            @Override
            public void onClick(int index) {

            }
        });
        commonNavigator.setAdapter(commonNavigatorAdapter);
        return commonNavigator;
    }

     /**
      * Returns null if there is no page list or pager, the current index is out of range, or the
      * current page's instance does not implement BottomFragmentSwitchInter.
      */
     private BottomFragmentSwitchInter getActiveSwitcher(){
        if(mTabFragmentDataList != null && mPagerVp != null){
            int currentItem = mPagerVp.getCurrentItem();
            if(currentItem >=0 && currentItem < mTabFragmentDataList.size()){
                TabFragmentData element = mTabFragmentDataList.get(currentItem);
                if(element != null && element.getInstance() instanceof BottomFragmentSwitchInter){
                    return (BottomFragmentSwitchInter)element.getInstance();
                }
            }
        }
        return null;
     }

    @Override
    public void hide(){
        BottomFragmentSwitchInter switcher = getActiveSwitcher();
        if(switcher != null){
            switcher.hide();
        }
    }

    @Override
    public void show(){
        BottomFragmentSwitchInter switcher = getActiveSwitcher();
        if(switcher != null){
            switcher.show();
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mTabView = findViewById(R.id.tab_view);
        mPagerVp = findViewById(R.id.pager_vp);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_fragment_common_tab;
    }

    @Override
    protected boolean isLazyLoadData() {
        return false;
    }

    @Override
    protected void loadData() {
        if(mTabFragmentDataList == null){
            mTabFragmentDataList = createTabFragments();
        }
        // The offscreen limit is applied before the adapter is attached, so a later
        // setOffscreenPageLimit call only takes effect on the next loadData.
        mPagerVp.setOffscreenPageLimit(mOffscreenPageLimit);
        mPagerVp.setAdapter(new TabAdapter(getChildFragmentManager(), mTabFragmentDataList));
        // Every load starts on the first tab.
        mPagerVp.setCurrentItem(0);

        // The navigator is installed before binding, so the indicator follows page scrolls from
        // the start.
        mTabView.setNavigator(getCommonNavigator());
        ViewPagerHelper.bind(mTabView, mPagerVp);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mLabels = args.getStringArrayList(KEY_LABELS);
            mAdjustMode = args.getBoolean(KEY_ADJUST_MODE, false);
        }
    }

    @Override
    public void onDestroyView() {
        // Dropping the view references means that after this, getActiveSwitcher returns null and
        // hide, show and reClick do nothing.
        super.onDestroyView();
        mTabView = null;
        mPagerVp = null;
    }

    @Override
    public void reClick(){
        BottomFragmentSwitchInter switcher = getActiveSwitcher();
        if(switcher != null){
            switcher.reClick();
        }
    }

    protected void setFragmentFactory(FragmentFactory factory) {
        mFragmentFactory = factory;
    }

    /**
     * Only updates the field; the pager reads it in loadData.
     */
    public void setOffscreenPageLimit(int prefetchNum) {
        mOffscreenPageLimit = prefetchNum;
    }

    /** 用于按标签创建 fragment 的工厂 */
    public interface FragmentFactory {
        /**
         * Called once for each page, with the page's position and its label as passed in, which
         * may be null.
         */
        Fragment create(int index, String label);
    }

}
