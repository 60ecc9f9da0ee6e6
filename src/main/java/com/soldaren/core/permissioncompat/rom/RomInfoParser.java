/*
 * Loads the ROM rule catalog from JSON and hands the parsed RomCatalog to callers such as
 * RomInfoManager. parseRomInfo first tries a file under the permission-compat root path, falls
 * back to a bundled asset, then builds RomItems and their FeatureItems into a map keyed by rom_id.
 * parseStatus guards against re-entry: parsing is skipped while it is 1 or 4. getFeatureInfo and
 * getParseStatus parse lazily when no catalog is held, init re-parses on request, and release
 * drops the catalog so the next access parses again.
 */
package com.soldaren.core.permissioncompat.rom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.JsonReader;
import android.util.Log;

import com.soldaren.core.permissioncompat.utils.CommonUtil;

import java.io.IOException;
import java.util.LinkedHashMap;

public class RomInfoParser {
    @SuppressLint("StaticFieldLeak")
    private static volatile RomInfoParser sInstance;
    private final String TAG = "RomInfoParser";
    /**
     * Null until a parse succeeds; a failed parse leaves it null, so each later getFeatureInfo
     * call tries to parse again.
     */
    private RomCatalog featureInfo;
    // 0 idle, 1 parsing, 2 failed, 3 parsed, 4 releasing
    private int parseStatus = 0;
    private Context context;

    private RomInfoParser() {
    }

    private RomInfoParser(Context context) {
        this.context = context;
    }

    /**
     * Creates the shared parser on first call; the Context passed then is kept for reading files
     * and assets, and later callers' contexts are ignored.
     */
    public static RomInfoParser getInstance(Context context) {
        if (sInstance == null) {
            synchronized (RomInfoParser.class) {
                if (sInstance == null) {
                    sInstance = new RomInfoParser(context);
                }
            }
        }
        return sInstance;
    }

    public RomCatalog getFeatureInfo() {
        if (featureInfo == null) {
            parseRomInfo();
        }
        return featureInfo;
    }

    /**
     * Parses first when no catalog is held, then reports the resulting status.
     */
    public int getParseStatus() {
        if (featureInfo == null) {
            parseRomInfo();
        }
        return parseStatus;
    }

    /**
     * Unlike getFeatureInfo, parses even when a catalog is already held, replacing it with a fresh
     * one.
     */
    public void init() {
        if (parseStatus != 1 && parseStatus != 4) {
            parseRomInfo();
        }
    }

    /**
     * Returns the status after the attempt: 3 on success, 2 when no source opens or the JSON does
     * not fit the expected shape, or the unchanged status when skipped because a parse or release
     * is in progress.
     */
    protected int parseRomInfo() {
        if (parseStatus != 4 && parseStatus != 1) {
            // Cleared first so a failed parse never leaves the previous catalog in place.
            featureInfo = null;
            parseStatus = 1;
            JsonReader reader = CommonUtil.getJsonReaderFromPath(CommonUtil.getPermissionCompatRootPath(context), "cm_cn_permission.json");
            if(reader == null){
                // Falls back to the bundled asset only when the file under the root path cannot be
                // opened.
                reader = CommonUtil.getJsonReaderFromAssets(context, "icon_rom_support.jpg");
            }
            if (reader == null) {
                parseStatus = 2;
                return parseStatus;
            }
            try {
                // Expected shape: an object with version and rom_items, each item an object with
                // rom_id, rom_name and feature_items, each feature an object with key, value and
                // condition; other names are skipped with skipValue so extra fields do not break
                // parsing.
                reader.beginObject();
                RomCatalog romCatalog = new RomCatalog();
                while (reader.hasNext()) {
                    String nextName = reader.nextName();
                    if ("version".equals(nextName)) {
                        romCatalog.setVersion(reader.nextInt());
                    } else if ("rom_items".equals(nextName)) {
                        reader.beginArray();
                        LinkedHashMap<Integer, RomItem> romItems = new LinkedHashMap<>();
                        while (reader.hasNext()) {
                            reader.beginObject();
                            RomItem romItem = new RomItem();
                            while (reader.hasNext()) {
                                String romField = reader.nextName();
                                if ("rom_id".equals(romField)) {
                                    romItem.setId(reader.nextInt());
                                } else if ("rom_name".equals(romField)) {
                                    romItem.setName(reader.nextString());
                                } else if ("feature_items".equals(romField)) {
                                    reader.beginArray();
                                    FeatureInfoList featureInfoList = new FeatureInfoList();
                                    while (reader.hasNext()) {
                                        reader.beginObject();
                                        FeatureInfoList.FeatureItem featureItem = new FeatureInfoList.FeatureItem();
                                        while (reader.hasNext()) {
                                            String featureField = reader.nextName();
                                            if ("key".equals(featureField)) {
                                                featureItem.setKey(reader.nextString());
                                            } else if ("value".equals(featureField)) {
                                                featureItem.setValue(reader.nextString());
                                            } else if ("condition".equals(featureField)) {
                                                featureItem.setCondition(reader.nextString());
                                            } else {
                                                reader.skipValue();
                                            }
                                        }
                                        featureInfoList.addFeatureItem(featureItem);
                                        reader.endObject();
                                    }
                                    romItem.setFeatureList(featureInfoList);
                                    reader.endArray();
                                } else {
                                    reader.skipValue();
                                }
                            }
                            // Keyed by rom_id: a duplicate id replaces the earlier item's value
                            // but keeps the earlier item's position in iteration order.
                            romItems.put(romItem.getId(), romItem);
                            reader.endObject();
                        }
                        romCatalog.setRomItems(romItems);
                        reader.endArray();
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
                // Stored only after the whole document is read, so an exception midway leaves
                // featureInfo null.
                featureInfo = romCatalog;
                parseStatus = 3;
            } catch (Exception e) {
                Log.d(TAG, "parseRomInfo: " + e.getMessage());
                parseStatus = 2;
            } finally {
                try {
                    // Closed after both success and failure; a close error is ignored because the
                    // status is already set.
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return parseStatus;
    }

    public void release() {
        // Does nothing when no catalog is held or a parse is running.
        if (featureInfo == null || parseStatus == 1) {
            return;
        }
        parseStatus = 4;
        // The map is cleared in place, so a caller still holding the RomCatalog from
        // getFeatureInfo sees it empty.
        featureInfo.getRomItems().clear();
        featureInfo = null;
        // Back to idle so the next getFeatureInfo call parses again.
        parseStatus = 0;
    }
}
