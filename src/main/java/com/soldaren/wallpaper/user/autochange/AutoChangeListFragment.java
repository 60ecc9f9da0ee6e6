/*
 * Shows either the auto-change video list or the image list as a three-column grid, chosen by a
 * boolean fragment argument. Users can add items through the home screen or a local-file picker,
 * remove one item through a long-press popup, or delete many in edit mode. onCreateView removes
 * entries whose files are gone, builds the adapter from wallpaperList.getData(), wires
 * multi-select and registers for the list's add/remove events; onDestroyView undoes the
 * registration and clears every view-bound field. Picker results arrive in onActivityResult, which
 * feeds the adapter, saves the cache and, when the list grew, sets its last item as the wallpaper.
 */
package com.soldaren.wallpaper.user.autochange;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.ui.view.recycler.FixGridLayoutManager;
import com.soldaren.common.ui.view.recycler.GridItemDecoration;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.IAutoChangeList;
import com.soldaren.wallpaper.list.WallpaperList;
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
import com.soldaren.wallpaper.user.mulitselect.MultiSelectManage;
import com.soldaren.wallpaper.user.mulitselect.MultiSelectView;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.video.wallpaper.SetWallpaperController;
import com.soldaren.wallpaper.view.dialog.SelectCurrentUseDialog;
import com.soldaren.wallpaper.view.popup.BottomPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements Observer so that update() can refresh the grid when the shared auto-change list is
 * changed elsewhere.
 */
@SuppressLint("NotifyDataSetChanged")
public class AutoChangeListFragment extends BaseFragment implements Observer {
    /**
     * Passed to LocalDataOption.setSelectMaxSize each time the local picker is opened.
     */
    public static final int MAX_AUTO_CHANGE_LIVE_WALLPAPER_SIZE = -1;
    public static final boolean IS_ADD_BUTTON_FRONT = false;
    /**
     * Matched in onActivityResult to tell the picker's result apart from other results this
     * fragment receives.
     */
    private static final int REQUEST_CODE_LOCAL_DATA = 300;
    /**
     * Read by loadWallpaperList; when arguments are missing, isVideoList stays false and the image
     * list is used.
     */
    private static final String KEY_IS_VIDEO_LIST = "bundle_key_is_video_list";

    private RecyclerView recyclerView;
    private View emptyView;
    private AutoChangeListAdapter adapter;
    /**
     * Chosen in loadWallpaperList according to isVideoList and set back to null in onDestroyView,
     * so later callbacks check it for null.
     */
    private IAutoChangeList wallpaperList;
    private boolean isVideoList;
    private SelectCurrentUseDialog selectDialog;
    private MultiSelectManage multiSelectManage;
    private MultiSelectView multiSelectView;
    private OnEditModeChangeListener editModeChangeListener;
    /**
     * List size taken just before the picker opens, so onActivityResult can tell whether the user
     * appended anything.
     */
    private int originalSize;

    /**
     * Created lazily inside the delayed task in onActivityResult; onResume forwards to it and
     * onDestroyView destroys it.
     */
    private SetWallpaperController wallpaperController;

    /**
     * Stores the flag in the arguments Bundle rather than a field, so Android restores it when it
     * recreates the fragment.
     */
    public static AutoChangeListFragment newInstance(boolean isVideoList) {
        AutoChangeListFragment fragment = new AutoChangeListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_IS_VIDEO_LIST, isVideoList);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void showSelectDialog() {
        // Runs from dialog callbacks, so it bails out once the fragment has no activity or view.
        if (mActivity == null || getView() == null) {
            return;
        }

        // Dismisses and drops any earlier dialog so that at most one selection dialog is open.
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
                        goToHome();
                    }

