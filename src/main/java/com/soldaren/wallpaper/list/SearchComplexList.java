/*
 * Runs one combined search request off the main thread and hands the parsed result to a single
 * callback on the main thread. getServiceData sets forceRetrieving and posts requestData to the
 * network executor. requestData then posts either notifyError, when the response is missing or
 * failed, or deliverResult with the parsed data. Both main-thread paths clear forceRetrieving, so
 * isForceRetrieving reports whether a request is still in flight. The callback is read only at
 * delivery time; if it is null, the result is dropped but the flag is still cleared.
 */
package com.soldaren.wallpaper.list;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.data.parser.SearchComplexParse;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.SearchComplexData;

import java.io.ByteArrayInputStream;

/**
 * 首次获取数据和刷新都调用新的服务器接口，获取综合搜索数据
 */

public class SearchComplexList {
    private static final String TAG = "WallpaperList";

    private String keyword = "";
    private String source = "";
    private String category = "";
    private String pageTitle;

    /**
     * Set on the calling thread and cleared on the main thread, so it stays true from
     * getServiceData until a result or an error has been delivered.
     */
    private boolean forceRetrieving = false; // 请求进行中

    /**
     * 获取服务器列表数据
     */
    public interface OnServiceDataCallback {
        /**
         * 成功获取搜索数据
         *
         * @param data 搜索数据
         */
        void success(SearchComplexData data);

        /**
         * 获取服务器搜索数据失败
         */
        void error();
    }

    private SearchComplexList.OnServiceDataCallback callback;

    public SearchComplexList(String keyword, String source, String category) {
        this.keyword = keyword;
        this.source = source;
        this.category = category;
    }

    private void requestData(boolean forceUpdate) {
        // The page argument is fixed at 0, so this class only ever fetches the first page;
        // forceUpdate is passed through to the data manager.
        ApiResponse response = AppDepend.Ins.provideDataManager().searchV2(keyword, 0, source, category, forceUpdate).execute();
        if (response == null || !response.isSucceed()) {
            AppExecutors.getInstance().mainThread().execute(this::notifyError);
            return;
        }

        // Runs on the network thread; the response body is cast to a byte array and decoded to
        // text for the parser.
        String content = IOUtils.convertStreamToString(new ByteArrayInputStream((byte[]) response.getData()));

        SearchComplexData searchComplexData = new SearchComplexParse().parse(content);

        // 切换到主线程去更新界面
        AppExecutors.getInstance().mainThread().execute(() -> deliverResult(searchComplexData, forceUpdate));
    }

    /**
     * A null parse result is reported through error(); the refresh toast is shown only for a
     * forced update that parsed.
     */
    private void deliverResult(SearchComplexData data, boolean forceUpdate) {
        if (callback != null) {
            if (data != null) {
                callback.success(data);

                if (forceUpdate) {
                    ToastUtils.showShort("刷新成功");
                }
            } else {
                callback.error();
            }
        }
        forceRetrieving = false;
    }

    private void notifyError() {
        if (callback != null) {
            callback.error();
        }
        forceRetrieving = false;
    }

    // 在网络线程中向服务器请求数据
    public void getServiceData(boolean forceUpdate) {
        forceRetrieving = true;
        AppExecutors.getInstance().networkIO().execute(() -> requestData(forceUpdate));
    }

    public boolean isForceRetrieving() {
        return forceRetrieving;
    }

    public void setServiceDataCallback(SearchComplexList.OnServiceDataCallback callback) {
        this.callback = callback;
    }
}
