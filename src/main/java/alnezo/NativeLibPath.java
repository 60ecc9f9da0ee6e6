package alnezo;

/**
 * The folder the SDK's native libraries are loaded from, set by QHSDKContext.setLibPath.
 */
public class NativeLibPath {
    private static String path;

    private NativeLibPath() {
    }

    public static void setPath(String libPath) {
        path = libPath;
    }
}
