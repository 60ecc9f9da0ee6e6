/*
 * Shows a row of labels above a content area, with one child fragment per label in that area. Each
 * child is built on first use by a factory the caller supplies, then cached by its label text. A
 * click or changeTab goes through switchToTab, which may ask a listener for approval, then hides
 * the shown child and adds or shows the target in one transaction. The factory lives in a field
 * and survives recreation only when it is Serializable. Show, hide and re-click events are passed
 * on to the child currently shown.
 */
package com.soldaren.wallpaper.video.ui;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.ui.listener.BottomFragmentSwitchInter;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.LabelsStaggeredTabAdapter;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.view.LabelsStaggeredGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 带有标签的列表页面
 */

public class LabelWallpaperListFragment extends BaseFragment implements BottomFragmentSwitchInter {
    private static final String PAGE_NAME_KEY = "key_page_name";
    private static final String LABELS_KEY = "key_lables";
    private static final String FACTORY_KEY = "key_factory";
    /**
     * Labels from the arguments. onCreate makes sure there is at least one entry, adding an empty
     * string when none were given.
     */
    private List<String> labelList;
    private String currentLabel = null;
    private int selectedIndex;
    /**
     * Children keyed by label text, so two equal labels share one fragment. The map exists only
     * from onCreate onward.
     */
    private Map<String, Fragment> fragmentCache;
    private Fragment currentFragment;
    private LabelsStaggeredTabAdapter labelsAdapter;
    /**
     * Set to false in onCreate. When true, a click index is shifted down by one before the label
     * is looked up.
     */
    private boolean indexOffsetEnabled;

    public interface CanSwitchTabListener {
        boolean onSwitch(int index, String label);
    }

    private CanSwitchTabListener canSwitchTabListener;

    public void setCanSwitchTabListener(CanSwitchTabListener listener) {
        this.canSwitchTabListener = listener;
    }

    private View rootView;
    private String mPageName;

    /**
     * Builds the child for a label. If it returns null, that switch fails and nothing is cached.
     */
    public interface FragmentFactory {
        Fragment create(int index, String label);
    }

    private FragmentFactory fragmentFactory;

    /**
     * The factory is kept in this field, not in the arguments bundle; onSaveInstanceState saves it
     * when it can be written out.
     */
    private void setFragmentFactory(FragmentFactory factory) {
        this.fragmentFactory = factory;
    }

