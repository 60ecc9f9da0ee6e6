/*
 * Shows local videos in a three-column grid and opens a detail screen for the tapped one. The
 * fragment keeps its own list, which setVideoList and scan events change in place before telling
 * the adapter. handleListEvent hides the empty prompt when a scan starts, appends each found
 * video, and shows the prompt if the scan ends with none. View references are dropped in
 * onDestroyView, and the list and adapter in onDestroy.
 */
package com.soldaren.wallpaper.video;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.WallpaperBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 本地动态壁纸列表
 */
public class LocalVideoListFragment extends WallpaperBaseFragment {
	private static final int SPAN_COUNT = 3;
	private LocalVideoAdapter adapter;
	private List<VideoData> videoList = null;
	private View emptyPromptView; // 列表内容为空时的提示控件
	
	public void setVideoList(List<VideoData> list){
		if(list == null)
			list = new ArrayList<>();
		// The first list passed in is adopted as is, so a caller's list is itself cleared and
		// refilled by later calls; a null argument becomes a new empty list.
		if(videoList == null){
			videoList = list;
		} else {
			videoList.clear();
			videoList.addAll(list);
		}
		// The adapter is null before onCreateView and after onDestroy, so calls then only store
		// the data.
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 使用工厂方法创建新实例
	 */
	public static LocalVideoListFragment newInstance(List<VideoData> list) {
		Bundle args = new Bundle();
		LocalVideoListFragment fragment = new LocalVideoListFragment();
		fragment.setArguments(args);
		fragment.setVideoList(list);
		return fragment;
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_mylivewallpaperlocal, container, false);
		RecyclerView contentListView = (RecyclerView) view.findViewById(R.id.list_rv);
		emptyPromptView = view.findViewById(R.id.empty_prompt_rl);
		adapter = new LocalVideoAdapter(activity, videoList);

		adapter.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The list is null after onDestroy; otherwise the clicked position indexes it
                // directly.
                if (videoList != null) {
                    LocalVideoDetailActivity.start(activity, videoList.get(i));
				}
            }
		});
		contentListView.setLayoutManager(new GridLayoutManager(activity, SPAN_COUNT));
		contentListView.setAdapter(adapter);
		return view;
	}
	
	@Override
	public void onDestroyView() {
		releaseView(getView());
		// The next onCreateView assigns this again.
		emptyPromptView = null;
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		videoList = null;
		adapter = null;
		super.onDestroy();
	}
	
	public void handleListEvent(int id, VideoData videoData) {
		switch (id){
			case LocalVideoActivity.MSG_SCAN_START:
				if (emptyPromptView != null) {
					emptyPromptView.setVisibility(View.GONE);
				}
				break;
			case LocalVideoActivity.MSG_VIDEO_FOUND:
				if(adapter != null && videoList != null){
					videoList.add(videoData);
					// The video was appended at the end, so the adapter's last position is
					// notified and only that cell is bound.
					adapter.notifyItemInserted(adapter.getItemCount() - 1);
				}
				break;
			case LocalVideoActivity.MSG_SCAN_FINISHED:
				// The prompt appears only when the scan finishes with zero videos, never while it
				// is running.
				if (videoList != null && videoList.size() == 0 && emptyPromptView != null) {
					emptyPromptView.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
		}
	}
}
