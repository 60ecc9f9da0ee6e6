/*
 * Shows queued dialogs one after another on an activity. Each entry is asked canShow when it is
 * added and again when its turn comes. An entry that declines or throws is skipped; one that shows
 * is given a dismiss listener that starts the next entry. When the queue runs empty,
 * OnQueueListener is told once. destroy stops the chain, drops the queue and dismisses the current
 * dialog.
 */
package com.soldaren.wallpaper.view.dialog.main;

import android.app.Activity;
import android.content.DialogInterface;

import com.soldaren.common.log.DDLog;

import java.util.LinkedList;
import java.util.Queue;

public class DialogQueueManage {
    private static final String TAG = DialogQueueManage.class.getSimpleName();


    private OnQueueListener queueListener;
    private IDialogListener currentListener;

    private boolean destroyed = false;
    /**
     * Stays true from the start of a run until the queue is found empty, including while a dialog
     * is on screen, so show ignores repeat calls during a run.
     */
    private boolean queueRunning = false;
    /**
     * Makes queueListener.finish run at most once per instance, and never after destroy.
     */
    private boolean finished = false;
    private Queue<IDialogListener> dialogQueue = new LinkedList<>();

    private void executeQueue(Activity activity) {
        queueRunning = true;

        if (dialogQueue == null || dialogQueue.size() == 0 || destroyed) {
            queueRunning = false;

            if (queueListener != null && !destroyed && !finished) {
                DDLog.d(TAG, "dialog queue finish");
                finished = true;
                queueListener.finish();
            }

            return;
        }

        try {
            currentListener = dialogQueue.poll();
            // canShow is asked again because conditions can change between addDialog and this
            // turn. A skipped entry recurses straight to the next one.
            if (currentListener == null || !currentListener.canShow()) {
                executeQueue(activity);
                return;
            }

            DDLog.d(TAG, "showDialog: " + currentListener.getClass().getSimpleName());
            currentListener.show(activity, dialog -> {
                // The dismiss that destroy triggers on the current dialog can also reach this
                // listener, and the flag stops it from starting another dialog.
                if (!destroyed) {
                    executeQueue(activity);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            DDLog.d(TAG, "executeQueue exception");
            executeQueue(activity);
        }
    }

    public void addDialog(IDialogListener listener) {
        if (listener != null && listener.canShow()) {
            // An equal entry that is already queued is ignored, and so is any add after destroy,
            // once the queue is null.
            if (dialogQueue == null || dialogQueue.contains(listener)) {
                return;
            }

            DDLog.d(TAG, "addDialog: " + listener.getClass().getSimpleName());
            dialogQueue.add(listener);
        }
    }

    public void destroy() {
        destroyed = true;

        if (dialogQueue != null) {
            dialogQueue.clear();
            dialogQueue = null;
        }

        if (currentListener != null) {
            currentListener.dismiss();
            currentListener = null;
        }
    }

    public void setOnQueueListener(OnQueueListener queueListener) {
        this.queueListener = queueListener;
    }

    public void show(Activity activity) {
        if (queueRunning) {
            return;
        }

        executeQueue(activity);
    }

    public int size() {
        return dialogQueue != null ? dialogQueue.size() : 0;
    }

    public interface IDialogListener {
        boolean canShow();
        void dismiss();
        void show(Activity activity, DialogInterface.OnDismissListener dismissListener);
    }

    public interface OnQueueListener {
        void finish();
    }
}
