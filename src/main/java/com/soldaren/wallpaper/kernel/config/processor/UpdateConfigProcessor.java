/*
 * Fills configData.updateData from the ver, url and type attributes, with each defaulting to an
 * empty string. An exception is printed and swallowed, leaving any fields already set in place. A
 * null updateData makes the first setter throw, so nothing is written.
 */
package com.soldaren.wallpaper.kernel.config.processor;

import androidx.annotation.NonNull;

import com.soldaren.wallpaper.kernel.config.ConfigAttributes;
import com.soldaren.wallpaper.kernel.config.ConfigData;
import com.soldaren.wallpaper.kernel.config.IProcessor;
import com.soldaren.wallpaper.kernel.config.model.UpdateConfigData;

import org.w3c.dom.NamedNodeMap;

public class UpdateConfigProcessor implements IProcessor {
    @Override
    public void process(@NonNull ConfigData configData, @NonNull NamedNodeMap namedNodeMap) {
        try {
            UpdateConfigData updateData = configData.updateData;
            updateData.setUpdateVersion(ConfigAttributes.getAttribute(namedNodeMap, "ver", ""));
            updateData.setUpdateUrl(ConfigAttributes.getAttribute(namedNodeMap, "url", ""));
            updateData.setUpdateType(ConfigAttributes.getAttribute(namedNodeMap, "type", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
