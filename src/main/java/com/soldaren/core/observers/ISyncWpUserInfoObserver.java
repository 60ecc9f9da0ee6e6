package com.soldaren.core.observers;

public interface ISyncWpUserInfoObserver extends IObserverBase {
    /**
     * The user info was taken over from the wallpaper app's login.
     */
    void onSyncWpUserInfo();
}
