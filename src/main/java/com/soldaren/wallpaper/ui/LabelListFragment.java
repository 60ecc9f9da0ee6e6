/*
 * Shows a row of label tabs above a content area and keeps one child fragment per label, built on
 * demand by a caller-supplied factory and switched with hide and show rather than replaced.
 * changeTab, onCreateView and tab clicks all go through switchTab, which checks the label against
 * the list, asks the optional CanSwitchTabListener, then hides the current child and adds or shows
 * the target in one transaction. currentLabel and selectedIndex carry the chosen tab between these
 * paths. show, hide and reClick are passed on to whichever child is current.
 */
package com.soldaren.wallpaper.ui;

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
 * 标签列表。
 *
 */
public class LabelListFragment extends BaseFragment implements BottomFragmentSwitchInter {
	/**
	 * Bundle keys: the first two go into the arguments, KEY_FACTORY into the saved instance state.
	 */
	private static final String KEY_PAGE_NAME = "key_page_name";
	private static final String KEY_LABELS = "key_lables";
	private static final String KEY_FACTORY = "key_factory";

	private View rootView;

	private List<String> labels;
	private FragmentFactory fragmentFactory;
	private int selectedIndex;
	private LabelsStaggeredTabAdapter tabAdapter;
	/**
	 * Child fragments keyed by label text, so two equal labels share one fragment; emptied in
	 * onDestroyView.
	 */
	private Map<String, Fragment> fragmentCache;
	/**
	 * The child now on screen; switchTab compares the cached fragment against it to skip switching
	 * to the label already shown.
	 */
	private Fragment currentFragment;
	private String currentLabel = null;
	private CanSwitchTabListener canSwitchTabListener;
	private boolean isLabelOffset;// 首个标签是否偏移，如果偏移，点击位置减1
    private String mPageName;// 页面名称

    public LabelListFragment() {
	}

    /**
     * 设置用于创建各标签页 Fragment 的工厂。
     */
    private void setFragmentFactory(FragmentFactory fragmentFactory) {
        this.fragmentFactory = fragmentFactory;
    }

