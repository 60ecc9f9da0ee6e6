/*
 * Stand-in for the Qihoo-360 block SDK: answer of an asynchronous upload (true when the server took it).
 */
package com.qihoo.blockdroid.sdk.i;

public interface ICommonCallback {
    void onResult(boolean success);
}
