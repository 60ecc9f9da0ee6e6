package com.soldaren.core.observers;

import com.soldaren.base.bean.MakeRingData;

public interface IRingUploadObserver extends IObserverBase {
    void onUploadStart(MakeRingData ringData);

    void onUploadProcess(MakeRingData ringData, int percent);

    void onUploadComplete(MakeRingData ringData);

    void onUploadFail(MakeRingData ringData);
}
