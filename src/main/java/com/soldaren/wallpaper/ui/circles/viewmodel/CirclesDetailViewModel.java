package com.soldaren.wallpaper.ui.circles.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.Call;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.ui.base.BaseViewModel;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.wallpaper.ui.community.PostListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子详情页数据：圈子信息和“最新”“最热”两个帖子列表标签
 */
public class CirclesDetailViewModel extends BaseViewModel {

	public CirclesData mCirclesData;
	public List<TabFragmentData> mTabDataList;

	public CirclesDetailViewModel(@NonNull Application application) {
		super(application);
	}

	/**
	 * Builds the two post tabs of this circle. Both filter by the circle's id, so mCirclesData must
	 * be set first. Each fragment is created only when its tab is first shown.
	 */
	public void initTagFragmentList() {
		final int circlesId = mCirclesData != null ? mCirclesData.getId() : 0;
		mTabDataList = new ArrayList<>();
		mTabDataList.add(new TabFragmentData(999999966, "最新", () -> createPostFragment(999999966, "圈子最新", circlesId)));
		mTabDataList.add(new TabFragmentData(999999965, "最热", () -> createPostFragment(999999965, "圈子最热", circlesId)));
	}

	private PostListFragment createPostFragment(int listId, String label, int circlesId) {
		PostListFragment fragment = PostListFragment.newInstance(listId, label);
		fragment.setCirclesTagId(circlesId);
		return fragment;
	}

	/**
	 * Requests the full circle info by id. On success the stored data is replaced and page state
	 * 1003 tells the page to rebind its header; a failure keeps the data the page was opened with.
	 */
	public void getCirclesDetail(int circlesId) {
		Call<CirclesData> call = AppDepend.Ins.provideDataManager().getCirclesTagDetail(circlesId, null);
		addCall(call);
		call.enqueue(new HttpCallback<CirclesData>() {
			@Override
			public void onSuccess(ApiResponse<CirclesData> response) {
				if (response.getData() != null) {
					mCirclesData = response.getData();
					showContentView();
				}
			}

			@Override
			public void onFail(String msg, int code) {
				toast(msg, "获取圈子信息失败");
			}
		});
	}
}
