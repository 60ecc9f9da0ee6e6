package com.soldaren.template.ui.aetemp;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.template.model.AEConfigData;
import com.soldaren.template.model.AEJsonData;

import java.io.File;

/**
 * Reads an unzipped AE template package: its config.json and the AE json the config names.
 */
class AEZipParserManager {
    private static final String TAG = "AEZipParserManager";
    static final String CONFIG_FILE_NAME = "config.json";

    private static final AEZipParser parser = new AEZipParser();

    static AEZipParser getAEZipParser() {
        return parser;
    }

    static class AEZipParser {

        /**
         * @return the package config, or null when config.json is missing or unreadable
         */
        AEConfigData getAEConfigData(File templateDir, int templateId) {
            File configFile = new File(templateDir, CONFIG_FILE_NAME);
            if (!configFile.isFile()) {
                DDLog.e(TAG, "template " + templateId + ": no " + CONFIG_FILE_NAME);
                return null;
            }
            return GsonUtils.jsonToBean(FileUtils.readString(configFile), AEConfigData.class);
        }

        /**
         * @return the AE json's assets, or null when the file is missing or not an AE json
         */
        AEJsonData getAEJsonData(File jsonFile, int templateId) {
            String json = decryptionJson(jsonFile);
            if (json == null) {
                DDLog.e(TAG, "template " + templateId + ": cannot read " + jsonFile);
                return null;
            }
            AEJsonData data = GsonUtils.jsonToBean(json, AEJsonData.class);
            if (data == null || data.assets == null) {
                return null;
            }
            return data;
        }

        /**
         * The AE json text as the renderer reads it. Packages from this server hold it as plain
         * json, so it is returned as stored; anything that is not a json object is refused.
         */
        String decryptionJson(File jsonFile) {
            if (jsonFile == null || !jsonFile.isFile()) {
                return null;
            }
            String text = FileUtils.readString(jsonFile);
            if (text == null || !text.trim().startsWith("{")) {
                return null;
            }
            return text;
        }
    }
}
