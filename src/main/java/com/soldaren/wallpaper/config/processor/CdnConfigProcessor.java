/*
 * Copies the CDN attributes of one element into configData.cdnData: timeout, retry and two site
 * and url pairs. Each number defaults to 0 and each url to an empty string.
 */
package com.soldaren.wallpaper.config.processor;

import androidx.annotation.NonNull;

import com.soldaren.wallpaper.kernel.config.ConfigData;
import com.soldaren.wallpaper.config.ConfigReader;
import com.soldaren.wallpaper.config.IProcessor;
import com.soldaren.wallpaper.kernel.config.model.CdnConfigData;

import org.w3c.dom.NamedNodeMap;

/**
 * 功能：解析 CDN 相关的数据
 */

public class CdnConfigProcessor implements IProcessor {

    @Override
    public void process(@NonNull ConfigData configData, @NonNull NamedNodeMap attrs) {
        // Any exception is printed and swallowed, so fields set before it keep their new values
        // and the rest keep their old ones.
        try {
            CdnConfigData cdnConfig = configData.cdnData;
            cdnConfig.setTimeOut(ConfigReader.readInt(attrs, "timeout", 0));
            cdnConfig.setRetry(ConfigReader.readInt(attrs, "retry", 0));
            cdnConfig.setSite1(ConfigReader.readInt(attrs, "site1", 0));
            cdnConfig.setUrl1(ConfigReader.readString(attrs, "url1", ""));
            cdnConfig.setSite2(ConfigReader.readInt(attrs, "site2", 0));
            cdnConfig.setUrl2(ConfigReader.readString(attrs, "url2", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
