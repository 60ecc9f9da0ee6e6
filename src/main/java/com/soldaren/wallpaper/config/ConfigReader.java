/*
 * Static helpers that look up one attribute of an XML element by key through XmlUtils and convert
 * its text with ConvertUtils to a boolean, int or string. The caller's default is passed through
 * to the conversion, and config processors use these to fill model fields.
 */
package com.soldaren.wallpaper.config;

import androidx.annotation.NonNull;

import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.common.utils.XmlUtils;

import org.w3c.dom.NamedNodeMap;

/**
 * 功能：配置文件中参数读取的封装类
 */

public final class ConfigReader {
    public static boolean readBoolean(@NonNull NamedNodeMap attrs, String key, boolean defaultValue) {
        String value = XmlUtils.getNodeValue(attrs, key);
        return ConvertUtils.convertToBoolean(value, defaultValue);
    }

    public static int readInt(@NonNull NamedNodeMap attrs, String key, int defaultValue) {
        String value = XmlUtils.getNodeValue(attrs, key);
        return ConvertUtils.convertToInt(value, defaultValue);
    }

    public static String readString(@NonNull NamedNodeMap attrs, String key, String defaultValue) {
        String value = XmlUtils.getNodeValue(attrs, key);
        return ConvertUtils.convertToString(value, defaultValue);
    }
}
