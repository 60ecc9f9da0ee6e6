/*
 * Loads a category list through mCirclesClassList and turns it into tab descriptors for a tabbed
 * circles screen. initData shows the loading view, registers onListUpdate as a listener once, and
 * starts retrieval. onListUpdate maps each result code to a loading, failed, content or empty page
 * state, and builds the tabs after a finished non-empty load. In select mode, fragment clicks are
 * posted to the shared select LiveData, so an observer receives the chosen item. onCleared
 * detaches the listener and drops the list and the tabs.
 */
package com.soldaren.wallpaper.ui.circles.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.IMelnodexListListener;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.common.ui.base.BaseViewModel;
import com.soldaren.wallpaper.list.CirclesClassList;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.model.category.CategoryClassData;
import com.soldaren.wallpaper.ui.circles.CirclesListFragment;

import java.util.ArrayList;
import java.util.List;

public class CirclesViewModel extends BaseViewModel {

	/**
	 * Created lazily by getSelectLiveData; fragments built in select mode post picked items here.
	 */
	private MutableLiveData<CirclesData> selectLiveData;

	public List<TabFragmentData> mTabFragmentDataList;
	/**
	 * Tab position to open first; stays -1 until buildTabs runs.
	 */
	public int mDefaultIndex = -1;
	/**
	 * Read when each fragment is created, so it must be set before the tabs are built or the lazy
	 * fragments are created.
	 */
	public boolean isSelectMode = false;
	public CirclesClassList mCirclesClassList = new CirclesClassList();
	private IMelnodexListListener listener;

	public CirclesViewModel(@NonNull Application application) {
		super(application);
	}

	private void buildTabs() {
		// Starts at 1, the first category tab. Example: categories with ids 5 and 0 give tabs 0, 1
		// and 2; id 0 sits at index 2, so 1 <= 1 holds and the default becomes 2. With no id 0,
		// the default stays at 1.
		mDefaultIndex = 1;

		// A new list on each call, so a repeated finished load replaces the tabs instead of
		// appending to them.
		mTabFragmentDataList = new ArrayList<>();
		CirclesListFragment fragment = CirclesListFragment.newInstance(99999998, "我创建的");
		if (isSelectMode) {
			fragment.setOnCirclesClickListener(circlesData -> dispatchSelect(circlesData));
		}
		mTabFragmentDataList.add(new TabFragmentData(99999998, "我创建的", fragment));

		for (int i = 0; i < mCirclesClassList.getListSize(); i++) {
			CategoryClassData classData = mCirclesClassList.getListData(i);
			if (classData != null) {
				// Category fragments are created only when the lambda runs; each lambda captures
				// its own classData.
				mTabFragmentDataList.add(new TabFragmentData(classData.getId(), classData.getName(), () -> createClassFragment(classData)));
				if (classData.getId() == 0 && mDefaultIndex <= 1) {
					mDefaultIndex = mTabFragmentDataList.size() - 1;
				}
			}
		}
	}

	private void dispatchSelect(CirclesData circlesData) {
		getSelectLiveData().setValue(circlesData);
	}

	private Fragment createClassFragment(final CategoryClassData classData) {
		final CirclesListFragment fragment = CirclesListFragment.newInstance(classData.getId(), classData.getName());
		if (isSelectMode) {
			fragment.setOnCirclesClickListener(circlesData -> dispatchClassSelect(circlesData));
		}
		return fragment;
	}

	private void dispatchClassSelect(CirclesData data) {
		getSelectLiveData().setValue(data);
	}

	public MutableLiveData<CirclesData> getSelectLiveData() {
		if (selectLiveData == null) {
			selectLiveData = new MutableLiveData<>();
		}
		return selectLiveData;
	}

	public void initData() {
		showLoadingView();
		if (listener == null) {
			// The listener is kept in a field so that onCleared can remove it and repeated
			// initData calls do not add it twice.
			mCirclesClassList.addListener(listener = this::onListUpdate);
		}
		mCirclesClassList.retrieveData();
	}

	@Override
	protected void onCleared() {
		super.onCleared();

		if (mCirclesClassList != null) {
			if (listener != null) {
				mCirclesClassList.removeListener(listener);
				listener = null;
			}
			mCirclesClassList = null;
		}

		if (mTabFragmentDataList != null) {
			mTabFragmentDataList.clear();
			mTabFragmentDataList = null;
		}

		isSelectMode = false;
	}

	protected void onListUpdate(MelnodexList<CategoryClassData> list, int resultCode) {
		// Ignores callbacks that arrive after onCleared has set the list to null.
		if (mCirclesClassList == null) return;

		switch (resultCode) {
			case 31:
				showLoadingView();
				break;

			case 1:
			case 2:
				showFailedView();
				break;

			default:
				// any other code is treated as a finished load
				if (mCirclesClassList.getListSize() > 0) {
					buildTabs();
					showContentView();
				} else {
					showEmptyView();
				}
				break;
		}
	}
}
