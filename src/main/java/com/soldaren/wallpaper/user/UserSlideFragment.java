/*
 * List screen of the user's own recorded videos, shown as a three-column grid backed by a
 * UserVideoList, with refresh and load-more turned off and no list request. Tapping an item opens
 * WallpaperActivity at that position. A footer button clears all videos and the adapter's remove
 * callback deletes one, each after a confirmation dialog whose checkbox state is passed to the
 * list's clear or remove call. A local broadcast receiver, registered in initView and unregistered
 * in onDestroyView, follows background encoding and refreshes the grid as it progresses, finishes,
 * fails or is cancelled. After each such change, onListUpdate with type 0 updates the footer.
 */
package com.soldaren.wallpaper.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.activity.WallpaperActivity;
import com.soldaren.wallpaper.adapter.WallpaperAdapter;
import com.soldaren.wallpaper.adapter.listadapter.ListAdapterBase;
import com.soldaren.wallpaper.adapter.listadapter.ListDataSource;
import com.soldaren.wallpaper.kernel.EventReporter;
import com.soldaren.wallpaper.list.DataManager;
import com.soldaren.wallpaper.list.ListUpdateEvent;
import com.soldaren.wallpaper.list.UserVideoList;
import com.soldaren.wallpaper.slide.RecordPermission;
import com.soldaren.wallpaper.slide.SlideRecordVideoService;
import com.soldaren.wallpaper.utils.AnalyticsHelper;
import com.soldaren.wallpaper.utils.DisplayUtils;
import com.soldaren.wallpaper.utils.ToastUtils;
import com.soldaren.wallpaper.utils.utilsextra.ListRequest;
import com.soldaren.wallpaper.video.WallpaperBaseListFragment;
import com.soldaren.common.ui.view.recycler.SafeGridLayoutManager;
import com.soldaren.wallpaper.view.SpaceItemDecoration;
import com.soldaren.wallpaper.view.dialog.DialogBuilder;

import java.util.Locale;

/**
 * 我制作的视频列表页
 */
public class UserSlideFragment extends WallpaperBaseListFragment {
    private View footerView = null;

    private EncodeProgressReceiver receiver;// 接收录制进度更新的广播

    @Override
    protected ListAdapterBase onCreateAdapter() {
        return createAdapter();
    }

    @Override
    protected ListDataSource onCreateDataList() {
        return createDataList();
    }


    /**
     * Attaches an empty argument Bundle; no values are put into it.
     */
    public static UserSlideFragment newInstance() {
        Bundle args = new Bundle();
        UserSlideFragment fragment = new UserSlideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * UI界面的布局ID
     */
    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_base_list;
    }

    protected UserVideoList createDataList() {
        // Fetches the shared list from DataManager by a fixed id. The cast only holds if that id
        // maps to a UserVideoList, and createAdapter and the rest of this class cast dataList the
        // same way.
        return (UserVideoList)DataManager.getInstance().getList(999999988);
    }

    protected WallpaperAdapter createAdapter() {
        return new WallpaperAdapter(activity, (UserVideoList) dataList);
    }

    @Override
    protected boolean enableRefresh() {
        return false;
    }

    @Override
    protected boolean enableLoadMore() {
        return false;
    }

    @Override
    protected ListRequest createListRequest() {
        return null;
    }

