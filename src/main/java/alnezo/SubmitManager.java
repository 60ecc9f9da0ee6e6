/*
 * Holds one lazily created shared instance, built with double-checked locking on a volatile field,
 * and starts uploads through it. Once a SubmitTask has been assigned, every later submit reports
 * -1 to its listener and starts nothing, because the field is not reset here. Each task shares the
 * manager's ClearListener, created with this manager.
 */
package alnezo;

import android.content.Context;

import java.util.List;

public class SubmitManager {
    private static final String TAG = "ic";

    private final ClearCallback listener = new ClearListener(this);
    private static volatile SubmitManager instance;
    SubmitTask task;

    public static SubmitManager getInstance() {
        if (instance == null) {
            synchronized (SubmitManager.class) {
                if (instance == null) {
                    instance = new SubmitManager();
                }
            }
        }
        return instance;
    }

    /**
     * Exceptions thrown by the listener are swallowed, so a failing callback cannot break submit.
     */
    private void notifyListener(ProgressListener2 progressListener, int code) {
        if (progressListener != null) {
            try {
                progressListener.onResult(code);
            } catch (Exception e) {
            }
        }
    }

    public void submit(Context context, List<NumberInfo2> numbers, ProgressListener2 progressListener) {
        if (task != null) {
            notifyListener(progressListener, -1);
            return;
        }

        task = new SubmitTask(context, numbers, listener, progressListener);
        task.execute();
    }
}
