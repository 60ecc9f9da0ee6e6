/*
 * Lets the user pick one of their topic collections and add the given item to it. initView() sets
 * up the list and adapter and starts the first fetch through TopicCollList. The list reports back
 * to onListUpdate, which copies its data into the adapter and turns paging on or off.
 * initListener() maps load-more requests to further fetches and maps taps on a topic name to the
 * add request; it relies on adapter and recyclerView already being set by initView(). Tapping a
 * topic sends the request and closes the dialog at once, and the outcome appears only as a toast.
 */
package com.soldaren.wallpaper.view.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.ui.base.dialog.BaseDialog;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.TopicCollList;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.TopicCollData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加至某个专题的弹窗
 */

public class AddTopicDataDialog extends BaseDialog {
    private RecyclerView recyclerView;
    private TopicAdapter adapter;
    /**
     * Holds every page fetched so far; the adapter is always given this list's complete data.
     */
    private TopicCollList topicList;
    /**
     * The item to add. When it is null, tapping a topic does nothing and the dialog stays open.
     */
    private final BaseData data;

    public AddTopicDataDialog(@NonNull Context context, BaseData data) {
        super(context);
        this.data = data;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_dialog_add_topic_data;
    }

    @Override
    protected void initListener() {
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Each load-more request asks the same list for its next page, and the result
                // arrives through onListUpdate.
                topicList.retrieveData();
            }
        }, recyclerView);

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The position is checked against the list's current size; for example, position 5
                // with 5 entries is ignored.
                if(topicList != null && topicList.getData() != null && position < topicList.getData().size()){
                    if(data != null) {
                        final TopicCollData topicData = topicList.getData().get(position);
                        if (topicData != null) {
                            /*
                             * 添加数据到专题
                             */
                            AppDepend.Ins.provideDataManager().addTopicData(topicData.getId(), data)
                                    .enqueue(new HttpCallback<String>() {
                                        @Override
                                        public void onSuccess(ApiResponse<String> response) {
                                            // The response body is parsed as JSON, and its msg
                                            // field is appended to the topic name in the toast.
                                            if(response != null && response.getData() != null) {
                                                try {
                                                    JSONObject jsonObject = new JSONObject(response.getData());
                                                    String msg = JsonUtils.getString(jsonObject, "msg");
                                                    ToastUtils.showShort(topicData.getName() + msg);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                ToastUtils.showShort("添加失败");
                                            }
                                        }

                                        @Override
                                        public void onFail(String message, int code) {
                                            ToastUtils.showShort("添加失败");
                                        }
                                    });
                        }
                        // Runs right after the request is queued, without waiting for the
                        // response. It runs even when the topic entry was null, as long as data is
                        // non-null.
                        AddTopicDataDialog.this.dismiss();
                    }
                }
            }
        });
    }

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.list_rv);
        recyclerView.setLayoutManager(new FixLinearLayoutManager(getContext()));
        adapter = new TopicAdapter();
        recyclerView.setAdapter(adapter);

        topicList = new TopicCollList(true);
        // The listener is registered before the first fetch starts, so the first result is not
        // missed.
        topicList.addListener(this::onListUpdate);
        topicList.retrieveData();
    }

    @Override
    protected void initWindow() {
        Window window = getWindow();

        WindowManager.LayoutParams attributes = window.getAttributes();

        // The width is fixed at 270 dp. The height is divided before it is multiplied: a 2000 px
        // screen gives 2000/6 = 333, then 333*4 = 1332.
        attributes.width = (int) DensityUtils.dp2px(270);
        attributes.height = ScreenUtils.getScreenHeight() / 6 * 4;
        window.setAttributes(attributes);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    protected void onListUpdate(MelnodexList list, int type) {
        // Updates are dropped while the dialog is hidden, so data that arrives after dismissal is
        // never applied.
        if (!isShowing()) {
            return;
        }
        if (topicList == null || adapter == null) {
            return;
        }

        switch (type) {
            case MelnodexList.MESSAGE_SUCCESS_RETRIEVE_MORE_DATA:
                applyListData(true);
                break;

            case MelnodexList.MESSAGE_SUCCESS_RETRIEVE_DATA:
                applyListData(false);
                break;

            // A failed first fetch is ignored here; only a failed load-more marks the footer as
            // failed.
            case MelnodexList.MESSAGE_FAIL_RETRIEVE_DATA:
                handleLoadMoreFailed(false);
                break;

            case MelnodexList.MESSAGE_FAIL_RETRIEVE_MORE_DATA:
                handleLoadMoreFailed(true);
                break;
        }
    }

    private void handleLoadMoreFailed(boolean isRetrieve) {
        if (!isRetrieve) {
            return;
        }
        adapter.loadMoreFail();
    }

    /**
     * The adapter's list is replaced with the full data on every update. Load-more is completed
     * only after a page update, and it stays enabled only while the list reports more data.
     */
    private void applyListData(boolean isLoadMoreUpdate){
        adapter.setNewData(topicList.getData());
        if (isLoadMoreUpdate) {
            adapter.loadMoreComplete();
        }
        adapter.setEnableLoadMore(topicList.hasMoreData());
    }

    public static class TopicAdapter extends BaseQuickAdapter<TopicCollData, BaseViewHolder> {
        private TopicAdapter() {
            super(R.layout.wallpaperdd_item_dialog_add_topic_data);
        }

        @Override
        protected void convert(BaseViewHolder holder, TopicCollData data) {
            if (data == null){
                return;
            }

            holder.setText(R.id.topic_name_tv, data.getName());
            holder.addOnClickListener(R.id.topic_name_tv);
        }
    }
}
