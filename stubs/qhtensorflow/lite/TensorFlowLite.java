/*
 * Stand-in for the SDK's TensorFlow Lite runtime (qhtensorflow.lite, a native library): a() loads
 * the runtime and b() tells whether it loaded. There is no native runtime on this machine, so it
 * never loads and the SDK's text classifier stays off.
 */
package qhtensorflow.lite;

public class TensorFlowLite {
    private static boolean loaded;

    private TensorFlowLite() {
    }

    public static void a() {
        try {
            System.loadLibrary("qhtensorflowlite_jni");
            loaded = true;
        } catch (Throwable t) {
            loaded = false;
        }
    }

    public static boolean b() {
        return loaded;
    }
}
