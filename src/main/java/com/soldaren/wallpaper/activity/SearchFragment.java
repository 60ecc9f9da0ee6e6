/*
 * Shows a search screen whose grid lists hot keywords, ranked from 1, held by a KeywordManager
 * created once in onCreate. onCreateView inflates the layout, makes the fragment the manager's
 * listener, wires the search button and grid item clicks to separate listener classes, then
 * requests hot keywords. The adapter reads count and text straight from the manager, so
 * onKeywordListUpdated only has to ask the grid to redraw. The static accessors expose the
 * manager, button, root view and loading flag to other classes. onDestroyView undoes the wiring
 * and empties the view tree.
 */
package com.soldaren.wallpaper.activity;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.wallpaper.R;

import java.util.ArrayList;

import unnamed.AppLog;
import unnamed.HotKeywordItemClickListener;
import unnamed.KeywordListener;
import unnamed.KeywordManager;
import unnamed.SearchButtonClickListener;

/**
 * 搜索的fragment
 *
 */
public class SearchFragment extends Fragment implements KeywordListener {
	public static final String KEY_USER_INPUT = "user_input";
	public static final String KEY_HOT_KEYWORD = "hot_keyword";
	public static final String KEY_SIMILAR_PIC = "similar_pic";
	private static final String TAG = SearchFragment.class.getSimpleName();
	private GridView hotKeywordGrid = null;
	private RelativeLayout hintPanel = null;
	private Button searchButton= null;
	private HotKeywordAdapter adapter = null;
	private KeywordManager keywordManager = null;

	/**
	 * Created with the fragment rather than the view, so the same listener instance is reattached
	 * each time onCreateView runs.
	 */
	private View.OnClickListener clickListener = new SearchButtonClickListener(this);
	/**
	 * Read and written only through the static isLoading and setLoading; no other code in this
	 * class touches it.
	 */
	private boolean loading = false;
	private View rootView = null;

	public static KeywordManager getKeywordManager(SearchFragment instance) {
		return instance.keywordManager;
	}

	public static String getLogTag() {
		return TAG;
	}

	/**
	 * Returns the value just stored, so a caller can set and test the flag in one expression.
	 */
	public static boolean setLoading(SearchFragment instance, boolean loading) {
		instance.loading = loading;
		return loading;
	}

	public static Button getSearchButton(SearchFragment instance) {
		return instance.searchButton;
	}

	public static View getRootView(SearchFragment instance) {
		return instance.rootView;
	}

	public static boolean isLoading(SearchFragment instance) {
		return instance.loading;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.log(TAG, "SearchFragment onCreate");
		super.onCreate(savedInstanceState);
		// Made once per fragment instance, so keyword data outlives view recreation; only the
		// listener link is redone in onCreateView.
		keywordManager = new KeywordManager(null);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Detached first so a hot-keyword reply arriving after the view is gone does not reach
		// onKeywordListUpdated, which uses the grid and adapter nulled below.
		if (keywordManager != null) {
			keywordManager.setListener(null);
		}

		if (searchButton != null) {
			searchButton.setOnClickListener(null);
			searchButton = null;
		}

		if (hotKeywordGrid != null) {
			hotKeywordGrid.setOnItemClickListener(null);
			hotKeywordGrid = null;
		}
		if (adapter != null) {
			adapter = null;
		}
		// clearViewTree dereferences its argument at once, so rootView must still hold the view
		// inflated in onCreateView at this point.
		clearViewTree(rootView);
		rootView = null;

		System.gc();
	}


	/**
	 * Walks the tree depth first, detaching each background drawable's callback so the drawable
	 * stops pointing at its view, then removes the children. AdapterView subclasses only lose
	 * their background callback and are not emptied, since AdapterView rejects removeAllViews.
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppLog.log(TAG, "SearchFragment onCreateView");
		rootView = inflater.inflate(R.layout.wallpaperdd_search_fragment_layout, container, false);

		keywordManager.setListener(this);
		hintPanel = (RelativeLayout)rootView.findViewById(R.id.search_hint_panel);
		hotKeywordGrid = (GridView)rootView.findViewById(R.id.hotKeywordGrid);
		searchButton= (Button)rootView.findViewById(R.id.search_button);
		if (searchButton!= null){
			searchButton.setOnClickListener(clickListener);
		}
		adapter = new HotKeywordAdapter();
		hotKeywordGrid.setAdapter(adapter);
		hotKeywordGrid.setOnItemClickListener(new HotKeywordItemClickListener(this));

		AppLog.log(TAG, "hot keyword retrieve data.");
		// Requested after the adapter is attached, so a reply delivered through the listener finds
		// the grid ready to refresh.
		keywordManager.requestHotKeywords();
		return rootView;
	}

	@Override
	public void onKeywordListUpdated(ArrayList<String> keywordlist, int error) {
		// A hidden grid is not refreshed here; because getCount reads the manager live, the grid
		// still shows current data when it next lays out.
		if (hotKeywordGrid.getVisibility() == View.VISIBLE) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Keeps no list of its own: every call asks the fragment's KeywordManager, so the grid mirrors
	 * whatever the manager holds at that moment.
	 */
	class HotKeywordAdapter extends BaseAdapter {
		private LayoutInflater inflater = LayoutInflater.from(getActivity());
		@Override
		public int getCount() {
			return SearchFragment.getKeywordManager(SearchFragment.this).getCount();
		}

		@Override
		public Object getItem(int position) {
			return SearchFragment.getKeywordManager(SearchFragment.this).getItem(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are not used; every row reports 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = convertView;

			// A recycled row is reused as is; only its two text fields are rewritten below.
			if (null == itemView) {
				itemView = inflater.inflate(R.layout.wallpaperdd_hot_keyword_item, null, false);
			}

			TextView sn = (TextView) itemView.findViewById(R.id.hot_keyword_ranklist_item_sn);
			// Rank is 1-based: position 0 shows 1, position 4 shows 5.
			sn.setText(String.valueOf((position + 1)));

			TextView keyword = (TextView) itemView.findViewById(R.id.hot_keyword_ranklist_item);
			keyword.setText(SearchFragment.getKeywordManager(SearchFragment.this).getItem(position));

			return itemView;
		}

	}
}
