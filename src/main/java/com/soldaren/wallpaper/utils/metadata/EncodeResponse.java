package com.soldaren.wallpaper.utils.metadata;

/**
 * 写入结果
 */
public class EncodeResponse {
    private final boolean success;
    /**
     * 写入后的文件路径
     */
    public String outFilePath;
    /**
     * 失败原因
     */
    public String msg;

    private EncodeResponse(boolean success, String outFilePath, String msg) {
        this.success = success;
        this.outFilePath = outFilePath;
        this.msg = msg;
    }

    static EncodeResponse success(String outFilePath) {
        return new EncodeResponse(true, outFilePath, "");
    }

    static EncodeResponse fail(String msg) {
        return new EncodeResponse(false, null, msg);
    }

    public boolean isSuccess() {
        return success;
    }
}
