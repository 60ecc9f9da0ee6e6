package com.soldaren.core.observers;

public interface IListAreaObserver extends IObserverBase {
    void onAreaChanged(String area, String listId);
}