    @Override
    protected void initView() {
        super.initView();
        // Three columns; the decoration gets 1dp for both of its spacing arguments.
        SafeGridLayoutManager layoutManager = new SafeGridLayoutManager(activity, 3);
        setLayoutManager(layoutManager);
        SpaceItemDecoration itemDecoration = new SpaceItemDecoration(
                DisplayUtils.dip2px(1.0F),
                DisplayUtils.dip2px(1.0F)
        );

        addItemDecoration(itemDecoration);

        // 如果没有数据，显示空提示
        View emptyView = View.inflate(activity, R.layout.fragment_user_slide, null);
        // Tapping the empty hint starts the record flow in RecordClickListener, which checks
        // recording permission first.
        emptyView.findViewById(R.id.empty_tv).setOnClickListener(new RecordClickListener());
        setEmptyView(emptyView);

        // 底部的清空按钮
        footerView = View.inflate(activity, R.layout.wallpaperdd_user_img_list_footerview, null);
        ((WallpaperAdapter) adapter).addFooterView(footerView);
        // The footer is added to the adapter once here; afterwards updateFooterVisibility only
        // toggles its visibility rather than adding or removing it.
        Button btn = (Button) footerView.findViewById(R.id.clear_user_list_button);
        btn.setText("清空全部视频");
        btn.setOnClickListener(new ClearAllClickListener());

        ((WallpaperAdapter) adapter).setOnItemRemoveListener(new ItemDeleteListener());

        // Registered on the app-context LocalBroadcastManager, so onDestroyView can use the same
        // instance to unregister it; the four actions match the branches in
        // EncodeProgressReceiver.
        receiver = new EncodeProgressReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_encode_progress");
        intentFilter.addAction("action_encode_finish");
        intentFilter.addAction("action_encode_error");
        intentFilter.addAction("action_encode_cancel");
        LocalBroadcastManager.getInstance(DisplayUtils.getAppContext())
                .registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        // The null check covers a view destroyed before initView ran and created the receiver.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(DisplayUtils.getAppContext()).unregisterReceiver(receiver);
        }

