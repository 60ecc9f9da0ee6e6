/*
 * Tracks whether batch edit mode is on and which data ids are selected from a WallpaperList, and
 * reports every change through OnEditListener. switchEditMode toggles the mode and takes the total
 * item count; switchAllSelect fills or empties the selection from the list; itemSelect toggles one
 * id; loadMoreData rebuilds a full selection after more items have loaded. After onDestroy the
 * selection list is null, so the selection methods return early or report nothing selected.
 */
package com.soldaren.wallpaper.user.mulitselect;

import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.model.BaseData;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量选择的管理类
 */
public class MultiSelectManage {

    private boolean editMode = false; // 是否处于编辑模式
    private boolean   allSelected = false; // 是否全选
    private List<Integer> selectedList = null; // 选中的列表

    /**
     * totalCount is set by switchEditMode and refreshed by loadMoreData while everything is
     * selected. itemSelect compares the selection size against it
     * to decide whether everything is selected.
     */
    private int totalCount = 0;
    private OnEditListener editListener;

    private WallpaperList wallpaperList;

    public MultiSelectManage(WallpaperList wallpaperList) {
        this.wallpaperList = wallpaperList;
        selectedList = new ArrayList<>();
    }

    // UI 刷新后需要调用此接口
    public void loadMoreData() {
        // 全选状态下加载更多后，需要将新加载的数据添加进来
        if (editMode && allSelected) {
            // 此时是全选
            if (selectedList == null || wallpaperList == null) {
                // Reached only in edit mode with everything selected.
                return;
            }

            // 先清空，再按当前列表重新添加
            selectedList.clear();

            // 刷新选中列表
            for (int i = 0; i < wallpaperList.getListSize(); i++) {
                // Null entries are skipped, so they are never selected or counted.
                BaseData wallpaperData = wallpaperList.getListData(i);
                if (wallpaperData != null) {
                    int id = wallpaperData.getDataid();
                    selectedList.add(id);
                }
            }
            // totalCount becomes the number of non-null items: with 20 selected and 10 more loaded
            // it becomes 30, so later itemSelect comparisons use the larger list.
            totalCount = selectedList.size();
        }
    }

    // 进入或退出编辑模式
    public void switchEditMode(int totalCount) {
        // The caller's count is stored before toggling, and it is used in both reports below.
        this.totalCount = totalCount;
        boolean nowEditMode = !editMode;
        editMode = nowEditMode;

        // 刷新 UI
        if (editListener != null) {
            editListener.onEditMode(nowEditMode);
        }

        if (nowEditMode) {
            if (editListener != null) {
                // On entering, the listener gets the current selection state; a previous exit has
                // already cleared it.
                editListener.onSelectUpdate(allSelected, this.totalCount, getSelectedCount());
            }
        } else {
            // Leaving edit mode always drops the selection and reports zero selected.
            allSelected = false;
            if (selectedList != null) {
                selectedList.clear();
            }
            // 刷新 UI
            if (editListener != null) {
                editListener.onSelectUpdate(false, this.totalCount, 0);
            }
        }
    }

    public void switchAllSelect() {
        if (selectedList == null || wallpaperList == null || !editMode) {
            return;
        }

        // Turning select-all on clears the list and refills it; turning it off leaves the list
        // empty.
        allSelected = !allSelected;
        selectedList.clear();

        if (allSelected) {
            // 刷新选中列表
            for (int i = 0; i < wallpaperList.getListSize(); i++) {
                BaseData wallpaperData = wallpaperList.getListData(i);
                if (wallpaperData != null) {
                    int id = wallpaperData.getDataid();
                    selectedList.add(id);
                }
            }
        }

        if (editListener != null) {
            editListener.onSelectUpdate(allSelected, totalCount, getSelectedCount());
        }
    }

    public void itemSelect(Integer item) {
        if (selectedList == null) {
            return;
        }

        if (selectedList.contains(item)) {
            // item is an Integer, so remove(Object) removes the value and not the element at that
            // index.
            selectedList.remove(item);
            allSelected = false;
            if (editListener != null) {
                editListener.onSelectUpdate(false, totalCount, selectedList.size());
            }
        } else {
            selectedList.add(item);
            // Adding the last missing id makes the selection complete: with totalCount 3, adding
            // the third id sets allSelected to true.
            allSelected = selectedList.size() == totalCount;
            if (editListener != null) {
                editListener.onSelectUpdate(allSelected, totalCount, selectedList.size());
            }
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    public boolean isSelected(Integer item) {
        if (selectedList == null) {
            return false;
        }
        return selectedList.contains(item);
    }

    public boolean isAllSelect() {
        return allSelected;
    }


    public interface OnEditListener {
        void onEditMode(boolean isEdit); // 编辑状态发生变化时触发
        void onSelectUpdate(boolean allSelect, int totalCount, int selectCount); // 选中项发生变化时触发
    }

    private int getSelectedCount() {
        if (selectedList != null) {
            return selectedList.size();
        }

        return 0;
    }

    /**
     * Returns the internal list itself, so any change the caller makes changes the selection.
     */
    public List<Integer> getSelectedList() {
        return selectedList;
    }

    /**
     * Unlike switchEditMode, this sends only onEditMode and no onSelectUpdate.
     */
    public void exitEditMode() {
        editMode = false;
        allSelected = false;
        if (selectedList != null) {
            selectedList.clear();
        }

        if (editListener != null) {
            editListener.onEditMode(false);
        }
    }

    public void setOnEditListener(OnEditListener editListener) {
        this.editListener = editListener;
    }

    public void onDestroy() {
        // Releasing the list and selection makes later switchAllSelect, itemSelect and
        // loadMoreData calls return early.
        editMode = false;
        allSelected = false;
        if (selectedList != null) {
            selectedList.clear();
            selectedList = null;
        }

        if (wallpaperList != null) {
            wallpaperList = null;
        }
    }
}
