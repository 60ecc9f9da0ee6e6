/*
 * Shows a circle's topic list straight from the CirclesData passed in the arguments, with no
 * network load. newInstance stores the circle as a parcelable, and parseBundleData reads it back.
 * initView then builds a vertical list and adapter from the circle's topic list, or sets a
 * different page state when there is none. Pull-to-refresh is disabled and loadData does nothing,
 * as the data is already held.
 */
package com.soldaren.wallpaper.ui.circles;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.adapter.AdapterListData;
import com.soldaren.common.ui.base.BaseStateFragment;
import com.soldaren.common.ui.base.BaseViewModel;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.ui.circles.adapter.CirclesTopicAdapter;

/**
 * 描述：圈子专题列表页
 */
@StatisticsPage("圈子专题列表")
public class CirclesTopicListFragment extends BaseStateFragment<BaseViewModel> {
    private static final String KEY_CIRCLES_DATA = "key_circles_data";

    private CirclesData circlesData;

    public static CirclesTopicListFragment newInstance(CirclesData circlesData) {
        CirclesTopicListFragment fragment = new CirclesTopicListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_CIRCLES_DATA, circlesData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void parseBundleData(Bundle bundle) {
        super.parseBundleData(bundle);
        circlesData = (CirclesData) bundle.getParcelable(KEY_CIRCLES_DATA);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_base_rv_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(R.id.list_srl);
        // Refresh is switched off because there is nothing to reload.
        refreshLayout.setEnabled(false);
        RecyclerView listView = (RecyclerView) findViewById(R.id.list_rv);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // The page state is set to 1003 when a topic list exists and to 1005 otherwise. An empty
        // but non-null topic list still takes the first branch.
        if (circlesData != null && circlesData.getTopicList() != null) {
            setPageState(1003);
            CirclesTopicAdapter topicAdapter = new CirclesTopicAdapter(mActivity, new AdapterListData<>(circlesData.getTopicList()));
            listView.setAdapter(topicAdapter);
        } else {
            setPageState(1005);
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected boolean isLazyLoadData() {
        return false;
    }
}
