package com.soldaren.core.observers;

public interface ISearchHotWordObserver extends IObserverBase {
    void onDataUpdate();
}