	/**
	 * The factory is kept in a field, not in the arguments; onSaveInstanceState saves it when it
	 * can be written out. An instance built by the no-argument constructor without a saved factory
	 * has none, and every switchTab call on it returns false.
	 */
	public static LabelListFragment newInstance(String pageName, ArrayList<String> labels,
												@NonNull FragmentFactory fragmentFactory) {
		Bundle args = new Bundle();
        args.putString(KEY_PAGE_NAME, pageName);
		args.putStringArrayList(KEY_LABELS, labels);

		LabelListFragment fragment = new LabelListFragment();
		fragment.setFragmentFactory(fragmentFactory);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The request is recorded first so a call made before onCreate is not lost; in that case it
	 * returns true without switching, and onCreateView switches later. Once labels exist the
	 * result is switchTab's, so false means an unknown label, no factory, a veto or a null
	 * fragment from the factory.
	 */
	public boolean changeTab(int index, String label) {
        currentLabel = label;
        selectedIndex = index;
        if (labels == null) {
            // 标签尚未初始化时只记录目标标签，并返回成功
            return true;
        }
		return switchTab(index, label, true);
	}

    @Override
    public void hide() {
        if(currentFragment instanceof BottomFragmentSwitchInter) {
            ((BottomFragmentSwitchInter) currentFragment).hide();
        }
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		labels = getArguments().getStringArrayList(KEY_LABELS);
        if (labels == null) {
            labels = new ArrayList<>();
        }
        // An empty list gets one empty label so there is always a tab to show; switchTab turns a
        // null label into the same empty string, and setupTabView hides the tab bar in this case.
        if (labels.size() == 0) {
            labels.add("");
        }

        // A label requested earlier through changeTab is kept only if the list holds it; otherwise
        // the first label and index 0 are used.
        if (currentLabel == null || !labels.contains(currentLabel)) {
            currentLabel = labels.get(0);
            selectedIndex = 0;
        }
        fragmentCache = new HashMap<>();
        isLabelOffset = false;
		if (savedInstanceState != null) {
			// A fragment the system recreated gets back the factory it saved. The children its
			// fragment manager restored are then dropped, as switchTab builds them again.
			fragmentFactory = (FragmentFactory) savedInstanceState.getSerializable(KEY_FACTORY);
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
			outState.putSerializable(KEY_FACTORY, (Serializable) fragmentFactory);
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.wallpaperdd_fragment_labels_wallpaper_list_v2, container, false);
		// setupTabView runs before switchTab so that tabAdapter already exists when the selection
		// is pushed to it.
		setupTabView();
		switchTab(selectedIndex, currentLabel, true);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		rootView = null;
		currentFragment = null;
		// Removing every cached child and clearing the cache means the next onCreateView builds
		// fresh children through the factory; state loss is allowed because this may run after the
		// state has been saved.
		if (fragmentCache != null){
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			for (Fragment cached : fragmentCache.values()) {
				if (cached.isAdded()) {
					transaction.remove(cached);
				}
			}
			transaction.commitAllowingStateLoss();
			fragmentCache.clear();
		}
		// The listener is dropped with the view, so a caller must set it again for a recreated
		// view.
		canSwitchTabListener = null;
		tabAdapter = null;
	}

	@Override
	public void reClick() {
        if(currentFragment instanceof BottomFragmentSwitchInter) {
            ((BottomFragmentSwitchInter) currentFragment).reClick();
        }
	}

	public void setCanSwitchTabListener(CanSwitchTabListener canSwitchTabListener) {
        this.canSwitchTabListener = canSwitchTabListener;
	}

	@Override
	public void show() {
        if(currentFragment instanceof BottomFragmentSwitchInter) {
            ((BottomFragmentSwitchInter) currentFragment).show();
        }
	}

	private void setupTabView() {
		LabelsStaggeredGridView tabView = rootView.findViewById(R.id.top_labels_view);
		if (labels == null || labels.size() == 0 || (labels.size() == 1 && StringUtils.isEmpty(labels.get(0)))) {
			// 空标签列表或只有一个空标签时隐藏标签栏
			tabView.setVisibility(View.GONE);
			return;
		}

		// When the bar is hidden above, tabAdapter stays null and switchTab skips moving the
		// highlight.
		tabAdapter = new LabelsStaggeredTabAdapter(mActivity, labels);
		tabAdapter.setCurSelectPosition(selectedIndex);
		tabView.setVisibility(View.VISIBLE);
		tabView.setHorizontalMargin(CommonUtils.dip2px(12));
		tabView.setVerticalMargin(CommonUtils.dip2px(5));
		tabView.setItemVerticalPadding(CommonUtils.dip2px(2));
		tabView.setMinItemHorizontalPadding(CommonUtils.dip2px(5));
		tabView.setMaxItemHorizontalPadding(CommonUtils.dip2px(17));
		/* 延迟到下一帧再设置适配器 */
		tabView.post(() -> tabView.setAdapter(tabAdapter));

		// With labels [A, B], a click at position 1 gives B; position 5 is out of range, becomes
		// -1 with a null label, and switchTab rejects it because the empty string is not in the
		// list. currentLabel and selectedIndex change only on success, and the returned flag tells
		// the adapter whether the switch happened.
		tabAdapter.setOnLabelClickListener((position, name) -> {
            if (isLabelOffset) {
                position--;
            }

            String label = null;
            if (labels != null && position >= 0 && position < labels.size()) {
                label = labels.get(position);
            } else {
                position = -1; // 位置越界
            }
			boolean switchOk = switchTab(position, label, false);
			if (switchOk) {
                currentLabel = label;
                selectedIndex = position;
			}
			return switchOk;
		});
	}

	/**
	 * isCallerChange is true for programmatic switches, which also move the adapter's highlight;
	 * clicks pass false.
	 */
	private boolean switchTab(int index, String label, boolean isCallerChange) {
        if (label == null) {
            label = "";
        }
		if (fragmentFactory == null || fragmentCache == null) {
			return false;
		}
		if (!labels.contains(label)) {
            return false;
        }

		Fragment fragment = fragmentCache.get(label);
		// Returning before the listener means reselecting the shown tab is never vetoed and
		// commits no transaction.
		if (currentFragment != null && fragment == currentFragment) {
			return true;
		}

		if (canSwitchTabListener != null) {
			boolean canSwitch = canSwitchTabListener.onSwitch(index, label);
			if (!canSwitch) {
				return false;
			}
		}

		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		if (currentFragment != null && currentFragment.isAdded() && !currentFragment.isHidden()) {
			transaction.hide(currentFragment);
		}

		if (fragment == null) {
			fragment = fragmentFactory.create(index, label);
			// Returning here skips the commit, so the queued hide of the current child is dropped
			// and that child stays visible.
			if (fragment == null) {
				return false;
			}
			fragmentCache.put(label, fragment);
		}
		if (!fragment.isAdded()) {
			transaction.add(R.id.content_fl, fragment);
		}
		// A cached child hidden by an earlier switch is shown again with its state intact.
		if (fragment.isHidden()){
			transaction.show(fragment);
		}
		currentFragment = fragment;

		transaction.commitAllowingStateLoss();
		if (isCallerChange && tabAdapter != null) {
			tabAdapter.setCurSelectPosition(index);
		}
		return true;
	}

	public interface CanSwitchTabListener {
		/**
		 * 切换Fragment
		 *
		 * @return 是否允许切换，true=允许切换，UI正常更新，false=拒绝切换，UI不更新，依旧停留在旧的Fragment
		 */
		boolean onSwitch(int index, String label);
	}

	public interface FragmentFactory {
		/**
		 * 获取需要创建的Fragment
		 *
		 * @param label 标签
		 */
		Fragment create(int index, String label);
	}

}
