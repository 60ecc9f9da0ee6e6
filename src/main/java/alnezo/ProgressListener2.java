package alnezo;

/**
 * The result code of a message report.
 */
interface ProgressListener2 {
    void onFinished(int code);

    default void onResult(int code) {
        onFinished(code);
    }
}
