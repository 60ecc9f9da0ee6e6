package com.soldaren.core.observers;

import com.soldaren.base.bean.RingCacheData;

/**
 * Progress of a ring download (util.DownloadManager).
 */
public interface IDownloadListener extends IObserverBase {
    void onDownloadStart(RingCacheData data);

    void onDownloadProgress(RingCacheData data);

    void onDownloadFinish(RingCacheData data);

    void onDownloadFailed(RingCacheData data, int errorCode);

    void onDownloadCancel(RingCacheData data);
}
