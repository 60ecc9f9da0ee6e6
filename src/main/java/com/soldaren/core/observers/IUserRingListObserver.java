package com.soldaren.core.observers;

import com.soldaren.base.bean.DDList;

public interface IUserRingListObserver extends IObserverBase {
    /**
     * @param result 0 on success
     * @param list   the list that was loaded, may be null
     * @param listId which user list ("collect_ring_list", ...)
     */
    void onLoadComplete(int result, DDList list, String listId);
}
