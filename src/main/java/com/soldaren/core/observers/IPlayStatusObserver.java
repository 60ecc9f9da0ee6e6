package com.soldaren.core.observers;

public interface IPlayStatusObserver extends IObserverBase {
    void onSetPlay(String listId, int position);

    void onCancelPlay(String listId, int position);

    void onStatusChange(String listId, int position, int status);
}
