/*
 * A pager adapter base that keeps the PagerAdapter API and adds page preload, select and destroy
 * events for registered OnPageSwitchListener objects. The ViewGroup overloads forward to the
 * deprecated View overloads, so a subclass must override one form of instantiateItem and
 * destroyItem. notifyPageSelected preloads the chosen page and its neighbours and then reports the
 * selection. preloadedPages records which positions were preloaded and is reset by destroyPage.
 */
package com.soldaren.common.ui.view.hvviewpager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * @类描述: 分页适配器，与ViewPager配套使用，提供页面预加载、选中、销毁的回调。
 */

public abstract class HVPagerAdapter extends PagerAdapter {
	/**
	 * 标识数据改变,移除视图
	 */
	public static final int POSITION_NONE = -2;

	/**
	 * 标识位置不变，不移除
	 */
	public static final int POSITION_UNCHANGED = -1;

	/**
	 * 数据改变观察者集合
	 */
	private final DataSetObservable dataSetObservable = new DataSetObservable();
	/**
	 * Positions that were preloaded; an absent key reads as false.
	 */
	private SparseBooleanArray preloadedPages = new SparseBooleanArray();
	/**
	 * Created on the first add, so every dispatch checks it for null.
	 */
	private List<OnPageSwitchListener> pageSwitchListeners;


	/**
	 * notify listeners that the page at position was destroyed
	 *
	 * @param position
	 */
	void destroyPage(int position) {
		// Clearing the flag means the page is preloaded again the next time it is selected.
		preloadedPages.put(position, false);
		if (pageSwitchListeners != null) {
			for (OnPageSwitchListener onPageSwitchListener : pageSwitchListeners) {
				onPageSwitchListener.onPageDestroy(position);
			}
		}
	}

	public void addOnPageSwitchListener(@NonNull OnPageSwitchListener onPageSwitchListener) {
		if (pageSwitchListeners == null) {
			pageSwitchListeners = new ArrayList<>();
		}
		pageSwitchListeners.add(onPageSwitchListener);
	}


	void notifyPageSelected(int oldPosition, int position) {
		if (pageSwitchListeners != null) {
			// Both neighbours are preloaded on every selection, but the selected page only if its
			// flag is false. For example, selecting 0 of 3 skips -1, preloads 0 if needed,
			// preloads 1, then calls onPageSelected.
			if (position - 1 >= 0) {
				preloadPage(position - 1);
			}

			if (!preloadedPages.get(position)) {
				preloadPage(position);
			}

			if (position + 1 < getCount()) {
				preloadPage(position + 1);
			}

			for (OnPageSwitchListener onPageSwitchListener : pageSwitchListeners) {
				onPageSwitchListener.onPageSelected(oldPosition, position);
			}
		}
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		// This method and the four below forward to the View overloads; destroyItem and
		// instantiateItem throw there unless one form is overridden.
		destroyItem((View) container, position, object);
	}

	@Override
	public void finishUpdate(@NonNull ViewGroup container) {
		finishUpdate((View) container);
	}

	@Override
	@NonNull
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		return instantiateItem((View) container, position);
	}

	@Override
	public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		setPrimaryItem((View) container, position, object);
	}

	@Override
	public void startUpdate(@NonNull ViewGroup container) {
		startUpdate((View) container);
	}

	@Override
	@Deprecated
	public void destroyItem(@NonNull View container, int position, @NonNull Object object) {
		throw new UnsupportedOperationException("Required method destroyItem was not overridden");
	}

	@Override
	@Deprecated
	@NonNull
	public Object instantiateItem(@NonNull View container, int position) {
		throw new UnsupportedOperationException("Required method instantiateItem was not " +
				"overridden");
	}

	@Override
	@Deprecated
	public void finishUpdate(@NonNull View container) {
	}

	public abstract int getCount();

	/**
	 * Keeps every page in place after a data change; return POSITION_NONE to have a page removed.
	 */
	public int getItemPosition(@NonNull Object object) {
		return POSITION_UNCHANGED;
	}

	@Nullable
	public CharSequence getPageTitle(int position) {
		return null;
	}

	public float getPageWidth(int position) {
		return 1F;
	}

	@Override
	public abstract boolean isViewFromObject(@NonNull View view, @NonNull Object object);

	public void registerDataSetObserver(@NonNull DataSetObserver observer) {
		dataSetObservable.registerObserver(observer);
	}

	public void removeOnPageSwitchListener(@NonNull OnPageSwitchListener onPageSwitchListener) {
		if (pageSwitchListeners != null) {
			pageSwitchListeners.remove(onPageSwitchListener);
		}
	}

	public void clearOnPageSwitchListeners() {
		if (pageSwitchListeners != null) {
			pageSwitchListeners.clear();
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// The pager's own observer is notified first and under the lock, then the observers
		// registered through registerDataSetObserver.
		synchronized (this) {
			if (viewPagerObserver != null) {
				viewPagerObserver.onChanged();
			}
		}
		dataSetObservable.notifyChanged();
	}

	@Override
	public void unregisterDataSetObserver(@NonNull DataSetObserver observer) {
		dataSetObservable.unregisterObserver(observer);
	}

	private DataSetObserver viewPagerObserver;

	/**
	 * Separate from the registerDataSetObserver set, so notifyDataSetChanged reaches it even when
	 * no other observers exist.
	 */
	void setViewPagerObserver(DataSetObserver observer) {
		synchronized (this) {
			viewPagerObserver = observer;
		}
	}

	@Nullable
	public Parcelable saveState() {
		return null;
	}

	public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
	}

	@Deprecated
	public void setPrimaryItem(@NonNull View container, int position, @NonNull Object object) {
	}

	@Deprecated
	public void startUpdate(@NonNull View container) {
	}

	private void preloadPage(int position) {
		// Marks the page before the listeners run, so a repeat selection does not preload it
		// again.
		preloadedPages.put(position, true);

		if (pageSwitchListeners != null) {
			for (OnPageSwitchListener onPageSwitchListener : pageSwitchListeners) {
				onPageSwitchListener.onPagePreload(position);
			}
		}
	}

	/**
	 * Every callback is an empty default, so a subclass overrides only the events it needs.
	 */
	public static abstract class OnPageSwitchListener {
		/**
		 * the page is preloaded (the selected page and its neighbours)
		 *
		 * @param position view position
		 */
		public void onPagePreload(int position) {

		}

		/**
		 * One page is switch
		 *
		 * @param oldPosition old page position
		 * @param position    current position
		 */
		public void onPageSelected(int oldPosition, int position) {

		}

		/**
		 * the page is destroyed
		 *
		 * @param position destroyed page position
		 */
		public void onPageDestroy(int position) {

		}
	}
}
