package com.soldaren.core.observers;

public interface ITopListObserver extends IObserverBase {
    void onDataUpdate();
}
