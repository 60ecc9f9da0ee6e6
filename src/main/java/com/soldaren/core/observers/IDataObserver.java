package com.soldaren.core.observers;

import com.soldaren.base.bean.DDList;

public interface IDataObserver extends IObserverBase {
    /**
     * A ring list got new data (or failed to); what tells which.
     */
    void onDataUpdate(DDList list, int what);
}
