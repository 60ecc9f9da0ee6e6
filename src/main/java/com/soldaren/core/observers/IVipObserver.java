package com.soldaren.core.observers;

public interface IVipObserver extends IObserverBase {
    /**
     * The VIP or ring-back membership state of the user changed.
     */
    void onStateChange();
}
