/*
 * Runs on its own thread, applies each filter in a filter list to one built-in drawable, and hands
 * each result bitmap with its filter type to a listener on the main thread, followed by a
 * completion call. run decodes the base image, builds the filter objects, sets the output size,
 * and blocks until BitmapGetFilters is done. Output frames are matched to filter types by the
 * order they arrive. cancel can release the running filter job from another thread.
 */
package com.soldaren.template.ui.aetemp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lansosdk.box.BitmapGetFilters;
import com.lansosdk.videoeditor.FilterLibrary;
import com.lansosdk.videoeditor.FilterList;
import com.soldaren.common.AppExecutors;
import com.soldaren.common.BaseApplication;
import com.soldaren.template.R;

import java.util.ArrayList;

public class FilterGenerateTask extends Thread {
    private static final String TAG = "FilterGenerateTask";
    private BitmapGetFilters bitmapFilters; // 生成滤镜的类
    private FilterList filterList;  // 滤镜全部清单，包括原始清单
    private int bmpWidth;   // 图片宽度
    private int bmpHeight;  // 图片高度

    private OnFilterGenerateListener listener;  // 滤镜生成监听

    /**
     * Reuses a non-empty list and otherwise loads the full list from WPFilterLibrary. It locks the
     * class object that setFilters also locks.
     */
    private FilterList getFilterList() {
        synchronized (FilterGenerateTask.class) {
            if (filterList != null && filterList.getSize() > 0) {
                return filterList;
            }
            filterList = WPFilterLibrary.getFilterList();
            return filterList;
        }
    }

    private void notifyOutFrame(FilterLibrary.FilterType filterType, Object outFrame) {
        if (listener != null) {
            listener.onOutFrame(filterType, (Bitmap) outFrame);
        }
    }

    private void notifyCompleted() {
        if (listener != null) {
            listener.onCompleted();
        }
    }

    private void handleOutFrame(int[] outFrameCount, BitmapGetFilters get, Object outFrame) {
        // The counter is advanced before the Bitmap check, so a frame that is not a bitmap still
        // uses up its filter type and later frames stay matched to theirs.
        FilterLibrary.FilterType filterType = filterList.filters.get(outFrameCount[0]);
        outFrameCount[0]++;
        if (!(outFrame instanceof Bitmap)) {
            return;
        }
        if (listener != null) {
            // Frames arrive on the filter job's thread; the listener is called on the main thread
            // through this post.
            AppExecutors.getInstance().mainThread().execute(() ->
                    notifyOutFrame(filterType, outFrame));
        }
    }

    private void handleCompleted(BitmapGetFilters get) {
        if (listener != null) {
            AppExecutors.getInstance().mainThread().execute(this::notifyCompleted);
        }
    }

    /**
     * 取消滤镜生成
     */
    public void cancel() {
        if (bitmapFilters != null) {
            bitmapFilters.release();
        }
    }

    @Override
    public void run() {
        super.run();
        BitmapFactory.Options options = new BitmapFactory.Options();

        Bitmap baseBitmap = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(),
                R.drawable.template_ae_temp_edit_filter_default, options);

        // A non-empty list given through setFilters is used as is; only otherwise is the library
        // list loaded.
        if (filterList == null || filterList.getSize() == 0) {
            // 初始化可支持的滤镜清单
            filterList = getFilterList();
        }
        ArrayList filters = new ArrayList<>();
        for (FilterLibrary.FilterType filterType:filterList.filters) {
            filters.add(filterList.getFilter(BaseApplication.getContext(), filterType));
        }
        bitmapFilters = new BitmapGetFilters(BaseApplication.getContext(), baseBitmap, filters);
        // An explicit size from setBmpSize wins. Otherwise, images over 230400 pixels are halved
        // on each side; for example, 720x720 (518400) becomes 360x360.
        if (bmpWidth > 0 && bmpHeight > 0) {
            bitmapFilters.setScaleWH(bmpWidth, bmpHeight);
        } else if (baseBitmap.getWidth()*baseBitmap.getHeight() > 230400){
            bitmapFilters.setScaleWH(baseBitmap.getWidth()/2, baseBitmap.getHeight()/2);
        }

        // A one-element array lets the frame lambda keep a running count across calls.
        int[] outFrameCount = new int[1];
        bitmapFilters.setDrawpadOutFrameListener((get, outFrame) -> handleOutFrame(outFrameCount, get, outFrame));
        bitmapFilters.setGetFiltersCompletedListener(this::handleCompleted);

        bitmapFilters.start();
        // Blocks this thread until every filter has been applied, so the thread lives as long as
        // the job.
        bitmapFilters.waitForFinish();
    }

    public void setOnFilterGenerateListener(OnFilterGenerateListener listener) {
        this.listener = listener;
    }

    public void setBmpSize(int width, int height) {
        bmpWidth = width;
        bmpHeight = height;
    }

    public void setFilters(FilterList filters) {
        synchronized (FilterGenerateTask.class) {
            filterList = filters;
        }
    }

    public interface OnFilterGenerateListener {
        void onOutFrame(FilterLibrary.FilterType filterType, Bitmap bitmap);

        void onCompleted();
    }
}
