package com.soldaren.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The system's build properties, read from /system/build.prop.
 */
public final class BuildProperties {
    private final Properties properties = new Properties();

    private BuildProperties() throws IOException {
        InputStream in = new FileInputStream(new File(System.getenv("ANDROID_ROOT") == null
                ? "/system" : System.getenv("ANDROID_ROOT"), "build.prop"));
        try {
            properties.load(in);
        } finally {
            in.close();
        }
    }

    /**
     * @throws IOException when the properties file cannot be read
     */
    public static BuildProperties newInstance() throws IOException {
        return new BuildProperties();
    }

    /**
     * The property's value, or def when it is not set.
     */
    public String getProperty(String key, String def) {
        return properties.getProperty(key, def);
    }
}
