/*
 * Lists the user's albums from the shared CacheManager in a ListView, with a footer holding a
 * clear button that shows only when more than one album exists. onCreate fetches the manager;
 * onCreateView registers the fragment as its album listener, then builds the adapter and footer.
 * onAlbumsChanged recomputes footer visibility and refreshes the list whenever the manager reports
 * a change. onDestroyView removes the listener, releases the adapter and empties the view tree,
 * and MobclickAgent is told when the page starts and ends.
 */
package com.soldaren.wallpaper.activity;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.App;
import com.umeng.analytics.MobclickAgent;

import unnamed.AlbumAdapter;
import unnamed.AppLog;
import unnamed.CacheManager;
import unnamed.ClearAlbumClickListener;

public class UserAlbumFragment extends Fragment implements CacheManager.AlbumListener {
	private static final String TAG = UserAlbumFragment.class.getSimpleName();
	private CacheManager albumManager;
	private View rootView = null;
	private ListView listView = null;
	private AlbumAdapter adapter = null;
	private View footerView = null;

	public static CacheManager getAlbumManager(UserAlbumFragment instance) {
		return instance.albumManager;
	}

	public static AlbumAdapter getAdapter(UserAlbumFragment instance) {
		return instance.adapter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		albumManager = CacheManager.getInstance();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (albumManager != null) {
			albumManager = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistered first so a change reported after the view is gone does not reach
		// onAlbumsChanged, which uses the footer and adapter nulled below.
		CacheManager.getInstance().setAlbumListener(null);
		if (footerView != null) {
			footerView = null;
		}
		if (listView != null) {
			listView = null;
		}
		if (adapter != null) {
			adapter.release();
			adapter = null;
		}
		clearViewTree(rootView);
		rootView = null;

		System.gc();
	}

	/**
	 * Same depth-first walk as in the other fragments: background callbacks are cut and
	 * non-adapter groups are emptied.
	 */
	private void clearViewTree(View root) {
		if (null != root.getBackground()) {
			root.getBackground().setCallback(null);
		}
		if (root instanceof ViewGroup && !(root instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				clearViewTree(((ViewGroup) root).getChildAt(i));
			}
			((ViewGroup) root).removeAllViews();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AppLog.log(TAG, "WallpaperListFragment onCreateView");
		albumManager.setAlbumListener(this);
		rootView = inflater.inflate(R.layout.wallpaperdd_wallpaper_grid_list,
				container, false);
		listView = (ListView) rootView.findViewById(R.id.wallpaper_userlistview);
		listView.setDividerHeight(App.dividerHeight);
		adapter = new AlbumAdapter(this.getActivity(), albumManager, false);
		listView.setAdapter(adapter);

		footerView = inflater.inflate(
				R.layout.wallpaperdd_user_album_list_footerview, null);
		listView.addFooterView(footerView);
		Button button = (Button) footerView
				.findViewById(R.id.clear_user_album_list_button);
		// A count of 1 or less hides the footer entirely, so with one album there is nothing to
		// clear; with 2 or more the clear button is visible.
		if (albumManager.getAlbumCount() <= 1) { // 去掉默认专辑方法
			footerView.setVisibility(View.GONE);
		} else {
			footerView.setVisibility(View.VISIBLE);
		}
		button.setOnClickListener(new ClearAlbumClickListener(this));

		listView.setAdapter(adapter);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UserAlbumFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UserAlbumFragment");
	}

	@Override
	public void onAlbumsChanged() {
		// Same threshold as in onCreateView, but the hidden state here is INVISIBLE, which keeps
		// the footer's space in the list, whereas GONE removes it.
		if (albumManager.getAlbumCount() > 1) { // 去掉默认专辑方法
			footerView.setVisibility(View.VISIBLE);
		} else {
			footerView.setVisibility(View.INVISIBLE);
		}
		adapter.notifyDataSetChanged();
	}

}
