package alnezo;

import java.lang.reflect.Method;

class ReflectionUtil {

    private ReflectionUtil() {
    }

    /**
     * Calls a public method by name; returns fallback when the target is null or the call fails.
     */
    static Object invoke(Object target, String methodName, Object fallback, Class<?>[] paramTypes, Object... args) {
        if (target == null) {
            return fallback;
        }
        try {
            Method method = target.getClass().getMethod(methodName, paramTypes);
            return method.invoke(target, args);
        } catch (Throwable t) {
            return fallback;
        }
    }
}
