/*
 * Copies six attributes from the node map into configData.cdnData: timeout, retry, site1, url1,
 * site2 and url2, with 0 or an empty string as each default. An exception is printed and dropped,
 * so the setters that ran before it keep their values. If cdnData is null, the first call throws
 * and nothing is set.
 */
package com.soldaren.wallpaper.kernel.config.processor;

import androidx.annotation.NonNull;

import com.soldaren.wallpaper.kernel.config.ConfigAttributes;
import com.soldaren.wallpaper.kernel.config.ConfigData;
import com.soldaren.wallpaper.kernel.config.IProcessor;
import com.soldaren.wallpaper.kernel.config.model.CdnConfigData;

import org.w3c.dom.NamedNodeMap;

public class CdnConfigProcessor implements IProcessor {
    @Override
    public void process(@NonNull ConfigData configData, @NonNull NamedNodeMap namedNodeMap) {
        try {
            CdnConfigData cdnData = configData.cdnData;
            cdnData.setTimeOut(ConfigAttributes.getAttribute(namedNodeMap, "timeout", 0));
            cdnData.setRetry(ConfigAttributes.getAttribute(namedNodeMap, "retry", 0));
            cdnData.setSite1(ConfigAttributes.getAttribute(namedNodeMap, "site1", 0));
            cdnData.setUrl1(ConfigAttributes.getAttribute(namedNodeMap, "url1", ""));
            cdnData.setSite2(ConfigAttributes.getAttribute(namedNodeMap, "site2", 0));
            cdnData.setUrl2(ConfigAttributes.getAttribute(namedNodeMap, "url2", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
