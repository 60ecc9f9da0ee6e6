package com.soldaren.wallpaper.utils.metadata;

/**
 * 读取结果
 */
public class DecodeResponse {
    private final boolean success;
    /**
     * 读取到的文本
     */
    public String text;
    /**
     * 失败原因
     */
    public String msg;

    private DecodeResponse(boolean success, String text, String msg) {
        this.success = success;
        this.text = text;
        this.msg = msg;
    }

    static DecodeResponse success(String text) {
        return new DecodeResponse(true, text, "");
    }

    static DecodeResponse fail(String msg) {
        return new DecodeResponse(false, null, msg);
    }

    public boolean isSuccess() {
        return success;
    }
}