                    @Override
                    public void onGoLocal(SelectCurrentUseDialog dialog) {
                        goToLocalSelect();
                    }
                })
                .create();
        if (selectDialog != null) {
            selectDialog.show();
        }
    }

    /**
     * The left button confirms and hands the dialog to removeItem, which dismisses it after
     * removing; the right button has no listener and only closes.
     */
    private void showDeleteConfirmDialog(int position) {
        String type = isVideoList ? "视频" : "图片";
        new DDAlertDialog.Builder(mActivity)
                .setTitle("提示")
                .setMessage("确定要移除该" + type + "吗？")
                .setRightButton("取消", null)
                .setLeftButton("确定", dialog -> removeItem(position, dialog))
                .show();

    }

    /**
     * Besides choosing the list, removes entries whose media file no longer exists. Example: 5
     * stored items, 2 files deleted, gives newData of 3, which replaces the stored data.
     */
    private void loadWallpaperList() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            isVideoList = arguments.getBoolean(KEY_IS_VIDEO_LIST);
        }
        int listId = isVideoList ? WallpaperListManager.LID_AUTO_CHANGE_LIVE_WALLPAPER_LIST : WallpaperListManager.LID_AUTO_CHANGE_IMAGE_LIST;
        wallpaperList = (IAutoChangeList) WallpaperListManager.getInstance().getWallpaperList(listId);
        ArrayList<BaseData> data = wallpaperList.getData();
        ArrayList<BaseData> newData = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            BaseData baseData = data.get(i);
            String path = null;
            // Image items keep their file in localPath and video items in path; any other type
            // leaves path null, and keeping it then depends on FileUtils.fileExists(null).
            if (baseData instanceof WallpaperData) {
                WallpaperData wallpaperData = (WallpaperData) baseData;
                path = wallpaperData.localPath;
            } else if (baseData instanceof VideoData) {
                VideoData videoData = (VideoData) baseData;
                path = videoData.path;
            }
            if (FileUtils.fileExists(path)) {
                newData.add(baseData);
            }
        }
        // Rewrites the list only when something was dropped, so an unchanged list is not written
        // again.
        if (newData.size() != data.size()) {
            wallpaperList.coverData(newData);
        }
    }

    /**
     * Needs isVideoList already loaded, because both texts switch between the video and image
     * wording.
     */
    private void initEmptyView(View rootView) {
        emptyView = rootView.findViewById(R.id.empty_content_rl);
        TextView tipsView = emptyView.findViewById(R.id.empty_prompt_tv);
        tipsView.setText(String.format(Locale.getDefault(), "您还没有当前使用%1$s，快去挑选吧~", isVideoList ? "视频" : "图片"));

        View goHomeBtn = emptyView.findViewById(R.id.go_home_btn);
        goHomeBtn.setOnClickListener(this::onGoHomeClick);
        TextView goLocalBtn = emptyView.findViewById(R.id.go_local_btn);
        String tag = isVideoList ? "视频" : "图片";
        goLocalBtn.setText(String.format(Locale.getDefault(), "选择本地%1$s", tag));
        goLocalBtn.setOnClickListener(this::onGoLocalClick);
    }

    /**
     * The adapter asks multiSelectManage on every bind, so before the manager exists, or when the
     * list is not a WallpaperList, rows render as not in edit mode and not selected.
     */
    private void initMultiSelect(View rootView) {
        adapter.setEditSelectListener(new AutoChangeListAdapter.EditSelectListener() {
            @Override
            public boolean isEditMode() {
                return multiSelectManage != null && multiSelectManage.isEditMode();
            }

            @Override
            public boolean isSelected(int dataid) {
                return multiSelectManage != null && multiSelectManage.isSelected(dataid);
            }
        });
        // The manager is created only for WallpaperList instances; otherwise multiSelectManage
        // stays null and every edit-mode check in this class is false.
        if (wallpaperList instanceof WallpaperList) {
            multiSelectManage = new MultiSelectManage((WallpaperList) wallpaperList);
            multiSelectManage.setOnEditListener(new MultiSelectManage.OnEditListener() {
                @Override
                public void onEditMode(boolean isEdit) {
                    // Entering or leaving edit mode shows or hides the batch bar, redraws
                    // selection marks and tells the host through editModeChangeListener.
                    if (multiSelectView != null) {
                        multiSelectView.setVisibility(isEdit ? View.VISIBLE : View.GONE);
                    }
                    if (adapter != null) {
                        adapter.notifySelectStatus();
                    }
                    if (editModeChangeListener != null) {
                        editModeChangeListener.onEditModeChange(isEdit);
                    }
                }

                @Override
                public void onSelectUpdate(boolean isSelect, int pos, int dataid) {
                    if (multiSelectView != null) {
                        multiSelectView.updateView(isSelect, pos, dataid);
                    }
                    if (adapter != null) {
                        adapter.notifySelectStatus();
                    }
                }
            });
        }
        multiSelectView = rootView.findViewById(R.id.batch_select_view);
        multiSelectView.setCallBack(new MultiSelectView.BatchSelectCallBack() {
            @Override
            public void onDeleteClick() {

                // The confirmation text changes when every item is selected, matching
                // deleteSelectedItems, which then calls removeAll.
                new DDAlertDialog.Builder(mActivity)
                        .setTitle("提示")
                        .setMessage(multiSelectManage.isAllSelect() ? "确定要全部删除吗？" : "确定要删除吗？")
                        .setLeftButton("确定", dialog -> {
                            deleteSelectedItems();
                            dialog.dismiss();
                        })
                        .setRightButton("取消", null)
                        .show();
            }

            @Override
            public void onSelectClick() {
                if (multiSelectManage != null) {
                    multiSelectManage.switchAllSelect();
                }
            }
        });
    }

    /**
     * The adapter removes the row first, then the empty view is updated and writeCache saves the
     * removal, and only then is the confirm dialog closed.
     */
    private void removeItem(int position, DDAlertDialog dialog) {
        if (adapter == null) {
            return;
        }
        adapter.removeData(position);
        updateEmptyViewVisibility();
        wallpaperList.writeCache();
        dialog.dismiss();
    }

    /**
     * Opens the confirm dialog before closing the popup, and does nothing if the activity is
     * already destroyed.
     */
    private void deleteItem(int position, BottomPopupWindow contentPopUp, View view) {
        if (ActivityUtils.isDestroy(mActivity)) {
            return;
        }
        showDeleteConfirmDialog(position);
        contentPopUp.dismiss();
    }

    /**
     * In edit mode a tap toggles selection by the item's data id rather than its position; errors
     * such as an out-of-range index are printed and ignored. Outside edit mode it closes the
     * keyboard and opens the media viewer on the whole list.
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (multiSelectManage != null && multiSelectManage.isEditMode()) {
            try {
                List<BaseData> data = (List<BaseData>) wallpaperList.getData();
                multiSelectManage.itemSelect(data.get(position).getDataid());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        CommonUtils.closeSoftKeyboard(mActivity);
        new CommonMediaClickListener().setLogName("正在使用视频列表").onMediaClick(mActivity, position, wallpaperList.getData());
    }

    /**
     * Long-press settings are blocked during edit mode so the popup cannot act on rows that are
     * being multi-selected.
     */
    private void showItemSettings(int position) {
        if (multiSelectManage != null && multiSelectManage.isEditMode()) {
            return;
        }
        View contentView = View.inflate(mActivity, R.layout.wallpaperdd_auto_change_settings_dialog, null);
        BottomPopupWindow contentPopUp = new BottomPopupWindow.Builder(mActivity)
                .setContentView(contentView)
                .build();
        TextView deleteTv = contentView.findViewById(R.id.delete_tv);
        deleteTv.setOnClickListener(view -> deleteItem(position, contentPopUp, view));
        View cancelTv = contentView.findViewById(R.id.cancel_tv);
        cancelTv.setOnClickListener(view -> contentPopUp.dismiss());
        contentPopUp.show();
    }

    /**
     * Child clicks matter only for the add tile (pic_add_fl), which opens the home-or-local choice
     * dialog.
     */
    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (multiSelectManage != null && multiSelectManage.isEditMode()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.pic_add_fl) {
            showSelectDialog();
        }
    }

    /**
     * Returns true only when it actually left edit mode, so a caller can tell whether the call
     * consumed the action.
     */
    public boolean exitEditMode() {
        boolean handle = false;
        if (multiSelectManage != null && multiSelectManage.isEditMode()) {
            multiSelectManage.exitEditMode();
            handle = true;
        }
        return handle;
    }

    /**
     * Uses removeAll when everything is selected, otherwise removes the selected ids. It then
     * refreshes the adapter, leaves edit mode and updates the empty view, in that order.
     */
    private void deleteSelectedItems() {
        if (multiSelectManage != null) {
            if (wallpaperList != null) {
                if (multiSelectManage.isAllSelect()) {
                    wallpaperList.removeAll();
                } else {
                    wallpaperList.remove(multiSelectManage.getSelectedList());
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            multiSelectManage.exitEditMode();
            updateEmptyViewVisibility();
        }
    }

    /**
     * Works only when a MainActivity instance already exists: it brings MainActivity forward,
     * switches its bottom tab according to isVideoList, then switches the tab of whichever home
     * fragment is returned.
     */
    private void goToHome() {
        if (mActivity == null || getView() == null) {
            return;
        }
        UmengEvent.logCurrentUseSelectMediaClick(isVideoList ? "video" : "image", "home");
        // 进入首页
        MainActivity mainActivity = MainActivity.getInstance();
        if (mainActivity != null) {
            MainActivity.start(mActivity, null);
            Fragment homeFragment = mainActivity.changeBottom(isVideoList ? 1 : 2);
            if (homeFragment instanceof VideoHomeFragment) {
                VideoHomeFragment fragment = (VideoHomeFragment) homeFragment;
                fragment.changeTab(30000);
            } else if (homeFragment instanceof ImageHomeFragment) {
                ImageHomeFragment fragment = (ImageHomeFragment) homeFragment;
                fragment.changeTab(20000);
            }
        }
    }

    /**
     * Records originalSize before launching, and passes the current data as the preselected set
     * together with the exclude flag.
     */
    private void goToLocalSelect() {
        if (mActivity == null || getView() == null) {
            return;
        }
        originalSize = wallpaperList != null ? wallpaperList.size() : 0;
        UmengEvent.logCurrentUseSelectMediaClick(isVideoList ? "video" : "image", "local");
        LocalDataActivity.startForResult(this,
                REQUEST_CODE_LOCAL_DATA,
                new LocalDataOption().setPageType(LocalDataOption.EPageType.SELECT)
                        .setDataType(isVideoList ? 254 : 253)
                        .setSelectExclude(true)
                        .setSelectMaxSize(MAX_AUTO_CHANGE_LIVE_WALLPAPER_SIZE)
                        .setSelectDatas(wallpaperList.getData()));
    }

    /**
     * Reads the picked items from "key_select_datas", hands them to the adapter and updates the
     * empty view. The cache write and the wallpaper change then run 500 ms later on a new Handler.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LOCAL_DATA && resultCode == Activity.RESULT_OK) {
            ArrayList datas = data.getParcelableArrayListExtra("key_select_datas");
            if (datas == null) {
                return;
            }
            if (adapter != null) {
                adapter.setData(datas);
                updateEmptyViewVisibility();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (wallpaperList != null) {
                            wallpaperList.writeCache();
                        }
                        // Only growth triggers a wallpaper change. Example: originalSize 4, after
                        // the pick size 6 > 4, so the item at index 5 is applied; removing items
                        // or picking none keeps the current wallpaper.
                        if (wallpaperList != null && wallpaperList.size() > originalSize) {
                            BaseData baseData = wallpaperList.get(wallpaperList.size() - 1);
                            if (baseData != null) {
                                if (wallpaperController == null) {
                                    wallpaperController = new SetWallpaperController(mActivity);
                                }
                                wallpaperController.changeVideo(baseData);
                                wallpaperController.setWallpaper(mActivity, baseData);
                            }
                        }
                    }
                }, 500);
            }
        }
    }

    /**
     * Shows the empty view when the list is null or has no data; it returns early before
     * onCreateView has found both views.
     */
    private void updateEmptyViewVisibility() {
        if (recyclerView == null || emptyView == null) {
            return;
        }
        if (wallpaperList == null || wallpaperList.getData().size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void onGoHomeClick(View view) {
        goToHome();
    }

    private void onGoLocalClick(View view) {
        goToLocalSelect();
    }

    /**
     * loadWallpaperList has to run first because initEmptyView, the layout manager and the adapter
     * all read isVideoList or wallpaperList. initMultiSelect runs after the adapter exists because
     * it installs the adapter's edit listener.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        loadWallpaperList();
        View rootView = inflater.inflate(R.layout.wallpaperdd_fragment_current_use_list, container, false);

        recyclerView = rootView.findViewById(R.id.list_rv);
        initEmptyView(rootView);
        updateEmptyViewVisibility();

        FixGridLayoutManager layoutManager = new FixGridLayoutManager(mActivity, 3);
        // Scrolls to the last item so the most recently added entries are visible; with an empty
        // list the target is -1.
        layoutManager.scrollToPositionWithOffset(wallpaperList.getData().size() - 1, 0);

        // Item gaps of 6dp and 12dp padding on the left, right and bottom of the grid; the top is
        // left at 0.
        int space = (int) DensityUtils.dp2px(6.0F);
        int padding = (int) DensityUtils.dp2px(12.0F);
        recyclerView.setPadding(padding, 0, padding, padding);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridItemDecoration((float) space, (float) space));
        adapter = new AutoChangeListAdapter(wallpaperList.getData());
        adapter.setOnItemClickListener(this::onItemClick);
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                showItemSettings(position);
                return true;
            }
        });
        adapter.setOnItemChildClickListener(this::onItemChildClick);
        recyclerView.setAdapter(adapter);

        initMultiSelect(rootView);
        // Subscribes only to the event pair for this fragment's list type; onDestroyView
        // unregisters the same pair by reading isVideoList again.
        if (isVideoList) {
            EventManager.getInstance().registerEvent("event_autochangelivewallpaperlist_adddata", this);
            EventManager.getInstance().registerEvent("event_autochangelivewallpaperlist_removedata", this);
        } else {
            EventManager.getInstance().registerEvent("event_autochange_image_list_adddata", this);
            EventManager.getInstance().registerEvent("event_autochange_image_list_removedata", this);
        }
        return rootView;
    }

    /**
     * Unregisters before clearing fields, so update() cannot fire into a fragment with a released
     * adapter; adapter and controller are released and not just set to null.
     */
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
        recyclerView = null;
        emptyView = null;
        wallpaperList = null;
        selectDialog = null;
        multiSelectManage = null;
        multiSelectView = null;
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        if (wallpaperController != null) {
            wallpaperController.onDestroy();
            wallpaperController = null;
        }
    }

    /**
     * Edit mode is toggled only when the list has items, and the item count is passed to the
     * manager.
     */
    public void onEditBtnClick() {
        if (multiSelectManage != null && wallpaperList != null && !ListUtils.isEmpty(wallpaperList.getData())) {
            multiSelectManage.switchEditMode(wallpaperList.getData().size());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (wallpaperController != null) {
            wallpaperController.onResume();
        }
    }

    public void setOnEditModeChangeListener(OnEditModeChangeListener listener) {
        this.editModeChangeListener = listener;
    }

    /**
     * All four event names lead to the same refresh: redraw the grid and recompute the empty view.
     * Events that arrive after the adapter is released are ignored.
     */
    @Override
    public void update(Observable o, EventInfo arg) {
        switch (arg.getEventName()) {
            case "event_autochangelivewallpaperlist_adddata":
            case "event_autochangelivewallpaperlist_removedata":
            case "event_autochange_image_list_adddata":
            case "event_autochange_image_list_removedata":
                if (adapter == null) {
                    return;
                }
                adapter.notifyDataSetChanged();
                updateEmptyViewVisibility();
                break;
            default:
                break;
        }
    }

    /**
     * Implemented by the host to learn when this fragment enters or leaves edit mode; the call
     * comes from the manager's onEditMode callback.
     */
    public interface OnEditModeChangeListener {

        void onEditModeChange(boolean isEdit);
    }
}
