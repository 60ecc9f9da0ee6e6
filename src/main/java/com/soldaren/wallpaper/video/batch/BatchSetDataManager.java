/*
 * Tracks one batch-selection session: which of three modes is active and which items are picked,
 * keyed by data id and capped at 20. addOrRemove toggles one item. It refuses a new item when the
 * cap is reached or when the item is original and not yet unlocked in OriginManager, and otherwise
 * tells listeners the new count. Changing the mode through setBatchSetType, batchSetClick, reset
 * or destroy tells listeners whether the bottom view should show (true for any mode other than
 * NONE) and what the count is. The listener methods are synchronized and drop null entries as they
 * walk the list.
 */
package com.soldaren.wallpaper.video.batch;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.manager.OriginManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 批量设置选择器
 */
public class BatchSetDataManager {
    /**
     * NONE is the starting value and the value reset and destroy restore; any other mode makes
     * listeners show the bottom view.
     */
    public static final int Batch_SET_TYPE_NONE = 100; // 不是批量设置
    public static final int Batch_SET_TYPE_IMAGE = 101;// 图片
    public static final int Batch_SET_TYPE_VIDEO = 102;// 视频

    @IntDef({
            Batch_SET_TYPE_NONE,
            Batch_SET_TYPE_IMAGE,
            Batch_SET_TYPE_VIDEO,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface BatchSetType {
    }

    private int batchSetType = Batch_SET_TYPE_NONE;
    /**
     * With 20 items already selected, adding a 21st only shows a toast. Removing an item still
     * works, because the removal branch is checked before the cap.
     */
    private static final int maxSelectCount = 20;
    /**
     * Keyed by getDataid(), so two objects with the same id count as one selection, and toggling
     * either of them removes it.
     */
    private final HashMap<Integer, BaseData> selectedData = new HashMap<>();
    private final List<OnBatchSetListener> listeners = new ArrayList<>();

    /**
     * Adds a listener once, compared by identity; null entries met during the scan are removed.
     */
    public synchronized void addBatchSetListener(@NonNull OnBatchSetListener listener) {
        for (Iterator<OnBatchSetListener> it = listeners.iterator(); it.hasNext(); ) {
            OnBatchSetListener item = it.next();
            if (item != null) {
                if (item == listener) {
                    return;
                }
            } else {
                it.remove();
            }
        }
        listeners.add(listener);
    }

    public void addOrRemove(BaseData data) {
        if (data == null) return;
        // An item that is already selected is removed with no cap or unlock check.
        if (selectedData.containsKey(data.getDataid())) {
            selectedData.remove(data.getDataid());
            notifyBatchSizeChange();
        } else {
            if (selectedData.size() >= maxSelectCount) {
                ToastUtils.showShort("最多选择" + maxSelectCount + "个");
                return;
            }
            // Only VideoData and WallpaperData carry the original flag; any other BaseData is
            // treated as not original and is accepted.
            boolean isOriginal = false;
            if (data instanceof VideoData) {
                VideoData wallpaperData = (VideoData) data;
                isOriginal = wallpaperData.original;
            } else if (data instanceof WallpaperData) {
                WallpaperData wallpaperData = (WallpaperData) data;
                isOriginal = wallpaperData.original;
            }
            if (isOriginal && !OriginManager.getInstance().isUnLocked(data.getDataid())) {
                ToastUtils.showShort("原创资源需要先解锁哦~");
                return;
            }
            selectedData.put(data.getDataid(), data);
            notifyBatchSizeChange();
        }
    }

    /**
     * The selection is always cleared first. Choosing the current mode again turns batch mode off:
     * IMAGE then IMAGE gives NONE, while IMAGE then VIDEO gives VIDEO. setBatchSetType then
     * reports a count of 0 to the listeners.
     */
    public void batchSetClick(int batchSetType) {
        clear();
        if (getBatchSetType() == batchSetType) {
            setBatchSetType(Batch_SET_TYPE_NONE);
        } else {
            setBatchSetType(batchSetType);
        }
    }

    /**
     * Empties the selection without notifying; reset and batchSetClick rely on setBatchSetType to
     * push the new count.
     */
    public void clear() {
        selectedData.clear();
    }

    public boolean contains(BaseData data) {
        return data != null && selectedData.containsKey(data.getDataid());
    }

    /**
     * Listeners are cleared before the mode is reset, so this last change reaches no listener.
     */
    public void destroy() {
        clear();
        listeners.clear();
        setBatchSetType(Batch_SET_TYPE_NONE);
    }

    /**
     * Returns a new list, so callers can change it without touching the selection; its order
     * follows the HashMap, not the order in which items were picked.
     */
    public List<BaseData> get() {
        return new ArrayList<>(selectedData.values());
    }

    @BatchSetType
    public int getBatchSetType() {
        return batchSetType;
    }

    public synchronized void notifyBatchSetChange(boolean isBatchSet) {
        // Walks backwards so that removing a null entry by index does not skip the next listener.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            OnBatchSetListener listener = listeners.get(i);
            if (listener == null) {
                listeners.remove(i);
            } else {
                listener.onBatchBottomViewVisible(isBatchSet);
                listener.onBatchSelectCountChange(size());
            }
        }
    }

    public synchronized void notifyBatchSizeChange() {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            OnBatchSetListener listener = listeners.get(i);
            if (listener == null) {
                listeners.remove(i);
            } else {
                listener.onBatchSelectCountChange(size());
            }
        }
    }

    public synchronized void removeBatchSetListener(OnBatchSetListener listener) {
        for (Iterator<OnBatchSetListener> it = listeners.iterator(); it.hasNext(); ) {
            OnBatchSetListener item = it.next();
            if (item != null) {
                if (item == listener) {
                    it.remove();
                }
            } else {
                it.remove();
            }
        }
    }

    public void reset() {
        clear();
        setBatchSetType(Batch_SET_TYPE_NONE);
    }

    public void setBatchSetType(@BatchSetType int batchSetType) {
        this.batchSetType = batchSetType;
        notifyBatchSetChange(batchSetType != Batch_SET_TYPE_NONE);
    }

    public int size() {
        return selectedData.size();
    }

    public interface OnBatchSetListener {
        void onBatchSelectCountChange(int count);

        void onBatchBottomViewVisible(boolean visible);
    }
}
