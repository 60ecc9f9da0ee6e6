package com.soldaren.util;

import android.util.Xml;

import com.soldaren.App;
import com.soldaren.common.log.DDLog;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.observers.IConfigObserver;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The ringtone server's settings ("getconfig": {@code <config><item key=".." value=".."/>...</config>}).
 * The last reply is kept in the preferences, so the values are there before (or without) a new
 * load; an unknown key reads as "".
 */
public final class ServerConfig {
    private static final String TAG = "ServerConfig";
    private static final String PREF_PREFIX = "server_config_";
    private static final String PREF_KEYS = "server_config_keys";
    private static final ServerConfig instance = new ServerConfig();

    private final Map<String, String> values = new HashMap<>();
    private boolean restored = false;

    private ServerConfig() {
    }

    public static ServerConfig getInstance() {
        return instance;
    }

    /**
     * The value of key, "" when the server named none.
     */
    public synchronized String getConfig(String key) {
        restore();
        String v = values.get(key);
        return v == null ? "" : v;
    }

    /**
     * Loads the settings from the server in the background; OBSERVER_CONFIG observers hear
     * whether new values came.
     */
    public void loadServerConfig() {
        DDThreadPool.runThread(new Runnable() {
            @Override
            public void run() {
                final boolean updated = load();
                MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_CONFIG, new MessageManager.Caller<IConfigObserver>() {
                    @Override
                    public void call() {
                        ob.onConfigUpdateFinish(updated);
                    }
                });
            }
        });
    }

    private boolean load() {
        byte[] data = HttpRequest.httpGetConfig();
        if (data == null) {
            return false;
        }
        Map<String, String> parsed = parse(data);
        if (parsed == null) {
            return false;
        }
        synchronized (this) {
            restore();
            values.clear();
            values.putAll(parsed);
            StringBuilder keys = new StringBuilder();
            for (Map.Entry<String, String> e : parsed.entrySet()) {
                SharedPref.savePrefString(App.getContext(), PREF_PREFIX + e.getKey(), e.getValue());
                keys.append(e.getKey()).append('\n');
            }
            SharedPref.savePrefString(App.getContext(), PREF_KEYS, keys.toString());
        }
        DDLog.d(TAG, "loaded " + parsed.size() + " settings");
        return true;
    }

    private static Map<String, String> parse(byte[] data) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new ByteArrayInputStream(data), "UTF-8");
            Map<String, String> map = new HashMap<>();
            boolean root = false;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    if ("config".equals(parser.getName())) {
                        root = true;
                    } else if ("item".equals(parser.getName())) {
                        String key = parser.getAttributeValue(null, "key");
                        String value = parser.getAttributeValue(null, "value");
                        if (key != null) {
                            map.put(key, value == null ? "" : value);
                        }
                    }
                }
                event = parser.next();
            }
            return root ? map : null;
        } catch (Exception e) {
            DDLog.e(TAG, "parse: " + e);
            return null;
        }
    }

    private void restore() {
        if (restored || App.getContext() == null) {
            return;
        }
        restored = true;
        String keys = SharedPref.loadPrefString(App.getContext(), PREF_KEYS, "");
        for (String key : keys.split("\n")) {
            if (key.length() > 0 && !values.containsKey(key)) {
                values.put(key, SharedPref.loadPrefString(App.getContext(), PREF_PREFIX + key, ""));
            }
        }
    }
}
