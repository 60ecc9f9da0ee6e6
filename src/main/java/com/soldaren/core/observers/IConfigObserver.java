package com.soldaren.core.observers;

public interface IConfigObserver extends IObserverBase {
    /**
     * @param updated whether a new server config was loaded
     */
    void onConfigUpdateFinish(boolean updated);
}
