// Stand-in for the Aliyun player SDK (not served here): player error codes the app compares with.
package com.aliyun.player.bean;

public enum ErrorCode {
    ERROR_DECODE_VIDEO
}
