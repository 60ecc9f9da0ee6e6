package com.soldaren.core.observers;

public interface ISceneObserver extends IObserverBase {
    void onSwitchTo(int sceneIndex);
}
