package com.soldaren.core.observers;

public interface IAppObserver extends IObserverBase {
    /**
     * Called synchronously by App.exitApp before anything is torn down.
     */
    void IAppObserver_PrepareExitApp();
}
