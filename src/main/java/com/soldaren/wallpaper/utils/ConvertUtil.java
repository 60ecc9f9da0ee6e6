package com.soldaren.wallpaper.utils;

/**
 * 旧名称：转换方法与 ConvertUtils 相同（convertToString、convertToInt、convertToBoolean 等）
 */
public class ConvertUtil extends ConvertUtils {
}
