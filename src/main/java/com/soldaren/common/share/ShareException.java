/*
 * Carries an integer error code, such as the negative constants below, along with either a message
 * or a wrapped cause, for sharing failures.
 */
package com.soldaren.common.share;

public class ShareException extends Throwable {
    private int code;
    // 未知错误
    public static final int UNKNOW = -1;
    // SD卡未挂载
    public static final int SD_CARD_NOT_MOUNTED = -2;
    // 存储卡权限不足
    public static final int NO_STORAGE_PERMISSION = -3;
    // QQ未安装
    public static final int QQ_UNINSTALL = -4;

    private ShareException(int code, String message){
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Instances come only from these two factories, since both constructors are private; the code
     * is stored unchanged and returned by getCode.
     */
    static public ShareException create(int code, String message){
        return new ShareException(code, message);
    }


    static public ShareException create(int code, Throwable e){
        return new ShareException(code, e);
    }

    private ShareException(int code, Throwable e) {
        super(e);
        this.code = code;
    }
}
