/*
 * Shows one auto-change wallpaper list, either videos or images as chosen by a boolean argument.
 * Users can open an item, remove it after confirmation, reorder items by long-press drag, and add
 * more from a local picker or from the home screen. loadData runs at the start of onCreateView: it
 * picks the list from WallpaperListManager and drops entries whose file no longer exists, and only
 * then are the grid and CurrentUseListAdapter built over wallpaperList.getData(). After a removal,
 * the end of a drag, or a picker result, the list's writeCache is called so the change is stored.
 * Event-bus subscriptions held between onCreateView and onDestroyView redraw the grid when add or
 * remove events for this list type arrive. refreshEmptyState switches between the empty prompt and
 * the grid.
 */
package com.soldaren.wallpaper.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.ui.view.recycler.GridItemDecoration;
import com.soldaren.common.ui.view.recycler.SafeGridLayoutManager;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.CurrentUseListAdapter;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.IAutoChangeList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.listeners.CommonMediaClickListener;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.local.LocalDataActivity;
import com.soldaren.wallpaper.ui.local.LocalDataOption;
import com.soldaren.wallpaper.ui.main.ImageHomeFragment;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.ui.main.VideoHomeFragment;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.common.ui.view.recycler.OnRecyclerItemClickListener;
import com.soldaren.wallpaper.view.dialog.SelectCurrentUseDialog;

import java.util.ArrayList;

/**
 * 类描述：当前使用列表
 */

public class UserCurrentUseFragment extends BaseFragment implements Observer {

    private static final String BUNDLE_KEY_IS_VIDEO_LIST = "bundle_key_is_video_list";
    /**
     * 选择本地数据的请求码
     */
    private static final int REQUEST_CODE_SELECT = 300;


    /*** 自动更换列表最多数量 -1 表示没有限制 */
    public static final int MAX_AUTO_CHANGE_LIVE_WALLPAPER_SIZE = -1;
    /*** 添加最后一条数据是否在列表最顶部 */
    public static final boolean IS_ADD_BUTTOM_FRONT = false;


    private RecyclerView recyclerView;
    private CurrentUseListAdapter adapter;
    private View emptyView;

    /** item拖拽排序 */
    private ItemTouchHelper touchHelper;

    private IAutoChangeList wallpaperList;
    /**
     * Set from the arguments in loadData. It stays false when the fragment has no arguments.
     */
    private boolean isVideoList;

    private SelectCurrentUseDialog selectDialog;

    /**
     * The flag goes into the arguments Bundle, which Android restores when it recreates the
     * fragment, so loadData can read it again later.
     */
    public static UserCurrentUseFragment newInstance(boolean isVideoList) {
        Bundle args = new Bundle();
        UserCurrentUseFragment fragment = new UserCurrentUseFragment();
        args.putBoolean(BUNDLE_KEY_IS_VIDEO_LIST, isVideoList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code, or a cancelled pick, leaves the list untouched.
        if (requestCode == REQUEST_CODE_SELECT && resultCode == Activity.RESULT_OK) {
            ArrayList selectDatas = data.getParcelableArrayListExtra("key_select_datas");
            if (selectDatas != null && adapter != null) {
                // The adapter's data is replaced with the full selection returned by the picker.
                // The picker was seeded with the current list through setSelectDatas.
                adapter.setData(selectDatas);
                refreshEmptyState();
                //延迟500毫秒再保存缓存数据
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        wallpaperList.writeCache();
                    }
                }, 500);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // loadData must run before anything below: the column count, the scroll target, the
        // empty-state texts and the adapter all depend on isVideoList and wallpaperList.
        loadData();
        View rootView = inflater.inflate(R.layout.wallpaperdd_fragment_current_use_list, container, false);
        recyclerView = rootView.findViewById(R.id.list_rv);
        initEmptyView(rootView);
        refreshEmptyState();
        // The grid uses 3 columns for videos and 2 for images.
        LinearLayoutManager layoutManager = new SafeGridLayoutManager(mActivity, (isVideoList) ? 3 : 2);
        // Scrolls to the last entry. For example, with 5 entries the target is position 4 at
        // offset 0.
        layoutManager.scrollToPositionWithOffset(wallpaperList.getData().size() - 1, 0);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridItemDecoration(CommonUtils.dip2px( 1), CommonUtils.dip2px(1)));

