/*
 * Fetches the goods sections and publishes one tab entry per section, each able to build a
 * FreeAdListFragment for that section's id and category. The loading view is shown first. A
 * parsed, non-empty section list leads to the content view. A failed request, a parse exception or
 * an empty list all lead to the failed view. The tab list reaches observers through a lazily
 * created LiveData.
 */
package com.soldaren.wallpaper.ui.coin;

import android.app.Application;
import androidx.lifecycle.MutableLiveData;
import androidx.annotation.NonNull;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.Call;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.common.ui.base.BaseViewModel;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.coin.GoodsSectionData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FreeAdViewModel extends BaseViewModel {

	private MutableLiveData<List<TabFragmentData>> tabFragmentLiveData;

	public FreeAdViewModel(@NonNull Application application) {
		super(application);
	}

	public void getGoodsSectionList() {
		showLoadingView();

		Call<String> call = AppDepend.Ins.provideDataManager().getGoodsSection(String.valueOf(1000));

		call.enqueue(new HttpCallback<String>() {
			@Override
			public void onSuccess(ApiResponse<String> response) {
				// Any exception while parsing falls through to showFailedView below instead of
				// leaving the loading view on screen.
				try {
					JSONObject jsonObject = new JSONObject(response.getData());
					String json = JsonUtils.getString(jsonObject, "sections");
					ArrayList<GoodsSectionData> list = GsonUtils.jsonToList(json, GoodsSectionData.class);
					if (!ListUtils.isEmpty(list)) {
						List<TabFragmentData> tabFragments = new ArrayList<>();
						for (GoodsSectionData data : list) {
							// Null entries are skipped one by one, so if every entry is null an
							// empty tab list is still published and the content view shown.
							if (data == null) {
								continue;
							}
							// The lambda defers building the fragment until it is invoked, and it
							// captures this loop's data so each tab gets its own id and category.
							tabFragments.add(new TabFragmentData(data.getId(), data.getName(), () -> FreeAdListFragment.newInstance(data.getId(), data.getCategory())));
						}
						getTabFragmentLiveData().setValue(tabFragments);
						showContentView();
						// Without this return the method would go on to showFailedView even after
						// a good result.
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				showFailedView();
			}

			@Override
			public void onFail(String errorMsg, int failCode) {
				showFailedView();
			}
		});
	}

	/**
	 * Created on first use so the observer and the network callback share the same instance.
	 */
	public MutableLiveData<List<TabFragmentData>> getTabFragmentLiveData() {
		if (tabFragmentLiveData == null) {
			tabFragmentLiveData = new MutableLiveData<>();
		}
		return tabFragmentLiveData;
	}
}