        super.onDestroyView();
    }

    @Override
    protected void onListLoaded() {
        // An empty list goes through onListUpdate with type 0, which refreshes the footer and also
        // hands the event to the base class; a non-empty list only refreshes the footer.
        if (((UserVideoList) dataList).getListSize() == 0) {
            // 如果没有数据，显示空提示
            onListUpdate((ListUpdateEvent) dataList, 0);
        } else {
            // 如果有数据，判断是否显示底部的按钮
            updateFooterVisibility();
        }
    }

    @Override
    protected void onListUpdate(ListUpdateEvent event, int updateType) {
        // Only update types 0 and 32 refresh the footer; every type is still passed on to the base
        // class afterwards.
        if (updateType == 0 ||
                updateType == 32) {
            updateFooterVisibility();
        }

        super.onListUpdate(event, updateType);
    }

    @Override
    protected void onShowChanged(boolean show) {
        super.onShowChanged(show);
    }

    /**
     * 更新底部的“清空全部视频”按钮的显示状态
     */
    private void updateFooterVisibility() {
        if (dataList != null && footerView != null) {
            // The footer needs more than one item: with 1 video it is hidden, with 2 it is shown.
            if (((UserVideoList) dataList).getListSize() > 1) {
                footerView.setVisibility(View.VISIBLE);
            } else {
                footerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
        // The base handler runs first, so it still sees a tap on the first item even when the
        // early return below skips opening it.
        super.onItemClick(view, viewHolder, position);

        // 第一项在录制中时不打开
        if (position == 0 && SlideRecordVideoService.isRecording()) {
            return;
        }

        // The same label is sent to both EventReporter and AnalyticsHelper before the activity
        // opens.
        EventReporter.report("我制作的视频");
        AnalyticsHelper.onEvent("我制作的视频");
        if (dataList != null) {
            WallpaperActivity.start(activity, ((UserVideoList) dataList).getItems(), position,
                    null, null, null, false);
        }
    }

    /**
     * 处理清空全部按钮
     */
    private class ClearAllClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            DialogBuilder builder = new DialogBuilder(activity);
            builder.setTitle("提示").
                    setMessage((CharSequence) "确认要删除所有视频吗？")
                    .setCheckBox("同时删除本地视频", false, null)
                    .setPositiveButton("确定", dialog -> {
                        // The checkbox state is handed to clearAll. Afterwards the whole adapter
                        // is redrawn, and onListUpdate with type 0 hides the footer once fewer
                        // than two items remain.
                        if (dataList != null) {
                            ((UserVideoList) dataList).clearAll(dialog.isChecked());
                        }
                        if (adapter != null) {
                            ((WallpaperAdapter) adapter).notifyDataSetChanged();
                        }
                        onListUpdate((ListUpdateEvent) dataList, 0);

                        dialog.dismiss();
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }
    }

    private class ItemDeleteListener implements WallpaperAdapter.OnItemRemoveListener {
        @Override
        public void onItemRemove(int pos) {
            // pos is the position given when removal was requested, and it is used as it stands
            // once the user confirms.
            DialogBuilder builder = new DialogBuilder(activity);
            builder.setTitle("提示").
                    setMessage((CharSequence) "确定要移除该视频吗？")
                    .setCheckBox("同时删除本地视频", false, null)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", dialog -> {
                        // If the adapter or list is gone by the time the user confirms, nothing is
                        // removed and dismiss is not called here.
                        if (adapter == null || dataList == null) {
                            return;
                        }

                        // 本地数据列表删除该视频数据
                        ((UserVideoList) dataList).removeItem(pos, dialog.isChecked());

                        // 删除视图中该视频
                        ((WallpaperAdapter) adapter).removeItem(pos);

                        onListUpdate((ListUpdateEvent) dataList, 0);
                        dialog.dismiss();
                    })
                    .show();
        }
    }

    private class EncodeProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast that arrives while the adapter or list is missing is ignored.
            if (intent == null || adapter == null || dataList == null) { return; }

            // Action names are compared case-insensitively. A progress broadcast only calls
            // updateRecordProgress, while the other three actions redraw the whole grid and call
            // onListUpdate with type 0 to refresh the footer.
            if ("action_encode_progress".equalsIgnoreCase(intent.getAction())) {
                ((WallpaperAdapter) adapter).updateRecordProgress();
            } else if ("action_encode_finish".equalsIgnoreCase(intent.getAction())) {
                ((WallpaperAdapter) adapter).notifyDataSetChanged();
                onListUpdate((ListUpdateEvent) dataList, 0);
            } else if ("action_encode_error".equalsIgnoreCase(intent.getAction())) {
                // A missing extra reads as 0 and falls to the unknown-error message. Codes -107 to
                // -102 show a generic failure with the code, so -104 shows 录制失败（-104）, while -101
                // reports that another video is being recorded.
                int error = intent.getIntExtra("key_encode_error_code", 0);
                switch (error) {
                    case -107:
                    case -106:
                    case -105:
                    case -104:
                    case -103:
                    case -102:
                        ToastUtils.show(String.format(Locale.getDefault(),
                                "录制失败（%d）", error));
                        break;
                    case -101:
                        ToastUtils.show("正在录制其他视频（" + error + "）");
                        break;
                    default:
                        ToastUtils.show("录制失败：未知错误");
                        break;
                }

                ((WallpaperAdapter) adapter).notifyDataSetChanged();
                onListUpdate((ListUpdateEvent) dataList, 0);
            } else if ("action_encode_cancel".equalsIgnoreCase(intent.getAction())) {
                ToastUtils.show("已取消录制");
                ((WallpaperAdapter) adapter).notifyDataSetChanged();
                onListUpdate((ListUpdateEvent) dataList, 0);
            }
        }
    }

    private class RecordClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (activity == null) { return; }

            // Nothing happens if permission is denied. When it is granted, a recording already in
            // progress only shows a toast; otherwise the current activity is finished and
            // SlideRecordActivity is started from it.
            RecordPermission.check(activity, new RecordPermission.PermissionCallback() {
                @Override
                public void onResult(boolean isGranted) {
                    if (!isGranted) { return; }
                    if (SlideRecordVideoService.isRecording()) {
                        ToastUtils.show("正在录制其它视频");
                    } else {
                        activity.finish();
                        SlideRecordActivity.start(activity);
                    }
                }
            });
        }
    }
}
