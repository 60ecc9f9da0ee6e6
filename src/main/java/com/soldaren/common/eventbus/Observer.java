package com.soldaren.common.eventbus;

/**
 * 事件观察者，通过 EventManager.registerEvent 注册后在主线程接收事件
 */
public interface Observer {
    /**
     * @param observable the Observable of the event name the observer registered for
     * @param eventInfo  the event name and the bundle sent with it (may be null)
     */
    void update(Observable observable, EventInfo eventInfo);
}
