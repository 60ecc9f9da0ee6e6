/*
 * Holds the CDN and update settings that the config processors fill in.
 */
package com.soldaren.wallpaper.kernel.config;

import com.soldaren.wallpaper.kernel.config.model.CdnConfigData;
import com.soldaren.wallpaper.kernel.config.model.UpdateConfigData;

public class ConfigData {
    public CdnConfigData cdnData;
    public UpdateConfigData updateData;
}
