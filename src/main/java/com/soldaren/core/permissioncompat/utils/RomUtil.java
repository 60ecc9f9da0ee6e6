/*
 * Derives a ROM name and version from Build.MANUFACTURER and a system property chosen for that
 * manufacturer. getVersionDisplay looks the manufacturer up in ROM_PROPERTY_KEYS, falling back to
 * the "default" entry, and reads that property. getRomName and getRomVersionStr then take the
 * FLAYME marker or one piece of the underscore-split value. getRomVersion reduces the version
 * string to its leading integer. getDisplayValue reads any property by reflection on its own and
 * is not used by the other methods.
 */
package com.soldaren.core.permissioncompat.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class RomUtil {
    public static final String OPPO = "OPPO";
    public static final String FLAYME = "Flyme";

    private static final String TAG = "RomUtil";

    /**
     * Keyed by the exact Build.MANUFACTURER spelling, so the lookup is case-sensitive. An unlisted
     * manufacturer uses the "default" key.
     */
    private static final Map<String, String> ROM_PROPERTY_KEYS = new HashMap<>();

    private RomUtil() {

    }

    static {
        ROM_PROPERTY_KEYS.put("HUAWEI", "ro.build.version.emui");
        ROM_PROPERTY_KEYS.put(OPPO, "ro.build.version.opporom");
        ROM_PROPERTY_KEYS.put("vivo", "ro.vivo.os.build.display.id");
        ROM_PROPERTY_KEYS.put("Xiaomi", "ro.miui.ui.version.name");
        ROM_PROPERTY_KEYS.put("Meizu", "ro.build.display.id");
        ROM_PROPERTY_KEYS.put("default", "ro.build.display.id");
    }

    /**
     * Calls android.os.SystemProperties.get by reflection. If the class or method cannot be
     * reached, defaultValue is returned unchanged.
     */
    public static String getDisplayValue(String key, String defaultValue) {
        String value = defaultValue;

        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getMethod("get", String.class, String.class);
            value = (String) method.invoke(null, key, defaultValue);
        } catch (Exception e) {
        }

        return value;
    }

    /**
     * A value containing FLAYME becomes exactly that marker, and the manufacturer matched by the
     * constant above gets that constant. Otherwise the text before the first underscore is used,
     * so "ROM_V7.1" gives "ROM", and a value without an underscore is returned whole.
     */
    public static String getRomName() {
        String rom = "";

        try {
            rom = getVersionDisplay();
            if (rom.contains(FLAYME)) {
                rom = FLAYME;
            } else if (Build.MANUFACTURER.equals(OPPO)) {
                rom = OPPO;
            } else {
                String[] romversion_temps = rom.split("_");
                if (romversion_temps != null && romversion_temps.length > 1) {
                    rom = romversion_temps[0];
                }
            }
        } catch (Exception ex) {
            rom = getVersionDisplay();
        }

        return rom;
    }

    public static int getRomVersion() {
        // V7.1.1.0
        int romVersion = 0;
        String romVersionStr = getRomVersionStr();
        if (!TextUtils.isEmpty(romVersionStr)) {
            try {
                if (romVersionStr.contains(".")) {
                    romVersion = Integer.parseInt(romVersionStr.substring(0, romVersionStr.indexOf(".")));
                } else {
                    romVersion = Integer.parseInt(romVersionStr);
                }
            } catch (Exception e) {
            }
        }

        return romVersion;
    }

    /**
     * Removes FLAYME and the surrounding spaces, or returns the raw value for the matched
     * manufacturer constant. Otherwise it takes the second underscore-separated piece, so
     * "ROM_V7.1" gives "V7.1".
     */
    public static String getRomVersionStr() {
        // V7.1.1.0
        String romVersionStr = "";
        try {
            romVersionStr = getVersionDisplay();
            if (romVersionStr.contains(FLAYME)) {
                romVersionStr = romVersionStr.replace(FLAYME, "").trim();
            } else if (Build.MANUFACTURER.equals(OPPO)) {
                romVersionStr = getVersionDisplay();
            } else {
                String[] romversion_temps = romVersionStr.split("_");
                if (romversion_temps != null && romversion_temps.length > 1) {
                    romVersionStr = romversion_temps[1];
                }
            }
        } catch (Exception ex) {
            romVersionStr = getVersionDisplay();
        }
        return romVersionStr;
    }

    /**
     * An empty or missing entry for the manufacturer switches to the default property key.
     */
    public static String getVersionDisplay() {
        String propertyKey = ROM_PROPERTY_KEYS.get(Build.MANUFACTURER);
        if (TextUtils.isEmpty(propertyKey)) {
            propertyKey = ROM_PROPERTY_KEYS.get("default");
        }
        return SystemPropertiesUtil.get(propertyKey, "unknow");
    }

    /**
     * Logs every public static final String field of Build as name=value lines, followed by the
     * current version display value, in a single debug message.
     */
    public static void printBuildFields() {
        Field[] fields = Build.class.getDeclaredFields();
        StringBuffer sb = new StringBuffer();

        for (Field field : fields) {
            if (Modifier.isFinal(field.getModifiers()) && Modifier.isPublic(field.getModifiers()) && Modifier.isStatic(field.getModifiers())) {
                if (field.getType().getSimpleName().equals("String")) {
                    try {
                        sb.append(field.getName());
                        sb.append("=");
                        sb.append(field.get(null));
                        sb.append("\n");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        sb.append(getVersionDisplay());
        Log.d(TAG, "printBuildFields: " + sb.toString());
    }
}
