/*
 * An enum with four constants, each owning its own MMKV store opened in multi-process mode under
 * the constant's id. Every method forwards a typed read or write to that store unchanged. The
 * one-argument decode methods return MMKV's built-in default for a missing key, and the
 * two-argument ones return the caller's default. Because each constant opens a separate store, a
 * key written through one constant cannot be read through another.
 */
package com.soldaren.commonres.utils;

import com.tencent.mmkv.MMKV;

/***
 * MMKV 的封装类，保存程序内的设置或者状态。
 *
 */
public enum MmkvUtils {
    WALLPAPER("com.soldaren.wallpaper"),
    AUTO_CHANGE("auto_change"),
    LIVE_WALLPAPER("live_wallpaper"),
    LOCK_SCREEN("lock_screen");

    /**
     * Set once in the constructor and never reassigned. Enum constants are built when the enum
     * class is first used, so the MMKV library must already be initialized by then.
     */
    private MMKV mmkv = null;

    MmkvUtils(String id) {
        mmkv = MMKV.mmkvWithID(id, MMKV.MULTI_PROCESS_MODE);
    }

    public boolean decodeBool(String key) {
        return mmkv.decodeBool(key);
    }

    public double decodeDouble(String key) {
        return mmkv.decodeDouble(key);
    }

    public float decodeFloat(String key) {
        return mmkv.decodeFloat(key);
    }

    public int decodeInt(String key) {
        return mmkv.decodeInt(key);
    }

    public long decodeLong(String key) {
        return mmkv.decodeLong(key);
    }

    public String decodeString(String key) {
        return mmkv.decodeString(key);
    }

    /**
     * Each encode overload returns MMKV's own success flag for the write.
     */
    public boolean encode(String key, boolean value) {
        return mmkv.encode(key, value);
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        return mmkv.decodeBool(key, defaultValue);
    }

    public double decodeDouble(String key, double defaultValue) {
        return mmkv.decodeDouble(key, defaultValue);
    }

    public float decodeFloat(String key, float defaultValue) {
        return mmkv.decodeFloat(key, defaultValue);
    }

    public int decodeInt(String key, int defaultValue) {
        return mmkv.decodeInt(key, defaultValue);
    }

    public long decodeLong(String key, long defaultValue) {
        return mmkv.decodeLong(key, defaultValue);
    }

    public String decodeString(String key, String defaultValue) {
        return mmkv.decodeString(key, defaultValue);
    }

    public boolean encode(String key, int value) {
        return mmkv.encode(key, value);
    }

    public boolean encode(String key, long value) {
        return mmkv.encode(key, value);
    }

    public boolean encode(String key, float value) {
        return mmkv.encode(key, value);
    }

    public boolean encode(String key, double value) {
        return mmkv.encode(key, value);
    }

    public boolean encode(String key, String value) {
        return mmkv.encode(key, value);
    }
}
