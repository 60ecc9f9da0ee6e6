/*
 * Fills a horizontal list with filter previews produced by a FilterGenerateTask and applies the
 * chosen filter through IAETempFilter. onCreate builds the list, bitmap cache, task and adapter,
 * and onCreateView attaches the adapter. onActivityCreated starts generation, and onDestroy
 * cancels the task and clears the cache. Each generated frame is appended to both the cache and
 * the list before the adapter is refreshed.
 */
package com.soldaren.template.ui.aetemp;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.lansosdk.videoeditor.FilterLibrary;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.common.ui.view.recycler.LinearItemDecoration;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.template.R;

import java.util.ArrayList;

public class VideoEditFilterFragment extends BaseFragment {
	private static final String TAG = "VideoEditFilterFragment";
	private ArrayList<VideoEditFilterAdapter.FilterInfo> filterInfos = null;
	private IBitmapCache bitmapCache = null;
	private FilterGenerateTask generateTask = null;
	private IAETempFilter aeTempFilter = null;
	private VideoEditFilterAdapter filterAdapter;

	/**
	 * Adds the bitmap and its info in the same callback, so entry i in the cache stays paired with
	 * entry i in the list, which the adapter relies on when it looks bitmaps up by position.
	 */
	private class GenerateListener implements FilterGenerateTask.OnFilterGenerateListener {

		@Override
		public void onOutFrame(FilterLibrary.FilterType type, Bitmap bitmap) {
			if (bitmapCache != null) {
				bitmapCache.add(bitmap);
			}

			if (filterInfos != null) {
				filterInfos.add(new VideoEditFilterAdapter.FilterInfo(type.getName(), type));
			}

			if (filterAdapter != null) {
				filterAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onCompleted() {
		}
	}

	/**
	 * Only the filter type is forwarded; the position is unused.
	 */
	private void onFilterSelected(int position, VideoEditFilterAdapter.FilterInfo filterInfo) {
		if (aeTempFilter != null) {
			aeTempFilter.switchFilterTo(filterInfo.filterType);
		}
	}

	/**
	 * The filter callback lives only in a field, and the Bundle carries no arguments.
	 */
	public static VideoEditFilterFragment newInstance(IAETempFilter aeTempFilter) {
		Bundle args = new Bundle();
		VideoEditFilterFragment fragment = new VideoEditFilterFragment();
		fragment.setArguments(args);
		fragment.setAETempFilter(aeTempFilter);
		return fragment;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Depends on onCreate having already built the list and task; the size check prevents a
		// second start when previews already exist.
		if (filterInfos.size() == 0) {
			generateTask.start();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		filterInfos = new ArrayList<>();
		bitmapCache = new BitmapLruCache();
		generateTask = new FilterGenerateTask();
		// Preview bitmaps are 56 by 80 dp, converted to pixels.
		generateTask.setBmpSize((int) DensityUtils.dp2px(56), (int) DensityUtils.dp2px(80));
		generateTask.setOnFilterGenerateListener(new GenerateListener());

		// The adapter shares this list and cache, so frames added by GenerateListener appear after
		// notifyDataSetChanged.
		filterAdapter = new VideoEditFilterAdapter(mActivity, bitmapCache, filterInfos);
		filterAdapter.setOnFilterSelectListener((position, filterInfo) -> onFilterSelected(position, filterInfo));
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.template_fragment_ae_temp_filter, container, false);
		RecyclerView filterRv = view.findViewById(R.id.filter_rv);
		filterRv.setLayoutManager(new FixLinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
		int space = (int) DensityUtils.dp2px(5);
		filterRv.addItemDecoration(new LinearItemDecoration(space, 3 * space, 3 * space));
		filterRv.setAdapter(filterAdapter);

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The task is cancelled and dropped before the cache is cleared.
		if (generateTask != null) {
			generateTask.cancel();
			generateTask = null;
		}

		if (bitmapCache != null) {
			bitmapCache.clear();
		}
	}

	public void setAETempFilter(IAETempFilter filter) {
		aeTempFilter = filter;
	}

	public interface IAETempFilter {
		void switchFilterTo(FilterLibrary.FilterType filter);
	}
}
