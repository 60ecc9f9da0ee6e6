/*
 * Holds state shared by the pendant screens of one activity: the order just added, the selected
 * goods, and the list of tabs to show. Each LiveData is created on first access, so every caller
 * of a getter gets the same instance. getGoodsSectionList fills the tab list either with the
 * purchased tab alone or with one tab per section loaded from the server. It reports loading,
 * content or failure through the base view model.
 */
package com.soldaren.wallpaper.ui.coin;

import android.app.Application;
import androidx.lifecycle.MutableLiveData;
import androidx.annotation.NonNull;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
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
    private MutableLiveData<OrderData> addOrderLiveData;
    private MutableLiveData<GoodsData> selectGoodsDataLiveData;
    private MutableLiveData<List<TabFragmentData>> tabFragmentLiveData;
    /**
     * Package-private and false unless it is set elsewhere; while it is false, getGoodsSectionList
     * sends no request.
     */
    boolean remoteEnabled;

    public PendantViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Created lazily, so the fragments that post orders and the ones that observe them share one
     * instance.
     */
    public MutableLiveData<OrderData> getAddOrderLiveData() {
        if (addOrderLiveData == null) {
            addOrderLiveData = new MutableLiveData<>();
        }
        return addOrderLiveData;
    }

    public void getGoodsSectionList() {
        if (!remoteEnabled) {
            // Only the purchased tab, without loading sections from the server
            List<TabFragmentData> dataList = new ArrayList<>();
            // The supplier builds the fragment only when asked, not at this point.
            dataList.add(new TabFragmentData(1, "已购买", () -> PendantBuyListFragment.newInstance()));
            getTabFragmentLiveData().setValue(dataList);
            showContentView();
            return;
        }

        // The loading view is shown first, and each callback then moves the view to either content
        // or failure.
        showLoadingView();

        // The section request is keyed by 2001 as a string, the same number the purchased list
        // uses.
        AppDepend.Ins.provideDataManager().getGoodsSection(String.valueOf(2001)).enqueue(new HttpCallback<String>() {
            @Override
            public void onFail(String errorMsg, int errorCode) {
                toast(errorMsg);
                showFailedView();
            }

            @Override
            public void onSuccess(ApiResponse<String> response) {
                try {
                    // A response body that is not a JSON object throws here and ends in the failed
                    // view through the catch.
                    JSONObject jsonObject = new JSONObject(response.getData());
                    String sectionStr = JsonUtils.getString(jsonObject, "sections");
                    ArrayList<GoodsSectionData> sectionList
                            = GsonUtils.jsonToList(sectionStr, GoodsSectionData.class);
                    // An empty or absent section list counts as a failure rather than producing an
                    // empty tab bar.
                    if (ListUtils.isEmpty(sectionList)) {
                        showFailedView();
                        return;
                    }

                    List<TabFragmentData> dataList = new ArrayList<>();
                    // Null entries are skipped, so there can be fewer tabs than sections; if every
                    // entry is null, an empty tab list is still published.
                    for (GoodsSectionData section : sectionList) {
                        if (section != null) {
                            // The enhanced-for variable is a fresh, effectively final value on
                            // each pass, so each supplier captures its own section.
                            dataList.add(new TabFragmentData(section.getId(), section.getName(),
                                    () -> PendantAllListFragment.newInstance(section.getId(), section.getCategory())));
                        }
                    }
                    getTabFragmentLiveData().setValue(dataList);
                    showContentView();
                } catch (Exception e) {
                    e.printStackTrace();
                    showFailedView();
                }
            }
        });
    }

    public MutableLiveData<GoodsData> getSelectGoodsDataLiveData() {
        if (selectGoodsDataLiveData == null) {
            selectGoodsDataLiveData = new MutableLiveData<>();
        }
        return selectGoodsDataLiveData;
    }

    public MutableLiveData<List<TabFragmentData>> getTabFragmentLiveData() {
        if (tabFragmentLiveData == null) {
            tabFragmentLiveData = new MutableLiveData<>();
        }
        return tabFragmentLiveData;
    }
}
