package com.soldaren.core.observers;

import com.soldaren.base.bean.RingData;

public interface IRingChangeObserver extends IObserverBase {
    /**
     * @param ringType bit flags of what was set (phone, message, alarm, contact; 16 = ring-back tone)
     */
    void onRingtoneChanged(int ringType, RingData ringData);
}
