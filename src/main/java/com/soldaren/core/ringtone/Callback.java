package com.soldaren.core.ringtone;

/**
 * Result of a RingtoneTask, on the main thread.
 */
public interface Callback {
    /**
     * @param simId    the SIM the ring was set for (RingtoneClient.SIM_*)
     * @param ringType what was set (RingtoneManager.TYPE_*, 8 for contacts)
     */
    void onComplete(int simId, int ringType);

    void onError();
}
