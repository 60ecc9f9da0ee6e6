/*
 * Reads the asset "config.ini" once into an IniConfig and serves section/key lookups from it. Read
 * or open failures are swallowed, so lookups then run against an empty parser.
 */
package alnezo;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class ConfigLoader {
    private static ConfigLoader instance;

    private final IniConfig parser = new IniConfig();

    private Context context;

    private String assetPath = null;

    private ConfigLoader(Context context) {
        this.context = context;

        InputStream in = openConfigStream();
        if (in != null) {
            try {
                parser.load(in);
            } catch (IOException e) {
                // ignored
            } finally {
                try {
                    in.close();
                } catch (Exception inner) {
                    // ignored
                }
            }
        }
    }

    /**
     * The first caller's context is kept. Contexts passed on later calls are ignored.
     */
    public static ConfigLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigLoader(context);
        }

        return instance;
    }

    /**
     * Returns null when the asset cannot be opened, and the constructor then skips loading.
     */
    private InputStream openConfigStream() {
        InputStream is = null;
        try {
            is = context.getAssets().open("config.ini");
        } catch (Exception e) {
            // ignored
        }
        return is;
    }

    public String getValue(String sectionName, String key) {
        return parser.getSectionValue(sectionName, key);
    }

}
