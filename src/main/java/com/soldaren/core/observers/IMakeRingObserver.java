package com.soldaren.core.observers;

public interface IMakeRingObserver extends IObserverBase {
    /**
     * Asks the UI to show the user's own (made) rings.
     */
    void lookUserRing();
}
