package com.soldaren.core.observers;

import com.soldaren.base.bean.ListType;

public interface IListChangeBatchObserver extends IObserverBase {
    /**
     * The list asked for another batch ("change a batch") of rings.
     */
    void onChangeBatch(ListType.LIST_TYPE listType, String listId);
}
