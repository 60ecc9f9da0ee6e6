/*
 * Supplies the tab list for SkinListActivity. In show-all mode it fetches goods sections on the
 * network executor, turns the sections JSON array into one tab per section, and hands the result
 * back to the main thread. In purchased-only mode it emits a single local tab at once. Page states
 * for loading, content and failure are pushed alongside the tab LiveData.
 */
package com.soldaren.wallpaper.ui.coin.skin;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.net.ApiResponse;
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

public class SkinListViewModel extends BaseViewModel {
    /**
     * Created lazily by getTabFragmentLiveData; read it only through that getter.
     */
    private MutableLiveData<List<TabFragmentData>> tabFragmentData;
    boolean showAllPendant;

    public SkinListViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Runs on the network executor and blocks on execute(); every result is handed to the main
     * thread because setValue must run there.
     */
    private void fetchSections() {
        ApiResponse<String> response = AppDepend.Ins.provideDataManager().getGoodsSection(
                String.valueOf(2002)
        ).execute();
        if (response != null && response.isSucceed()) {
            JSONObject jsonData = null;
            try {
                jsonData = new JSONObject(response.getData());
                ArrayList<GoodsSectionData> sectionArr = GsonUtils.jsonToList(JsonUtils.getString(jsonData, "sections"), GoodsSectionData.class);
                // A missing or empty sections array, like a parse exception, falls through to the
                // failed view instead of showing zero tabs.
                if (!ListUtils.isEmpty(sectionArr)) {
                    List<TabFragmentData> fragmentData = new ArrayList<>();
                    for (GoodsSectionData section : sectionArr) {
                        if (section != null) {
                            // Each tab builds its fragment later from the id and category captured
                            // here; null sections are skipped.
                            fragmentData.add(new TabFragmentData(section.getId(), section.getName(), () -> {
                                return SkinAllListFragment.newInstance(section.getId(), section.getCategory());
                            }));
                        }
                    }

                    AppExecutors.getInstance().mainThread().execute(() -> publishTabs(fragmentData));
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppExecutors.getInstance().mainThread().execute(this::showFailedView);
        } else {
            // For a failed or null response, the server prompt is toasted when present, then the
            // failed state is shown.
            AppExecutors.getInstance().mainThread().execute(() -> onLoadFailed(response));
        }
    }

    private void publishTabs(List<TabFragmentData> fragmentData) {
        getTabFragmentLiveData().setValue(fragmentData);
        showContentView();
    }

    private void onLoadFailed(ApiResponse<String> response) {
        if (response != null) {
            toast(response.getPrompt());
        }
        showFailedView();
    }

    public void getGoodsSectionList() {
        // Purchased-only mode makes no request and publishes one fixed tab with id 1 immediately.
        if (!showAllPendant) {
            List<TabFragmentData> fragmentData = new ArrayList<>();
            fragmentData.add(new TabFragmentData(1, "已购买", () -> {
                return SkinBuyListFragment.newInstance();
            }));
            getTabFragmentLiveData().setValue(fragmentData);
            showContentView();
            return;
        }

        // The loading view is set on the calling thread before the background fetch starts.
        showLoadingView();
        AppExecutors.getInstance().networkIO().execute(() -> fetchSections());
    }


    public MutableLiveData<List<TabFragmentData>> getTabFragmentLiveData() {
        if (tabFragmentData == null) {
            tabFragmentData = new MutableLiveData<>();
        }
        return tabFragmentData;
    }
}
