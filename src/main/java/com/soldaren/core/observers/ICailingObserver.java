package com.soldaren.core.observers;

import com.soldaren.util.CommonUtils;

public interface ICailingObserver extends IObserverBase {
    void onOrderCailing();

    void onDeleteCailing(CommonUtils.ServiceType serviceType);

    void onStatusChange(boolean open);
}
