// Stand-in for the GDT (Tencent ads) SDK (not served here): the error a request reports when it gets no ad.
package com.qq.e.comm.util;

public class AdError {
    /** Code for "no ad to show": the only outcome of a request here. */
    public static final int NO_AD = 5004;

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    /** The error for a request that got no ad. */
    public static AdError noAd() {
        return new AdError(NO_AD, "no ad");
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
