package com.soldaren.common.config;

/**
 * The server-side configuration: values by section name, reloaded from the server, with
 * listeners told when it changes.
 */
public interface IServerConfig {

    /**
     * Told when the configuration has been (re)loaded. The config source calls OnConfigListener;
     * a listener may implement either method (by default OnConfigListener calls onConfigChanged).
     */
    interface IConfigListener {
        default void OnConfigListener() {
            onConfigChanged();
        }

        default void onConfigChanged() {
        }
    }

    void addConfigListener(IConfigListener listener);

    void delConfigListener(IConfigListener listener);

    /** The value of the section, or null if there is none. */
    Object getConfig(String section);

    /** Fetches the configuration from the server (in the background) and then tells the listeners. */
    void loadServerConfig();
}
