/*
 * Loads the goods sections for the ad-free page and turns each into a tab whose fragment is
 * created on demand. The request runs on the network executor. The sections array in the response
 * is parsed, and the resulting tabs are posted to tabFragmentLiveData on the main thread along
 * with the content state. A failed request, an empty list or any parsing exception shows the
 * failed view.
 */
package com.soldaren.wallpaper.ui.coin.freead;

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

public class FreeAdViewModel extends BaseViewModel {
    public FreeAdViewModel(@NonNull Application application) {
        super(application);
    }

    private MutableLiveData<List<TabFragmentData>> tabFragmentLiveData;

    public void getGoodsSectionList() {
        showLoadingView();
        // Shows the loading state first, then blocks on the request off the main thread.
        AppExecutors.getInstance().networkIO().execute(this::loadGoodsSections);
    }

    private void loadGoodsSections() {
        // The call runs synchronously because this method already runs on the network executor.
        ApiResponse<String> goodsSectionList = AppDepend.Ins.provideDataManager().getGoodsSection(String.valueOf(1000)).execute();
        if (goodsSectionList != null && goodsSectionList.isSucceed()) {
            try {
                JSONObject jsonObject = new JSONObject(goodsSectionList.getData());
                String string = JsonUtils.getString(jsonObject, "sections");
                List<GoodsSectionData> itemList = GsonUtils.jsonToList(string, GoodsSectionData.class);
                if (!ListUtils.isEmpty(itemList)) {
                    List<TabFragmentData> list = new ArrayList<>();
                    for (int i = 0; i < itemList.size(); i++) {
                        GoodsSectionData goodsSectionData = itemList.get(i);
                        // Null entries are skipped, so the tab list can be shorter than the parsed
                        // list.
                        if (goodsSectionData != null) {
                            // The factory lambda captures this iteration's section, so each tab
                            // builds a fragment for its own id and category only when needed.
                            list.add(new TabFragmentData(
                                    goodsSectionData.getId(),
                                    goodsSectionData.getName(),
                                    () -> FreeAdListFragment.newInstance(
                                            goodsSectionData.getId(),
                                            goodsSectionData.getCategory()))
                            );
                        }
                    }
                    // setValue must run on the main thread, so the list is handed over there; the
                    // return stops the failed view from showing after success.
                    AppExecutors.getInstance().mainThread().execute(() -> setTabFragments(list));
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached on a failed response, an empty section list, or a parsing exception.
        AppExecutors.getInstance().mainThread().execute(this::showFailedView);
    }

    private void setTabFragments(List<TabFragmentData> list) {
        getTabFragmentLiveData().setValue(list);
        showContentView();
    }

    /**
     * Created lazily on first access, so observers and setTabFragments share the same instance.
     */
    public MutableLiveData<List<TabFragmentData>> getTabFragmentLiveData() {
        if (tabFragmentLiveData == null) {
            tabFragmentLiveData = new MutableLiveData<>();
        }
        return tabFragmentLiveData;
    }
}
