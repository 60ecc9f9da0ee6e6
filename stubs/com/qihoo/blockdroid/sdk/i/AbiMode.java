/*
 * Stand-in for the Qihoo-360 block SDK (com.qihoo.blockdroid.sdk.i): the CPU families the SDK's
 * native parts were built for. QHSDKContext keeps the name of the one set.
 */
package com.qihoo.blockdroid.sdk.i;

public enum AbiMode {
    ARMEABI, ARMEABI_V7A, ARM64_V8A, X86
}
