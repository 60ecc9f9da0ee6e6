// Stand-in for Huawei HMS push (not served here): the error an HMS call fails with.
package com.huawei.hms.common;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
