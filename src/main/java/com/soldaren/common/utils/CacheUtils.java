/*
 * Builds short cache file names and non-positive local IDs from URLs or file paths. A cache key is
 * the MD5 digest of the string written in base 36, optionally followed by the URL's extension. The
 * extension may be rewritten after a one-time, cached check of the device and SDK level.
 */
package com.soldaren.common.utils;

import java.math.BigInteger;

/**
 * 本地缓存的文件相关的工具类
 */
public class CacheUtils {

    private static final String TAG = "CacheUtil";
    private static Boolean suffixFixNeeded;

    private CacheUtils() {
        // to prevent instantiation
    }

    /**
     * 根据地址生成 CacheKey
     * @param url  图片地址或本地路径
     * @param keepSuffix  缓存文件名，是否保留文件尾缀
     */
    public static String generateCacheKey(String url, boolean keepSuffix) {
        if (url == null) {
            return "";
        }
        // BigInteger reads the digest bytes as a signed number, so abs() keeps the base-36 text
        // free of a minus sign. The URL bytes use the platform default charset.
        String md5 = new String(new BigInteger(Md5Utils.getMd5(url.getBytes())).abs().toString(36)); // MD5 转 36 进制以减少长度
        if (!keepSuffix) {
            return md5;
        }
        String suffix = "";
        int suffixIndex = url.lastIndexOf(".");
        if (suffixIndex != -1) {
            suffix = url.substring(suffixIndex);
        }
        // The suffix starts at the last dot and is kept only if it is at most 8 characters long
        // and has no slash. Example: ".../photo.jpeg" keeps ".jpeg", while "host.com/img" drops
        // ".com/img".
        suffix = suffix.length() <= 8 && !suffix.contains("/") ? suffix : "";
        return md5 + adjustFileSuffix(suffix);
    }

    /**
     * 根据文件路径生成本地数据 ID（非正数）
     * @param filePath  本地文件路径
     */
    public static int generateLocalDataID(String filePath) {
        if (filePath == null || filePath.length() == 0) {
            return 0;
        }

        // Non-negative hash codes are negated, so the result is always 0 or negative; an empty
        // path also maps to 0.
        int id = filePath.hashCode();
        if (id >= 0) {
            id = -id;
        }
        return id;
    }

    /**
     * Android 10 及以上、MIUI 12 及以上的小米机型，.png 尾缀改用 .png.jpg
     */
    private static String adjustFileSuffix(String suffix) {
        if (StringUtils.equals(suffix, ".png")) {
            // The device check runs once, and the static Boolean caches its answer for later
            // calls.
            if (suffixFixNeeded == null) {
                suffixFixNeeded = DeviceUtils.getSDKVersion() >= 29
                        && DeviceUtils.isXiaomi()
                        && DeviceUtils.isMIUIV12Up();
            }

            if (suffixFixNeeded) {
                suffix = ".png.jpg";
            }
        }
        return suffix;
    }

}
