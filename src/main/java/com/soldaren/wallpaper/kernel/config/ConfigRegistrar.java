/*
 * A lazily created singleton that maps a config name to the IProcessor class handling it. register
 * is package-private, and getProcessor returns null for an unregistered name.
 */
package com.soldaren.wallpaper.kernel.config;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * 配置数据处理的注册表<br>
 */
public class ConfigRegistrar {

    /**
     * Registering a name that already exists replaces its class.
     */
    void register(String name, @NonNull Class<? extends IProcessor> processor) {
        processors.put(name, processor);
    }

    public Class<? extends IProcessor> getProcessor(String name) {
        return processors.get(name);
    }

    private Map<String, Class<? extends IProcessor>> processors = new HashMap<>();

    private ConfigRegistrar() {
    }

    public static ConfigRegistrar getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static final class InstanceHolder {
        private static final ConfigRegistrar INSTANCE = new ConfigRegistrar();
    }
}
