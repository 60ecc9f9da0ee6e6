/*
 * Shows one list of featured topic collections, hot or newest as chosen by a boolean argument, in
 * a three-column grid with refresh and load-more. Tapping a topic opens its detail page and logs
 * analytics. If the topic is marked new, the click is also saved to shared preferences under the
 * topic's id and broadcast through EventManager. Each fragment listens for that event while its
 * view exists, and in update it clears the new flag on the matching topic and refreshes its
 * adapter. A badge cleared in one list is therefore also cleared in any other registered list that
 * holds the same id.
 */
package com.soldaren.wallpaper.ui.topic;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.listener.BottomFragmentSwitchInter;
import com.soldaren.common.ui.view.recycler.CommonAdapterGridItemDecoration;
import com.soldaren.common.ui.view.recycler.FixGridLayoutManager;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.SPUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.TopicCollList;
import com.soldaren.wallpaper.model.TopicCollData;
import com.soldaren.wallpaper.test.AdminUtil;
import com.soldaren.wallpaper.ui.topic.adapter.TopicCollAdapter;
import com.soldaren.wallpaper.utils.CommonUtils;

public class TopicCollFragment extends BaseListFragment<TopicCollList, TopicCollAdapter> implements BottomFragmentSwitchInter, Observer {
    /**
     * Bundle key for the clicked topic's id in the update event; the sender in onItemClick and the
     * reader in update share it.
     */
    private static final String newIdKey = "key_bundle_params_new_id";
    private static final String hotListKey = "key_is_hot_list";
    private static final int gridSpanCount = 3;
    /**
     * 类型是否为最热，否则是最新
     */
    private boolean isHotList = true;

    public static TopicCollFragment newInstance(boolean isHotList) {
        TopicCollFragment fragment = new TopicCollFragment();
        Bundle args = new Bundle();
        args.putBoolean(hotListKey, isHotList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Three columns per row. The RecyclerView also gets 12 dp of left and right padding and a
        // grid decoration built from 10, 8 and 8 dp values.
        setLayoutManager(new FixGridLayoutManager(mActivity, gridSpanCount));
        int padding = (int) DensityUtils.dp2px(12);
        mListRv.setPadding(padding, 0, padding, 0);
        mListRv.addItemDecoration(new CommonAdapterGridItemDecoration(
                DensityUtils.dp2px(10), DensityUtils.dp2px(8), DensityUtils.dp2px(8)));

        // Paired with unregisterEvent in onDestroyView, so registrations stay balanced when the
        // view is recreated.
        EventManager.getInstance().registerEvent("event_topic_coll_new_update", this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventManager.getInstance().unregisterEvent("event_topic_coll_new_update", this);
    }

    @Override
    protected TopicCollAdapter getAdapter() {
        return new TopicCollAdapter(mActivity, mList);
    }

    @Override
    protected IAdapterNativeAd getAdapterNativeAd() {
        return null;
    }

    @Override
    protected TopicCollList getList() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // If the arguments or the key are missing, the field's default of true applies, so the
            // hot list is the fallback.
            isHotList = bundle.getBoolean(hotListKey, true);
        }
        // 最热或最新
        return new TopicCollList(isHotList);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_topic_coll_list_view;
    }

    @Override
    protected boolean isCanLoadMore() {
        return true;
    }

    @Override
    protected boolean isCanRefresh() {
        return true;
    }

    @Override
    protected void onItemClick(View itemView, RecyclerView.ViewHolder holder, int position) {
        // Without an activity or a list there is nothing to open.
        if (mActivity == null || mList == null) {
            return;
        }

        TopicCollData topicData = mList.getListData(position);
        if (topicData == null) {
            return;
        }

        // The detail page gets PAGE_SRC_COLL as its source. Both analytics calls run whether or
        // not the topic is new.
        TopicDetailActivity.start(mActivity, topicData.getId(), topicData.getName(), TopicConstant.PAGE_SRC_COLL);
        UmengEvent.logTopicCollListClick(topicData.getId(), topicData.getName());
        BaseUmengEvent.logClickListItem("精选专题");

        // Only new topics trigger this step. For example, id 42 stores topic_coll_click_42 = true,
        // and 42 is sent in the event bundle.
        boolean isNewData = topicData.isNewData();
        if (isNewData) {
            SPUtils.savePrefBoolean(CommonUtils.getAppContext(), "topic_coll_click_" + topicData.getId(), true);
            Bundle bundle = new Bundle();
            bundle.putInt(newIdKey, topicData.getId());
            EventManager.getInstance().sendEvent("event_topic_coll_new_update", bundle);
        }
    }

    @Override
    protected boolean onItemLongClick(View itemView, RecyclerView.ViewHolder holder, int position) {
        if (mList != null) {
            TopicCollData collData = mList.getListData(position);
            // Passes the long-pressed topic to AdminUtil.deleteTopicServiceCache; the return value
            // still comes from the base class.
            AdminUtil.deleteTopicServiceCache(mActivity, collData);
        }
        return super.onItemLongClick(itemView, holder, position);
    }

    @Override
    public void hide() {

    }

    @Override
    public void reClick() {
        // reClick scrolls the list to the top and refreshes it; hide and show need no action here.
        scrollToTopRefresh();
    }

    @Override
    public void show() {

    }

    @Override
    public void update(Observable observable, EventInfo info) {
        // Events that arrive before the adapter and list exist, or that carry another event name
        // (compared ignoring case), are ignored.
        if (mAdapter == null || mList == null) {
            return;
        }

        if (info == null || !"event_topic_coll_new_update".equalsIgnoreCase(info.getEventName())) {
            return;
        }

        Bundle bundle = info.getBundle();
        if (bundle == null) {
            return;
        }

        // A bundle without the key yields 0. The loop stops at the first topic with that id,
        // clears its flag and asks the adapter for a payload update; if no topic matches, nothing
        // changes.
        int newId = bundle.getInt(newIdKey);
        for (int i = 0; i < mList.getListSize(); i++) {
            TopicCollData collData = mList.getListData(i);
            if (collData == null) {
                continue;
            }
            if (collData.getId() == newId) {
                collData.setNewData(false);
                mAdapter.payloadUpdateNewMessage();
                return;
            }
        }
    }
}
