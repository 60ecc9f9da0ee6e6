package com.soldaren.wallpaper.kernel.config;

import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;

import org.w3c.dom.NamedNodeMap;

/**
 * 读取配置xml节点的属性值，属性不存在或为空时返回默认值
 */
public class ConfigAttributes {

    public static String getAttribute(NamedNodeMap namedNodeMap, String name, String defaultVal) {
        String value = namedNodeMap == null ? "" : CommonUtils.getXmlNodeValue(namedNodeMap, name);
        return value.length() == 0 ? defaultVal : value;
    }

    public static int getAttribute(NamedNodeMap namedNodeMap, String name, int defaultVal) {
        return ConvertUtils.convertToInt(getAttribute(namedNodeMap, name, ""), defaultVal);
    }
}