    public static LabelWallpaperListFragment newInstance(String pageName, ArrayList<String> labels,
                                                         @NonNull FragmentFactory factory) {
        Bundle args = new Bundle();
        args.putString(PAGE_NAME_KEY, pageName);
        args.putStringArrayList(LABELS_KEY, labels);
        LabelWallpaperListFragment fragment = new LabelWallpaperListFragment();
        fragment.setFragmentFactory(factory);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 返回是否成功
     */
    public boolean changeTab(int index, String label) {
        // The fields are set first so a call made before onCreate is kept. Example: with labels
        // [a, b, c], changeTab(2, "c") before onCreate returns true, onCreate keeps "c" and index
        // 2, and onCreateView then opens c.
        currentLabel = label;
        selectedIndex = index;
        if (labelList == null) {
            return true;
        }
        return switchToTab(index, label, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        labelList = getArguments().getStringArrayList(LABELS_KEY);
        if (labelList == null) {
            labelList = new ArrayList<>();
        }
        if (labelList.size() == 0) {
            labelList.add("");
        }
        // A missing label, or one not in the list, falls back to the first label and index 0.
        if (currentLabel == null || !labelList.contains(currentLabel)) {
            currentLabel = labelList.get(0);
            selectedIndex = 0;
        }
        fragmentCache = new HashMap<String, Fragment>();
        indexOffsetEnabled = false;
        if (savedInstanceState != null) {
            // A fragment the system recreated gets back the factory it saved. The children its
            // fragment manager restored are then dropped, as switchToTab builds them again.
            fragmentFactory = (FragmentFactory) savedInstanceState.getSerializable(FACTORY_KEY);
            // Without a saved factory the field stays null, the restored children are left as they
            // are, and every switchToTab call returns false.
            if (fragmentFactory != null) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                for (Fragment child : getChildFragmentManager().getFragments()) {
                    transaction.remove(child);
                }
                transaction.commit();
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a factory that can be written out is kept; one holding live fragments is not.
        if (fragmentFactory instanceof Serializable) {
            outState.putSerializable(FACTORY_KEY, (Serializable) fragmentFactory);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.wallpaperdd_fragment_labels_wallpaper_list_v2, container, false);

        initLabelsView();
        switchToTab(selectedIndex, currentLabel, true);
        return rootView;
    }

    private void initLabelsView() {
        LabelsStaggeredGridView labelsView = (LabelsStaggeredGridView) rootView.findViewById(R.id.top_labels_view);

        // The label row is hidden when the only label is the empty placeholder. That placeholder
        // still gets its own child through switchToTab.
        if (labelList == null || labelList.size() == 0 || (labelList.size() == 1 && StringUtils.isEmpty(labelList.get(0)))) {
            labelsView.setVisibility(View.GONE);
            return;
        }

        labelsAdapter = new LabelsStaggeredTabAdapter(mActivity, labelList);
        labelsAdapter.setCurSelectPosition(selectedIndex);
        labelsView.setVisibility(View.VISIBLE);

        int edgeHorioPadding = CommonUtils.dip2px(12.0f);
        labelsView.setHorizontalMargin(edgeHorioPadding);
        labelsView.setVerticalMargin(CommonUtils.dip2px(5.0f));
        labelsView.setItemVerticalPadding(CommonUtils.dip2px(2.0f));
        labelsView.setMinItemHorizontalPadding(CommonUtils.dip2px(5.0f));
        labelsView.setMaxItemHorizontalPadding(CommonUtils.dip2px(17.0f));
        // The adapter is attached in a posted runnable after this method returns, while the click
        // listener below is set on it right away.
        labelsView.post(() -> labelsView.setAdapter(labelsAdapter));

        labelsAdapter.setOnLabelClickListener((index, label) -> { //标签点击事件
            if (indexOffsetEnabled) {
                index--;
            }
            String newLabel = null;
            if (labelList != null && index >= 0 && index < labelList.size()) {
                newLabel = labelList.get(index);
            } else {
                // An out-of-range index becomes -1 with a null label. switchToTab turns null into
                // an empty string, so the click fails unless an empty string is one of the labels.
                index = -1;
            }

            // The label and index are updated only after a successful switch. false is passed so
            // the adapter's highlight is not set from here, and the result goes back to the
            // adapter's listener.
            if (switchToTab(index, newLabel, false)) {
                currentLabel = newLabel;
                selectedIndex = index;
                return true;
            } else {
                return false;
            }
        });
    }

    /**
     * Returns true when the target child ends up shown, including when it already was, and in that
     * case the listener is never asked. Returns false when there is no factory or cache yet, the
     * label is not in the list, the listener refuses, or the factory returns null. When
     * isNeedSetSelectpos is true, a success also moves the adapter's highlight to index.
     */
    private boolean switchToTab(int index, String label, boolean isNeedSetSelectpos) {
        if (label == null) {
            label = "";
        }
        if (fragmentFactory == null || fragmentCache == null) {
            return false;
        }
        if (!labelList.contains(label)) {
            return false;
        }

        //优先取缓存，如果缓存没有才从fragmentFactory里面创建一个新的fragment
        Fragment targetFragment = fragmentCache.get(label);
        //如果即将切换到的tab的fragment就是当前的fragment，则直接返回成功
        if (currentFragment != null && targetFragment == currentFragment) {
            return true;
        }

        if (canSwitchTabListener != null && !canSwitchTabListener.onSwitch(index, label)) {
            return false;
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (currentFragment != null && currentFragment.isAdded() && !currentFragment.isHidden()) {
            // Children are hidden here and never removed, so each one keeps its state and is
            // simply shown again later.
            transaction.hide(currentFragment);
        }

        if (targetFragment == null) {
            // A cache miss creates the child once, and later visits reuse it. Example: with labels
            // [a, b] and a shown, picking b the first time creates, adds and shows b and hides a.
            // Picking a again finds a cached and hidden, so it is only shown.
            targetFragment = fragmentFactory.create(index, label);
            if (targetFragment == null) {
                return false;
            }
            fragmentCache.put(label, targetFragment);
        }
        if (!targetFragment.isAdded()) {
            transaction.add(R.id.content_fl, targetFragment);
        }
        if (targetFragment.isHidden()) {
            transaction.show(targetFragment);
        }
        currentFragment = targetFragment;
        // commitAllowingStateLoss lets a switch go through even after state has been saved, where
        // commit would throw. Such a change can be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
        if (isNeedSetSelectpos && labelsAdapter != null) {
            labelsAdapter.setCurSelectPosition(index);
        }
        return true;
    }

    @Override
    public void show() {
        // Each of these three callbacks passes the event on only when the shown child implements
        // the same interface; otherwise it does nothing.
        if (currentFragment instanceof BottomFragmentSwitchInter) {
            ((BottomFragmentSwitchInter) currentFragment).show();
        }
    }

    @Override
    public void hide() {
        if (currentFragment instanceof BottomFragmentSwitchInter) {
            ((BottomFragmentSwitchInter) currentFragment).hide();
        }
    }

    @Override
    public void reClick() {
        if (currentFragment instanceof BottomFragmentSwitchInter) {
            ((BottomFragmentSwitchInter) currentFragment).reClick();
        }
    }
}