        adapter = new CurrentUseListAdapter(wallpaperList.getData(), isVideoList);
        adapter.setOnItemClickListener((adapter, view, position) -> {
            CommonUtils.closeSoftKeyboard(mActivity);
            // Passes the tapped position together with the whole list, so the click listener can
            // work across all the entries.
            new CommonMediaClickListener()
                    .setLogName("正在使用视频列表")
                    .onMediaClick(mActivity, position, wallpaperList.getData());
        });

        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            CommonUtils.closeSoftKeyboard(mActivity);
            // The delete icon asks for confirmation before removing. The add frame opens the
            // dialog that offers home or local.
            switch (view.getId()) {
                case R.id.delete_iv: {
                    confirmRemove(position);
                }
                break;
                case R.id.pic_add_fl: {
                    showSelectDialog();
                }
                break;
            }
        });

        // Long-press drag is turned off here, so the touch listener below can choose which
        // positions are allowed to drag.
        ItemDragAndSwipeCallback callback = new ItemDragAndSwipeCallback(adapter) {
            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }
        };

        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(recyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                if (touchHelper != null && adapter != null) {
                    // The last adapter position is never dragged. For example, with getItemCount()
                    // equal to 6 the excluded index is 5, and a long press there does nothing.
                    int addIndex = adapter.getItemCount() - 1;
                    boolean addViewCondition = IS_ADD_BUTTOM_FRONT ?
                            vh.getLayoutPosition() != addIndex : vh.getLayoutPosition() != addIndex;
                    if (addViewCondition) {
                        touchHelper.startDrag(vh);
                    }
                }
            }
        });

        // Stores the new order once a drag ends, so it outlasts this screen.
        adapter.setOnItemDragListener(new CurrentUseListAdapter.OnItemDragListener() {
            @Override
            public void onItemDragEnd() {
                if (wallpaperList != null) {
                    wallpaperList.writeCache();
                }
            }
        });

        // The event names depend on the list type. Registration happens after the adapter exists,
        // so update always finds it, and onDestroyView removes the same pair.
        if (isVideoList) {
            EventManager.getInstance().registerEvent("event_autochangelivewallpaperlist_adddata", this);
            EventManager.getInstance().registerEvent("event_autochangelivewallpaperlist_removedata", this);
        } else {
            EventManager.getInstance().registerEvent("event_autochange_image_list_adddata", this);
            EventManager.getInstance().registerEvent("event_autochange_image_list_removedata", this);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isVideoList) {
            EventManager.getInstance().unregisterEvent("event_autochangelivewallpaperlist_adddata", this);
            EventManager.getInstance().unregisterEvent("event_autochangelivewallpaperlist_removedata", this);
        } else {
            EventManager.getInstance().unregisterEvent("event_autochange_image_list_adddata", this);
            EventManager.getInstance().unregisterEvent("event_autochange_image_list_removedata", this);
        }
    }

    @Override
    public void update(Observable observable, EventInfo eventInfo) {
        switch (eventInfo.getEventName()) {
        case "event_autochangelivewallpaperlist_adddata":
        case "event_autochange_image_list_adddata":
        {
            if (wallpaperList != null && adapter != null) {
                adapter.notifyDataSetChanged();
                refreshEmptyState();
            }
            break;
        }

        case "event_autochangelivewallpaperlist_removedata":
        case "event_autochange_image_list_removedata":
        {
            // The adapter is null before onCreateView has finished, and in that case there is
            // nothing to redraw.
            if (adapter == null) {
                return;
            }
            adapter.notifyDataSetChanged();
            refreshEmptyState();
        }
            break;
        }
    }

    /**
     * Relies on loadData having already set isVideoList, which chooses between the video and image
     * texts.
     */
    private void initEmptyView(View rootView) {
        emptyView = rootView.findViewById(R.id.empty_content_rl);
        TextView textView = (TextView) emptyView.findViewById(R.id.empty_prompt_tv);
        textView.setText(isVideoList ? "您还没有当前使用视频，快去挑选吧~" : "您还没有当前使用图片，快去挑选吧~");
        emptyView.findViewById(R.id.go_home_btn).setOnClickListener(v -> goHome());
        TextView goLocalBtn = (TextView) emptyView.findViewById(R.id.go_local_btn);
        goLocalBtn.setText(isVideoList ? "选择本地视频" : "选择本地图片");
        goLocalBtn.setOnClickListener(v -> openLocalPicker());
    }

    private void openLocalPicker() {
        // Stops when the fragment has no activity or no view, so a click arriving after teardown
        // does nothing.
        if (mActivity == null || getView() == null) {
            return;
        }
        UmengEvent.logCurrentUseSelectMediaClick(isVideoList ? "video" : "image", "local");
        // 去本地图片或本地视频页面，去选择
        LocalDataOption dataOption = new LocalDataOption()
                .setPageType(LocalDataOption.EPageType.SELECT)
                .setDataType(isVideoList ? 254 : 253)
                .setSelectExclude(true)
                .setSelectMaxSize(MAX_AUTO_CHANGE_LIVE_WALLPAPER_SIZE)
                .setSelectDatas(wallpaperList.getData());

        // Launched from the fragment itself, so the result comes back to this fragment's
        // onActivityResult under REQUEST_CODE_SELECT.
        LocalDataActivity.startForResult(this, REQUEST_CODE_SELECT, dataOption);
    }

    /**
     * Exactly one of the empty prompt and the grid is visible afterwards. A null or empty list
     * shows the prompt, and the method does nothing before the views exist.
     */
    private void refreshEmptyState() {
        if (recyclerView == null || emptyView == null) {
            return;
        }
        if (wallpaperList != null && wallpaperList.getData().size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void showSelectDialog() {
        if (mActivity == null || getView() == null) {
            return;
        }

        // Any earlier dialog is dismissed and dropped first, so at most one select dialog is
        // showing at a time.
        if (selectDialog != null) {
            if (selectDialog.isShowing()) {
                selectDialog.dismiss();
            }
            selectDialog = null;
        }

        selectDialog = new SelectCurrentUseDialog.Builder(mActivity)
                .setIsVideoList(isVideoList)
                .setOnInstallListener(new SelectCurrentUseDialog.OnSelectListener() {
                    @Override
                    public void onGoHome(SelectCurrentUseDialog dialog) {
                        goHome();
                    }

                    @Override
                    public void onGoLocal(SelectCurrentUseDialog dialog) {
                        openLocalPicker();
                    }
                })
                .create();
        selectDialog.show();
    }

    /**
     * 从wallpaperList 中获取设定的列表数据，用于显示。
     * 通过检查文件路径，找出不存在的media数据，使用当前使用列表自动更新。
     */
    private void loadData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            isVideoList = arguments.getBoolean(BUNDLE_KEY_IS_VIDEO_LIST);
        }
        // Video and image lists come from different list ids in WallpaperListManager.
        int listType = (isVideoList) ? WallpaperListManager.LID_AUTO_CHANGE_LIVE_WALLPAPER_LIST : WallpaperListManager.LID_AUTO_CHANGE_IMAGE_LIST;
        wallpaperList = (IAutoChangeList) WallpaperListManager.getInstance().getWallpaperList(listType);
        ArrayList<BaseData> originData = wallpaperList.getData();
        ArrayList<BaseData> validData = new ArrayList<>();
        for (int i = 0; i < originData.size(); i++) {
            BaseData data = originData.get(i);
            String path = null;
            // Image entries are checked by localPath and video entries by path. Any other type
            // keeps a null path.
            if (data instanceof WallpaperData) {
                path = ((WallpaperData) data).localPath;
            } else if (data instanceof VideoData) {
                path = ((VideoData) data).path;
            }
            if (FileUtils.fileExists(path)) {
                validData.add(data);
            }
        }
        // coverData is called only when at least one entry was dropped. For example, 4 entries
        // with 1 missing file cover the list with the 3 that remain.
        if (validData.size() != originData.size()) {
            wallpaperList.coverData(validData);
        }
    }

    private void goHome() {
        if (mActivity == null || getView() == null) {
            return;
        }
        // The click is logged before the MainActivity check, so it is recorded even when nothing
        // else happens.
        UmengEvent.logCurrentUseSelectMediaClick(isVideoList ? "video" : "image", "home");
        MainActivity mainActivity = MainActivity.getInstance();
        // Without a live MainActivity instance the method returns without starting anything.
        if (mainActivity == null) {
            return;
        }
        MainActivity.start(mActivity, null);
        // The bottom tab is 1 for video and 2 for image. The home fragment returned for that tab
        // is then moved to tab 30000 for video or 20000 for image.
        int positoin = (isVideoList) ? 1 : 2;
        Fragment fragment = mainActivity.changeBottom(positoin);
        if (fragment == null) {
            return;
        }
        if (fragment instanceof VideoHomeFragment) {
            VideoHomeFragment videoHomeFragment = (VideoHomeFragment) fragment;
            videoHomeFragment.changeTab(30000);
        } else if (fragment instanceof ImageHomeFragment) {
            ImageHomeFragment imageHomeFragment = (ImageHomeFragment) fragment;
            imageHomeFragment.changeTab(20000);
        }
    }

    /**
     * 确定 移除
     */
    private void confirmRemove(final int position) {
        // The position is captured when the delete icon is tapped. Only the left "确定" button acts:
        // it removes the entry, updates the empty state, stores the list and then closes the
        // dialog. The right "取消" button has no listener.
        new DDAlertDialog.Builder(mActivity)
                .setTitle("提示")
                .setMessage("确定要移除该" + (isVideoList ? "视频" : "图片") + "吗？")
                .setRightButton("取消", null)
                .setLeftButton("确定", dialog -> {
                    if (adapter == null) {
                        return;
                    }
                    adapter.removeData(position);
                    refreshEmptyState();
                    wallpaperList.writeCache();
                    dialog.dismiss();
                })
                .show();
    }
}
