package com.soldaren.common.skin;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.skin.utils.SkinUtils;
import com.soldaren.common.utils.FileUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.Iterator;

/**
 * Reads an unpacked skin package (see SkinUtils.checkSkinSafe): the typed fields come from
 * config.tmp, and every config entry is also put into the key/value config (text values as they
 * are), together with each image in icon/ under its file name without ".png" (value: the file's
 * path).
 */
public class SkinDataParser {
    private static final String TAG = "SkinDataParser";

    /** The skin at path, or null if the package is incomplete or its config unreadable. */
    public static SkinData parse(String path) {
        try {
            SkinData skinData = SkinUtils.checkSkinSafe(path);
            skinData.skinPath = path;
            skinData.isDefault = false;

            String content = FileUtils.readString(new File(path, "config.tmp"));
            JSONObject json = new JSONObject(content);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = json.opt(key);
                if (value != null && value != JSONObject.NULL && !(value instanceof JSONObject)) {
                    skinData.put(key, String.valueOf(value));
                }
            }

            File[] icons = new File(path, "icon").listFiles();
            if (icons != null) {
                for (File icon : icons) {
                    String name = icon.getName();
                    if (icon.isFile() && name.endsWith(".png")) {
                        skinData.put(name.substring(0, name.length() - 4), icon.getAbsolutePath());
                    }
                }
            }
            return skinData;
        } catch (SkinException e) {
            DDLog.e(TAG, "parse: " + e.getMessage());
            return null;
        } catch (Exception e) {
            DDLog.e(TAG, "parse: " + e.getMessage());
            return null;
        }
    }
}
