package com.soldaren.core.observers;

public interface IUserCenterObserver extends IObserverBase {
    /**
     * @param result   login result or login type, as the notifier passes it
     * @param success  whether the login went through
     * @param msg      message to show, may be empty
     * @param extra    extra code (e.g. the cancel action), may be empty
     */
    void onLogin(int result, boolean success, String msg, String extra);

    void onLogout(int loginType);

    void onUserInfoUpdate(int loginType);
}
