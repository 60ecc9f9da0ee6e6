/*
 * Builds the tab list for a pendant screen and publishes it through tabFragmentLiveData. When
 * remoteSections is false, one local tab is published at once. Otherwise loadSections runs a
 * blocking request on the network executor and parses the "sections" array into tabs. The result,
 * or the error, is handed back to the main thread, where LiveData and the page state are updated.
 * addOrderLiveData and selectGoodsDataLiveData are created lazily and are not written in this
 * class.
 */
package com.soldaren.wallpaper.ui.coin.pendant;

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
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.model.coin.GoodsSectionData;
import com.soldaren.wallpaper.model.coin.OrderData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PendantViewModel extends BaseViewModel {
    /**
     * Defaults to false; it must be set before getGoodsSectionList is called for the remote path
     * to be taken.
     */
    boolean remoteSections;
    private MutableLiveData<OrderData> addOrderLiveData;
    private MutableLiveData<List<TabFragmentData>> tabFragmentLiveData;
    private MutableLiveData<GoodsData> selectGoodsDataLiveData;

    public PendantViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<OrderData> getAddOrderLiveData() {
        if (addOrderLiveData == null) {
            addOrderLiveData = new MutableLiveData<>();
        }
        return addOrderLiveData;
    }

    public MutableLiveData<List<TabFragmentData>> getTabFragmentLiveData() {
        if (tabFragmentLiveData == null) {
            tabFragmentLiveData = new MutableLiveData<>();
        }
        return tabFragmentLiveData;
    }

    public void getGoodsSectionList() {
        if (!remoteSections) {
            List<TabFragmentData> tabData = new ArrayList<>();
            // The fragment is made by the supplier lambda, so it is created only when the tab asks
            // for it.
            tabData.add(new TabFragmentData(1, "已购买", () -> PendantBuyListFragment.newInstance()));
            getTabFragmentLiveData().setValue(tabData);
            showContentView();
            return;
        }
        // The loading view is shown on the calling thread before the background task starts.
        showLoadingView();
        AppExecutors.getInstance().networkIO().execute(this::loadSections);
    }

    /***********************************Remote Loaders************************************/
    private void loadSections() {
        // execute() blocks until the response arrives, so this method must run off the main
        // thread, as getGoodsSectionList arranges.
        ApiResponse<String> response = AppDepend.Ins.provideDataManager().getGoodsSection("2001").execute();
        if (response == null || !response.isSucceed()) {
            // A null response also goes here; showSectionError then skips the toast and only shows
            // the failed view.
            AppExecutors.getInstance().mainThread().execute(() -> showSectionError(response));
            return;
        }
        try {
            // The response data is JSON object text whose "sections" field is parsed by Gson into
            // GoodsSectionData entries.
            JSONObject jsonObject = new JSONObject(response.getData());
            String sectionJson = JsonUtils.getString(jsonObject, "sections");
            ArrayList<GoodsSectionData> sectionDataList = GsonUtils.jsonToList(sectionJson, GoodsSectionData.class);
            if (!ListUtils.isEmpty(sectionDataList)) {
                List<TabFragmentData> tabData = new ArrayList<>();

                for (GoodsSectionData sectionData : sectionDataList) {
                    // Null entries are skipped; if every entry is null, an empty tab list is still
                    // published as content.
                    if (sectionData != null) {
                        tabData.add(new TabFragmentData(sectionData.getId(),
                                sectionData.getName(),
                                () -> PendantAllListFragment.newInstance(sectionData.getId(), sectionData.getCategory())));
                    }
                }
                // LiveData setValue must run on the main thread, so the finished list is posted to
                // the main executor.
                AppExecutors.getInstance().mainThread().execute(() -> showTabs(tabData));
                return;
            }
        } catch (Exception e) {
            // Parse failures fall through to the failed view below.
            e.printStackTrace();
        }

        // Reached when parsing fails or the section list is null or empty.
        AppExecutors.getInstance().mainThread().execute(this::showFailedView);
    }

    /********************************Async show UI******************************************/
    private void showTabs(List<TabFragmentData> tabData) {
        getTabFragmentLiveData().setValue(tabData);
        showContentView();
    }

    private void showSectionError(ApiResponse<String> response) {
        if (response != null) {
            toast(response.getPrompt());
        }
        showFailedView();
    }

    public MutableLiveData<GoodsData> getSelectGoodsDataLiveData() {
        if (selectGoodsDataLiveData == null) {
            selectGoodsDataLiveData = new MutableLiveData<>();
        }
        return selectGoodsDataLiveData;
    }
}
