/*
 * Singleton that maps a tag string to the IProcessor class that handles that tag. The instance is
 * created when InstanceHolder is first loaded, on the first getInstance call. register is
 * package-private, so only this package can add entries, while getProcessor is public.
 */
package com.soldaren.wallpaper.config;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能：配置文件中参数解析的器注册类，用于注册和获取解析器
 */

public class ConfigRegistrar {
    /**
     * A plain HashMap, so registering a tag twice replaces the earlier class, and looking up an
     * unknown tag returns null.
     */
    private Map<String, Class<? extends IProcessor>> processors = new HashMap<>();

    private ConfigRegistrar() {
    }

    public static ConfigRegistrar getInstance() {
        return ConfigRegistrar.InstanceHolder.instance;
    }

    void register(String tag, @NonNull Class<? extends IProcessor> processor) {
        processors.put(tag, processor);
    }

    public Class<? extends IProcessor> getProcessor(String tag) {
        return processors.get(tag);
    }

    private static final class InstanceHolder {
        private static final ConfigRegistrar instance = new ConfigRegistrar();
    }
}
