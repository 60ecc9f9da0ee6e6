/*
 * Stand-in for the Qihoo-360 block SDK: device facts the host app supplies to the SDK.
 */
package com.qihoo.blockdroid.sdk.i;

public interface IQHSDKInnerMethod {
    String getImei();

    String getRomVersion();

    int getAvailableCardCount();

    int getPhoneType(int slot);

    /** 1 when the number is in the contacts, 0 otherwise. */
    int isContact(String number);
}
