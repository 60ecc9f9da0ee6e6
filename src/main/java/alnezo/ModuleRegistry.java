package alnezo;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK modules registered at init, each with the device facts it was given.
 */
class ModuleRegistry {
    private static final Map<String, FilterConfig> modules = new HashMap<>();

    private ModuleRegistry() {
    }

    static synchronized void register(Context context, String name, FilterConfig config) {
        modules.put(name, config);
    }

    static synchronized FilterConfig get(String name) {
        return modules.get(name);
    }
}
