/*
 * Process-wide singleton receiver that passes package install and uninstall broadcasts to
 * registered listeners. It registers itself with the application context only while at least one
 * listener of either kind exists, using one filter per kind. The listener lists and the
 * registration have to change together: the first add of a kind registers that filter, and
 * removing the last one unregisters everything and registers the other kind again if it still has
 * listeners.
 */
package com.soldaren.wallpaper.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class InstallPackageManager extends BroadcastReceiver {

    private static final String TAG = "InstallPackageManager";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object.
     */
    private static volatile InstallPackageManager instance;

    private InstallPackageManager() {
    }

    public static InstallPackageManager getInstance() {
        if (instance == null) {
            synchronized (InstallPackageManager.class) {
                if (instance == null) {
                    instance = new InstallPackageManager();
                }
            }
        }
        return instance;
    }

    public static final String ACTION_PACKAGE_ADDED = "android.intent.action.PACKAGE_ADDED";

    public static final String ACTION_PACKAGE_REMOVED = "android.intent.action.PACKAGE_REMOVED";

    /**
     * Duplicates are allowed: adding the same listener twice makes it get called twice, and each
     * remove takes away only one copy.
     */
    private List<OnPackageAddedListener> addedListeners = new ArrayList<>();
    private List<OnPackageRemovedListener> removedListeners = new ArrayList<>();

    public void addPackageAddedListener(OnPackageAddedListener listener) {
        if (listener == null) {
            return;
        }

        addedListeners.add(listener);
        // Registering only when the size becomes 1 keeps the added filter from being registered
        // more than once.
        if (addedListeners.size() == 1) {
            // 有第一个listener，需要注册receiver
            IntentFilter addFilter = new IntentFilter();
            addFilter.addAction(ACTION_PACKAGE_ADDED);
            addFilter.addDataScheme("package");
            CommonUtils.getAppContext().registerReceiver(this, addFilter);
        }
    }

    public void addPackageRemovedListener(OnPackageRemovedListener listener) {
        if (listener == null) {
            return;
        }

        removedListeners.add(listener);
        // The removed filter is registered separately from the added filter on the same receiver.
        if (removedListeners.size() == 1) {
            // 有第一个listener，需要注册receiver
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_PACKAGE_REMOVED);
            filter.addDataScheme("package");
            CommonUtils.getAppContext().registerReceiver(this, filter);
        }
    }

    public boolean hasPackageAddedListener(OnPackageAddedListener listener) {
        return addedListeners.contains(listener);
    }

    public boolean hasPackageRemovedListener(OnPackageRemovedListener listener) {
        return removedListeners.contains(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without an action are ignored.
        if (intent.getAction() == null) {
            return;
        }

        // A null data string becomes "", so listeners always get a non-null value.
        String dataString = ConvertUtils.convertToString(intent.getDataString(), "");
        if (dataString.startsWith("package:")) {
            // 去掉 "package:" 头。
            dataString = dataString.substring(8, dataString.length());
        }

        if (intent.getAction().equals(ACTION_PACKAGE_ADDED)) {
            // 因为使用 for(listener : listeners) 的方法遍历
            // listener可能调用addPackageAddedListener， 从而造成ConcurrentModificationException
            // 因此要复制一份listeners，然后遍历
            List<OnPackageAddedListener> listeners = new ArrayList<>(addedListeners);

            for (OnPackageAddedListener listener : listeners) {
                listener.onPackageAdded(dataString);
            }
        } else if (intent.getAction().equals(ACTION_PACKAGE_REMOVED)) {
            // Copied for the same reason as the added list, so listeners may add or remove
            // listeners while being notified.
            List<OnPackageRemovedListener> listeners = new ArrayList<>(removedListeners);
            for (OnPackageRemovedListener listener : listeners) {
                listener.onPackageRemoved(dataString);
            }
        }
    }

    public void removePackageAddedListener(OnPackageAddedListener listener) {
        // The empty-list guard keeps unregisterReceiver from running when nothing has been
        // registered for this kind.
        if (listener == null || addedListeners.size() == 0) {
            return;
        }
        addedListeners.remove(listener);
        // The receiver is unregistered only when this list becomes empty, not after every removal.
        if (addedListeners.size() == 0) {
            // 没有 listener 了，unregister
            CommonUtils.getAppContext().unregisterReceiver(this);
            // unregisterReceiver drops every filter of this receiver, so the other kind is
            // registered again while it still has listeners.
            if (removedListeners.size() > 0) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(ACTION_PACKAGE_REMOVED);
                filter.addDataScheme("package");
                CommonUtils.getAppContext().registerReceiver(this, filter);
            }
        }
    }

    public void removePackageRemovedListener(OnPackageRemovedListener listener) {
        // Mirrors removePackageAddedListener, with the two kinds swapped.
        if (listener == null || removedListeners.size() == 0) {
            return;
        }

        removedListeners.remove(listener);
        if (removedListeners.size() == 0) {
            // 没有 listener 了，unregister
            CommonUtils.getAppContext().unregisterReceiver(this);
            // unregisterReceiver drops every filter of this receiver, so the other kind is
            // registered again while it still has listeners.
            if (addedListeners.size() > 0) {
                IntentFilter addFilter = new IntentFilter();
                addFilter.addAction(ACTION_PACKAGE_ADDED);
                addFilter.addDataScheme("package");
                CommonUtils.getAppContext().registerReceiver(this, addFilter);
            }
        }
    }

    public interface OnPackageAddedListener {
        /**
         * packageInfo is the package name taken from the broadcast data, or "" if the broadcast
         * had no data.
         */
        void onPackageAdded(@NonNull String packageInfo);
    }

    public interface OnPackageRemovedListener {
        void onPackageRemoved(@NonNull String packageInfo);

    }

}
