package com.soldaren.core.observers;

public interface IBannerAdObserver extends IObserverBase {
    void onDataUpdate();
}
