/*
 * Shows a row of label tabs above a container and keeps one child fragment per label, built on
 * demand by a FragmentFactory and cached by label string. onCreate reads the labels from the
 * arguments, onCreateView builds the tabs and switches to the current label, and switchToTab hides
 * the visible child and adds or shows the target in content_fl. A CanSwitchTabListener may veto a
 * switch. show, hide and reClick are forwarded to the current child when it implements
 * BottomFragmentSwitchInter, and onDestroyView removes every cached child.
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

public class LabelWallpaperListFragment extends BaseFragment implements BottomFragmentSwitchInter {
	private final static String KEY_PAGE_NAME = "key_page_name";
	private final static String KEY_LABELS = "key_lables";
	private final static String KEY_FACTORY = "key_factory";

	private String mPageName;
	private List<String> labels;
	private int currentIndex;
	private String currentLabel = null;
	private View contentView;
	private Fragment currentFragment;
	/**
	 * Keyed by label text, so duplicate labels share one child fragment.
	 */
	private Map<String, Fragment> fragmentCache;
	private LabelsStaggeredTabAdapter tabAdapter;

	/**
	 * Only ever set to false here; when true, tab click positions would be shifted down by one.
	 */
	private boolean skipFirstLabel;
	private FragmentFactory fragmentFactory;
	private CanSwitchTabListener switchListener;

	/**
	 * A null return from create makes switchToTab fail and leaves the current tab in place.
	 */
	public interface FragmentFactory {
		Fragment create(int index, String label);
	}

	/**
	 * Returning false vetoes the switch; it is not called when the target is already the current
	 * child.
	 */
	public interface CanSwitchTabListener {
		boolean onSwitch(int index, String label);
	}

	private void setFragmentFactory(FragmentFactory fragmentFactory) {
		this.fragmentFactory = fragmentFactory;
	}

	/**
	 * The factory is kept on the instance, not in the arguments; onSaveInstanceState saves it when
	 * it can be written out. A fragment recreated by the system without a saved factory has none,
	 * and switchToTab then returns false.
	 */
	public static LabelWallpaperListFragment newInstance(String pageName, ArrayList<String> lables, @NonNull FragmentFactory factory) {
		Bundle args = new Bundle();
		args.putString(KEY_PAGE_NAME, pageName);
		args.putStringArrayList(KEY_LABELS, lables);

		LabelWallpaperListFragment fragment = new LabelWallpaperListFragment();
		fragment.setFragmentFactory(factory);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Before onCreate, labels is null, so the position and label are only stored and true is
	 * returned; onCreate keeps them if the label is present and onCreateView then switches to
	 * them.
	 */
	public boolean changeTab(int position, String label) {
		currentLabel = label;
		currentIndex = position;
		if (labels == null) {
			return true;
		}

		return switchToTab(position, label, true);
	}

	@Override
	public void hide() {
		if (currentFragment != null && currentFragment instanceof BottomFragmentSwitchInter) {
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

		// No labels becomes a single empty label, which initTabs treats as no tab row and
		// switchToTab can still match, since it maps a null label to an empty one.
		if (labels.size() == 0) {
			labels.add("");
		}

		// A label chosen through changeTab before creation survives only if it is in the list;
		// otherwise the first label is used.
		if (currentLabel == null || !labels.contains(currentLabel)) {
			currentLabel = labels.get(0);
			currentIndex = 0;
		}
		fragmentCache = new HashMap<>();
		skipFirstLabel = false;
		if (savedInstanceState != null) {
			// A fragment the system recreated gets back the factory it saved. The children its
			// fragment manager restored are then dropped, as switchToTab builds them again.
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
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.wallpaperdd_fragment_labels_wallpaper_list_v2, container, false);

		initTabs();
		switchToTab(currentIndex, currentLabel, true);
		return contentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removing every cached child and clearing the cache means the next onCreateView builds
		// fresh fragments through the factory.
		contentView = null;
		currentFragment = null;
		if (fragmentCache != null) {
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			for (Fragment fragment : fragmentCache.values()) {
				transaction.remove(fragment);
			}
			transaction.commitAllowingStateLoss();
			fragmentCache.clear();
		}
		switchListener = null;
		tabAdapter = null;
	}

	@Override
	public void reClick() {
		if (currentFragment != null && currentFragment instanceof BottomFragmentSwitchInter) {
			((BottomFragmentSwitchInter) currentFragment).reClick();
		}
	}

	public void setCanSwitchTabListener(CanSwitchTabListener listener) {
		this.switchListener = listener;
	}

	@Override
	public void show() {
		if (currentFragment != null && currentFragment instanceof BottomFragmentSwitchInter) {
			((BottomFragmentSwitchInter) currentFragment).show();
		}
	}

	private void initTabs() {
		LabelsStaggeredGridView labelsTabView = contentView.findViewById(R.id.top_labels_view);

		if (labels == null || labels.size() == 0
				|| (labels.size() == 1 && StringUtils.isEmpty(labels.get(0)))) {
			labelsTabView.setVisibility(View.GONE);
			return;
		}

		tabAdapter = new LabelsStaggeredTabAdapter(mActivity, labels);
		tabAdapter.setCurSelectPosition(currentIndex);
		labelsTabView.setVisibility(View.VISIBLE);
		labelsTabView.setHorizontalMargin(CommonUtils.dip2px(12));
		labelsTabView.setVerticalMargin(CommonUtils.dip2px(5));
		labelsTabView.setItemVerticalPadding(CommonUtils.dip2px(2));
		labelsTabView.setMinItemHorizontalPadding(CommonUtils.dip2px(5));
		labelsTabView.setMaxItemHorizontalPadding(CommonUtils.dip2px(17));

		// The adapter is attached in a posted runnable, after the view's current layout pass,
		// while the selected position is already set on it.
		labelsTabView.post(() -> labelsTabView.setAdapter(tabAdapter));
		// The click is accepted only when the switch succeeds. Example: labels ["a", "b"] and pos
		// 5 give real_pos -1 and a null label, which becomes empty, is not in the list, and is
		// rejected.
		tabAdapter.setOnLabelClickListener((pos, label) -> {
			int real_pos = pos;
			if (skipFirstLabel) {
				real_pos -= 1;
			}
			String realLabel = null;
			if (labels != null && real_pos >= 0 && real_pos < labels.size()) {
				realLabel = labels.get(real_pos);
			} else {
				real_pos = -1;
			}

			if (switchToTab(real_pos, realLabel, false)) {
				currentLabel = realLabel;
				currentIndex = real_pos;
				return true;
			}
			return false;
		});
	}

	/**
	 * force also moves the adapter's selection to index; clicks pass false.
	 */
	private boolean switchToTab(int index, String label, boolean force) {
		if (label == null) {
			label = "";
		}
		if (fragmentFactory == null || fragmentCache == null) {
			return false;
		}

		// Any label not in the list is refused, so the factory is only asked for known labels.
		if (!labels.contains(label)) {
			return false;
		}

		Fragment newFragment = fragmentCache.get(label);
		// Reselecting the visible child succeeds without consulting the listener or starting a
		// transaction.
		if (currentFragment != null && newFragment == currentFragment) {
			return true;
		}

		if (switchListener != null) {
			if (!switchListener.onSwitch(index, label)) {
				return false;
			}
		}

		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		// The old child is hidden, not removed, so it and its state stay in the cache for a later
		// switch back.
		if (currentFragment != null && currentFragment.isAdded() && !currentFragment.isHidden()) {
			transaction.hide(currentFragment);
		}

		if (newFragment == null) {
			newFragment = fragmentFactory.create(index, label);
			if (newFragment == null) {
				// Returning here never commits the transaction, so the old child stays visible and
				// current.
				return false;
			}
			fragmentCache.put(label, newFragment);
		}

		if (!newFragment.isAdded()) {
			transaction.add(R.id.content_fl, newFragment);
		}

		if (newFragment.isHidden()) {
			transaction.show(newFragment);
		}
		currentFragment = newFragment;
		// commitAllowingStateLoss lets a switch run even after the state has been saved, where a
		// plain commit would throw.
		transaction.commitAllowingStateLoss();

		if (force && tabAdapter != null) {
			tabAdapter.setCurSelectPosition(index);
		}
		return true;
	}
}
