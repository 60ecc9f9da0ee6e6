/*
 * Carries one of the negative codes below together with a message or a cause, and can only be
 * built through the create factories. It extends Throwable rather than Exception, so a catch
 * (Exception e) block does not catch it.
 */
package com.soldaren.common.skin;

public class SkinException extends Throwable {

    public static final int UNKONW = -1;
    //path为空
    public static final int SKIN_PATH_EMPTY = -2;
    //path路径未找到
    public static final int SKIN_PATH_NO_FIND = -3;
    //皮肤配置文件未找到
    public static final int SKIN_CONFIG_NO_FIND = -4;
    //包内的图标目录下没有有效的文件
    public static final int SKIN_ICON_DIR_NO_FIND = -5;
    //配置文件为空
    public static final int SKIN_CONFIG_EMPTY = -6;
    // 皮肤配置序列化失败
    public static final int SKIN_CONFIG_SERIALIZED = -7;
    //皮肤版本低
    public static final int SKIN_VERSION_LOW = -8;
    /**
     * Both constructors overwrite this default, so UNKONW appears only when a caller passes it.
     */
    private int code = UNKONW;

    private SkinException(int code, String message) {
        super(message);
        this.code = code;
    }

    private SkinException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    public static SkinException create(int code, String message) {
        return new SkinException(code,message);
    }

    public static SkinException create(int code, Throwable cause) {
        return new SkinException(code, cause);
    }

    public int getCode() {
        return code;
    }
}
