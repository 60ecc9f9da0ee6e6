/*
 * Contract for a handler that reads one element's attributes and writes the values into the shared
 * ConfigData.
 */
package com.soldaren.wallpaper.config;

import androidx.annotation.NonNull;

import com.soldaren.wallpaper.kernel.config.ConfigData;

import org.w3c.dom.NamedNodeMap;

/**
 * 功能：配置文件参数解析器的接口
 */
public interface IProcessor {
    void process(@NonNull ConfigData configData, @NonNull NamedNodeMap attrs);
}
