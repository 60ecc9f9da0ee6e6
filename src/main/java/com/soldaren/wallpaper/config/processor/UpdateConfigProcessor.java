/*
 * Copies the version, url and type attributes of one element into configData.updateData, with an
 * empty string as each default.
 */
package com.soldaren.wallpaper.config.processor;

import androidx.annotation.NonNull;

import com.soldaren.wallpaper.kernel.config.ConfigData;
import com.soldaren.wallpaper.config.ConfigReader;
import com.soldaren.wallpaper.config.IProcessor;
import com.soldaren.wallpaper.kernel.config.model.UpdateConfigData;

import org.w3c.dom.NamedNodeMap;

/**
 * 功能：解析 Update 相关的数据
 */

public class UpdateConfigProcessor implements IProcessor {
    @Override
    public void process(@NonNull ConfigData configData, @NonNull NamedNodeMap attrs) {
        // A failure partway through is printed and swallowed, leaving fields already set changed
        // and the remainder untouched.
        try {
            UpdateConfigData updateConfig = configData.updateData;
            updateConfig.setUpdateVersion(ConfigReader.readString(attrs, "ver", ""));
            updateConfig.setUpdateUrl(ConfigReader.readString(attrs, "url", ""));
            updateConfig.setUpdateType(ConfigReader.readString(attrs, "type", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
